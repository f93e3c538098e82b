/*
 * Holds one live reading: a blood oxygen value, a heart rate value and a status code. The status
 * constants 0, 1 and 2 mark the reading as valid, still preparing, or invalid. They match
 * STATUS_LIVE_VALID, STATUS_LIVE_PREPARING and STATUS_LIVE_INVALID in MegaBleConst.
 */
package io.mega.megablelib.model;

public class MegaBleLive {
    /** 实时心率数据帧有效 */
    public static final int STATUS_VALID = 0x00;
    /** 正在初始化，稍后有效 */
    public static final int STATUS_PREPARING = 0x01;


    /** 血氧值 */
    public int spo;
    /** 心率值 */
    public int hr;
    /** 状态，见{@link MegaBleLive#STATUS_VALID} */
    public int status;
    /** 数据无效 */
    public static final int STATUS_INVALID = 0x02;

    public MegaBleLive() {

    }

    /**
     * Takes hr before spo, the reverse of the order the fields are declared in.
     */
    public MegaBleLive(int hr, int spo, int status) {
        this.hr = hr;
        this.spo = spo;
        this.status = status;
    }

    public int getHr() {
        return hr;
    }

    public int getSpo() {
        return spo;
    }

    public int getStatus() {
        return status;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setSpo(int spo) {
        this.spo = spo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "MegaBleLive{" +
                "hr=" + hr +
                ", spo=" + spo +
                ", status=" + status +
                '}';
    }
}
