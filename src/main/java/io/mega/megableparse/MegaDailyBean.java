/*
 * Holds one sample of daily history data as public mutable fields. MegaDailyParsedResult keeps a
 * list of these in dailyBeans.
 */
package io.mega.megableparse;

public class MegaDailyBean {
    public int time;//上次同步时间点秒数+288的偏移量 当前累计值
    public int stepsDiff;//时间点的步数 并非累积值
    public short hr;//时间点的心率 ver2有效
    public short intensityDiff;//时间点高刺激等级 并非累积值
    public short afeMode;//时间点A FE模式 ver2有效 0：心率 1：pr

    public MegaDailyBean(int time, int stepsDiff, short hr,
                         short intensityDiff, short afeMode) {
        this.time = time;
        this.stepsDiff = stepsDiff;
        this.hr = hr;
        this.intensityDiff = intensityDiff;
        this.afeMode = afeMode;
    }

    /**
     * Leaves every field at zero so a caller can fill the public fields one by one.
     */
    public MegaDailyBean() {
    }

    @Override
    public String toString() {
        return "MegaDailyBean{" +
                "time=" + time +
                ", stepsDiff=" + stepsDiff +
                ", hr=" + hr +
                ", intensityDiff=" + intensityDiff +
                ", afeMode=" + afeMode +
                '}';
    }
}
