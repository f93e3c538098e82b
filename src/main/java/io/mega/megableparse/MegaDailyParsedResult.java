/*
 * Bundles the result of parsing daily history: sync-completion and boot times, format version,
 * time unit, count of valid records and the list of MegaDailyBean samples. It only stores values,
 * and nothing here checks that dailyValidSize matches the list size or that dailyBeans is
 * non-null.
 */
package io.mega.megableparse;

import java.util.List;

/**
 * description : daily 历史数据解析结果
 */

public class MegaDailyParsedResult {
    /**
     * 设备同步完成的时间 时间戳 非偏移量
     */
    public int timeSyncCompleted;
    /**
     * 设备上一次开机时间与GMT1970的时差 单位S
     */
    public int timeDeviceBooted;
    /**
     * 历史数据版本号
     */
    public short dailyVer;
    /**
     * 时间单位 秒
     */
    public int dailyUnit;
    /**
     * 有效的历史数据 数量
     */
    public int dailyValidSize;
    /**
     * 历史数据
     */
    public List<MegaDailyBean> dailyBeans;

    public MegaDailyParsedResult(int timeSyncCompleted, int timeDeviceBooted,
                                 short dailyVer, int dailyUnit, int dailyValidSize,
                                 List<MegaDailyBean> dailyBeans) {
        this.timeSyncCompleted = timeSyncCompleted;
        this.timeDeviceBooted = timeDeviceBooted;
        this.dailyVer = dailyVer;
        this.dailyUnit = dailyUnit;
        this.dailyValidSize = dailyValidSize;
        this.dailyBeans = dailyBeans;
    }

    /**
     * The no-argument form leaves the ints at zero and dailyBeans null, so readers must handle a
     * null list.
     */
    public MegaDailyParsedResult() {
    }

    /**
     * Prints dailyBeans through List.toString, so each bean's own toString appears inline.
     */
    @Override
    public String toString() {
        return "MegaDailyParsedResult{" +
                "timeSyncCompleted=" + timeSyncCompleted +
                ", timeDeviceBooted=" + timeDeviceBooted +
                ", dailyVer=" + dailyVer +
                ", dailyUnit=" + dailyUnit +
                ", dailyValidSize=" + dailyValidSize +
                ", dailyBeans=" + dailyBeans +
                '}';
    }
}
