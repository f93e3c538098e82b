/*
 * Carries one parsed SpO2 and pulse-rate block: value and status arrays, per-entry duration,
 * timing, averages and extremes, the count and share of large PR jumps, and time spent below each
 * SpO2 threshold with matching percentages. Only an empty constructor exists, so every field
 * starts at zero, 0.0f or null until set directly.
 */
package io.mega.megableparse;

import java.util.Arrays;

public class ParsedSpoPrBean {
    public short[] spoArr; //spo2值
    public short[] prArr; //pr值
    /**
     * A status of 0x05 has bit0 and bit2 set, which by the bit list here reads as handon with an
     * invalid spo2 value.
     */
    public byte[] statusArr; //不同bit 代表不同状态 bit0：handon bit1：handoff bit2: 0-spo2有效1-spo2无效
    //bit3: 0-pr有效1-pr无效
    public int duration; //每条数据持续 秒
    public int handonTotalTime; //戴手表时间
    public int timeStart; //首条spo2/pr数据开始时间点秒数+288的偏移量
    public int timeTotal; //开始 - stop之间持续时间
    public int spo2Avg;// spo2数组非0数据 - spo2平均值
    public int spo2Min;//非0数据的最小spo2
    public int maxSpo2DownTime; //最大的下降时间
    public int prAvg; //pr数组非0数据 - 心率平均值
    public int prMax; //非0数据的最大pr
    public int prMin; //非0数据的最小pr
    public int diffThdLge3Cnts; //pr曲线前后点pr相差大于3的次数
    /**
     * By that ratio, 12 jumps over 240 valid points gives 0.05.
     */
    public float diffThdLge3Pr; //前后点相差大于3的次数/所有有效点的数量
    /**
     * By that definition a reading of 58 is below all six thresholds from 95 down to 60, so these
     * times overlap rather than split the total.
     */
    public int spo2Less95Time; //spo2小于一个值的时间
    public int spo2Less90Time;
    public int spo2Less85Time;
    public int spo2Less80Time;
    public int spo2Less70Time;
    public int spo2Less60Time;
    /**
     * By that ratio, 30 readings below 95 out of 600 valid readings gives 0.05.
     */
    public float spo2Less95TimePercent; //spo2小于一个值得次数 / 整个有效数据的总量
    public float spo2Less90TimePercent;
    public float spo2Less85TimePercent;
    public float spo2Less80TimePercent;
    public float spo2Less70TimePercent;
    public float spo2Less60TimePercent;


    /**
     * Under the layout noted here, {1, 10, 25} marks an end with indices 10 and 25.
     */
    public int[] handOffArr; // 脱手的开始和终止index  [0]:0 start,1 end; [1]:开始 index; [2]:结束 index
    public int binStartSec;
    public int binStopSec;

    public ParsedSpoPrBean() {
    }

    /**
     * Shows only the three array lengths, each as null when unset, then every scalar field.
     */
    @Override
    public String toString() {
        return "ParsedSpoPrBean{" +
                ", spoArr.len=" + (spoArr == null ? null : spoArr.length) +
                ", prArr.len=" + (prArr == null ? null : prArr.length) +
                ", status.len=" + (statusArr == null ? null : statusArr.length) +

                ", duration=" + duration +
                ", handonTotalTime=" + handonTotalTime +
                ", timeStart=" + timeStart +
                ", timeTotal=" + timeTotal +
                ", spo2Avg=" + spo2Avg +
                ", spo2Min=" + spo2Min +
                ", maxSpo2DownTime=" + maxSpo2DownTime +
                ", prAvg=" + prAvg +
                ", prMax=" + prMax +
                ", prMin=" + prMin +
                ", diffThdLge3Cnts=" + diffThdLge3Cnts +
                ", diffThdLge3Pr=" + diffThdLge3Pr +
                ", spo2Less95Time=" + spo2Less95Time +
                ", spo2Less90Time=" + spo2Less90Time +
                ", spo2Less85Time=" + spo2Less85Time +
                ", spo2Less80Time=" + spo2Less80Time +
                ", spo2Less70Time=" + spo2Less70Time +
                ", spo2Less60Time=" + spo2Less60Time +
                ", spo2Less95TimePercent=" + spo2Less95TimePercent +
                ", spo2Less90TimePercent=" + spo2Less90TimePercent +
                ", spo2Less85TimePercent=" + spo2Less85TimePercent +
                ", spo2Less80TimePercent=" + spo2Less80TimePercent +
                ", spo2Less70TimePercent=" + spo2Less70TimePercent +
                ", spo2Less60TimePercent=" + spo2Less60TimePercent +

                ", handOffArr=" + Arrays.toString(handOffArr) +
                ", binStartSec=" + binStartSec +
                ", binStopSec=" + binStopSec +
                '}';
    }
}
