/*
 * Holds one live blood oxygen value, heart rate value and status code, each with a getter and a
 * setter.
 */
package io.mega.megablelib.model.bean;

public class MegaV2LiveSpoLive {
    /** 血氧实时值 */
    public int spo;
    /** 心率实时值 */
    public int pr;
    /** 状态码 */
    public int status;

    public MegaV2LiveSpoLive() { }

    /**
     * Takes status first, then spo and pr, which differs from the field declaration order; the
     * empty constructor leaves all three at 0.
     */
    public MegaV2LiveSpoLive(int status, int spo, int pr) {
        this.status = status;
        this.spo = spo;
        this.pr = pr;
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
        // Labels the output "SpoLive" instead of the class name.
        return "SpoLive{" +
                "spo=" + spo +
                ", pr=" + pr +
                ", status=" + status +
                '}';
    }
}
