/*
 * Holds one monitoring reading: blood oxygen, heart rate, a status code and a duration, each with
 * a getter and a setter.
 */
package io.mega.megablelib.model.bean;

public class MegaV2LiveSpoMonitor {
    /** 血氧值 */
    public int spo;
    /** 心率值 */
    public int pr;
    /** 状态码 */
    public int status;
    /** 时长 */
    public int duration;

    public MegaV2LiveSpoMonitor() { }

    /**
     * Takes status first, then spo, pr and duration, unlike the field order. The no-argument form
     * leaves all four at 0.
     */
    public MegaV2LiveSpoMonitor(int status, int spo, int pr, int duration) {
        this.status = status;
        this.spo = spo;
        this.pr = pr;
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public int getPr() {
        return pr;
    }

    public int getSpo() {
        return spo;
    }

    public int getStatus() {
        return status;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPr(int pr) {
        this.pr = pr;
    }

    public void setSpo(int spo) {
        this.spo = spo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Labels the output "SpoMonitor" and prints spo, pr, status and duration in that order.
        return "SpoMonitor{" +
                "spo=" + spo +
                ", pr=" + pr +
                ", status=" + status +
                ", duration=" + duration +
                '}';
    }
}
