/*
 * Holds one sport reading: heart rate, a status code and a duration, each with a getter and a
 * setter.
 */
package io.mega.megablelib.model.bean;

public class MegaV2LiveSport {
    /** 心率值 */
    public int pr;
    /** 当前的状态码 */
    public int status;
    /** 时长 */
    public int duration;

    public MegaV2LiveSport() { }

    /**
     * Takes status first, then pr and duration, unlike the field order; the empty constructor
     * leaves all three at 0.
     */
    public MegaV2LiveSport(int status, int pr, int duration) {
        this.status = status;
        this.pr = pr;
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public int getPr() {
        return pr;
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

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Labels the output "Sport" instead of the class name.
        return "Sport{" +
                "pr=" + pr +
                ", status=" + status +
                ", duration=" + duration +
                '}';
    }
}
