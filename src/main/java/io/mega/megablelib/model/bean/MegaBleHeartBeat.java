/*
 * Holds one status snapshot as plain ints: version, battery percentage, device status, mode,
 * record progress and periodic monitoring status. It can be built empty, leaving every field at 0,
 * or filled in one call, and each field has a getter and a setter. With no toString override,
 * printing an instance shows only the class name and hash code from Object.
 */
package io.mega.megablelib.model.bean;

public class MegaBleHeartBeat {

    /** 版本 */
    public int version;

    /** 电池百分比 */
    public int battPercent;
    /** 设备状态 */
    public int deviceStatus;
    /** 设备模式 */
    public int mode;
    /** 记录进度 */
    public int recordStatus;
    /** 定期监测状态 */
    public int periodMonitorStatus;

    public MegaBleHeartBeat() {}

    /**
     * Takes positional ints in field declaration order, so swapped arguments still compile and are
     * stored unchecked.
     */
    public MegaBleHeartBeat(int version, int battPercent, int deviceStatus, int mode, int recordStatus, int periodMonitorStatus) {
        this.version = version;
        this.battPercent = battPercent;
        this.deviceStatus = deviceStatus;
        this.mode = mode;
        this.recordStatus = recordStatus;
        this.periodMonitorStatus = periodMonitorStatus;
    }

    public int getBattPercent() {
        return battPercent;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public int getMode() {
        return mode;
    }

    public int getPeriodMonitorStatus() {
        return periodMonitorStatus;
    }

    public int getRecordStatus() {
        return recordStatus;
    }

    public int getVersion() {
        return version;
    }

    public void setBattPercent(int battPercent) {
        this.battPercent = battPercent;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPeriodMonitorStatus(int periodMonitorStatus) {
        this.periodMonitorStatus = periodMonitorStatus;
    }

    public void setRecordStatus(int recordStatus) {
        this.recordStatus = recordStatus;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
