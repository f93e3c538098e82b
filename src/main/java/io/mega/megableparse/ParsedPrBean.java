/*
 * Carries one parsed pulse-rate block: the PR array, per-entry duration, start time, worn time, PR
 * statistics and hand-off indices. It has only an empty constructor, so all fields start at zero
 * or null and are set directly.
 */
package io.mega.megableparse;

import java.util.Arrays;

public class ParsedPrBean {
    public short[] prArr; //PR值
    public int duration; //每条数据持续 秒
    public int timeStart; //首条数据开始时间点秒数+288的偏移量
    public int handonTotalTime; //戴手表时间
    public int prAvg; //pr数组非0数据 - 心率平均值
    public int prMax; //非0数据的最大pr
    public int prMin; //非0数据的最小pr
    public int[] handOffArr; // 脱手的开始和终止index  [0]:0 start,1 end; [1]:开始 index; [2]:结束 index
    public int binStartSec;
    public int binStopSec;

    public ParsedPrBean() {
    }

    /**
     * Prints only prArr's length, or null, rather than its contents, and labels handonTotalTime as
     * timeTotal.
     */
    @Override
    public String toString() {
        return "ParsedPrBean{" +
                "prArr=" + (prArr == null ? null : prArr.length) +
                ", duration=" + duration +
                ", timeStart=" + timeStart +
                ", timeTotal=" + handonTotalTime +
                ", prAvg=" + prAvg +
                ", prMax=" + prMax +
                ", prMin=" + prMin +
                ", handOffArr=" + Arrays.toString(handOffArr) +
                ", binStartSec=" + binStartSec +
                ", binStopSec=" + binStopSec +
                '}';
    }
}
