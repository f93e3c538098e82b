/*
 * Holds a live battery value and a status code. The no-argument constructor leaves both at 0, and
 * the two-argument constructor takes battVal before status.
 */
package io.mega.megablelib.model.bean;

public class MegaBattLive {
    /** 电量实时数据 */
    public int battVal;
    /** 状态 */
    public int status;

    public MegaBattLive() {}

    public MegaBattLive(int battVal, int status) {
        this.battVal = battVal;
        this.status = status;
    }

    public int getBattVal() {
        return battVal;
    }

    public int getStatus() {
        return status;
    }

    public void setBattVal(int battVal) {
        this.battVal = battVal;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "MegaBattLive{" +
                "battVal=" + battVal +
                ", status=" + status +
                '}';
    }
}
