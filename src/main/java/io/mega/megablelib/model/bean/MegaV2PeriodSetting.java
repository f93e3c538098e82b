/*
 * Holds one periodic measurement setting: a status code, a period type, a time split into h, m and
 * s, and a maxTime value. Each field has a getter and a setter, and toString prints all six in
 * declaration order. The empty constructor leaves every field at 0.
 */
package io.mega.megablelib.model.bean;

public class MegaV2PeriodSetting {
    /** 设置状态码 */
    public int status;
    /** 定期测量类型 */
    public int periodType;

    /**
     * Filled from the constructor's time_h, time_m and time_s arguments, with no range check on
     * any part.
     */
    public int h;
    public int m;
    public int s;
    /**
     * Stored separately from h, m and s, as given.
     */
    public int maxTime;

    public MegaV2PeriodSetting() { }

    /**
     * Takes status and periodType first, then the three time parts and maxTime, all positional
     * ints.
     */
    public MegaV2PeriodSetting(int status, int periodType, int time_h, int time_m, int time_s, int maxTime) {
        this.status = status;
        this.periodType = periodType;
        this.h = time_h;
        this.m = time_m;
        this.s = time_s;
        this.maxTime = maxTime;
    }

    public int getH() {
        return h;
    }

    public int getM() {
        return m;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public int getPeriodType() {
        return periodType;
    }

    public int getS() {
        return s;
    }

    public int getStatus() {
        return status;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setM(int m) {
        this.m = m;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public void setPeriodType(int periodType) {
        this.periodType = periodType;
    }

    public void setS(int s) {
        this.s = s;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "MegaV2PeriodSetting{" +
                "status=" + status +
                ", periodType=" + periodType +
                ", h=" + h +
                ", m=" + m +
                ", s=" + s +
                ", maxTime=" + maxTime +
                '}';
    }
}
