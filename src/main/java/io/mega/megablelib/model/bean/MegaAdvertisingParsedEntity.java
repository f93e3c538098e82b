/*
 * Holds values for one device: address, serial, battery level, ring size, a monitoring flag and a
 * mode. The single constructor sets all six, and they are exposed as public fields plus getters
 * and setters. toString prints them in declaration order.
 */
package io.mega.megablelib.model.bean;

public class MegaAdvertisingParsedEntity {
    public String mac;
    public String sn;
    public int battery;
    public int ringSize;
    public boolean isMonitoring;
    public int mode;

    /**
     * Values are stored as given, with no checks. With no no-argument constructor, the caller
     * supplies all six fields for every instance.
     */
    public MegaAdvertisingParsedEntity(String mac, String sn, int battery, int ringSize, boolean isMonitoring, int mode) {
        this.mac = mac;
        this.sn = sn;
        this.battery = battery;
        this.ringSize = ringSize;
        this.isMonitoring = isMonitoring;
        this.mode = mode;
    }

    public int getBattery() {
        return battery;
    }

    public String getMac() {
        return mac;
    }

    public int getMode() {
        return mode;
    }

    public int getRingSize() {
        return ringSize;
    }

    public String getSn() {
        return sn;
    }

    public boolean isMonitoring() {
        return isMonitoring;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The boolean setter and getter drop the "is" prefix of the field name, as in the JavaBean
     * naming pattern.
     */
    public void setMonitoring(boolean monitoring) {
        isMonitoring = monitoring;
    }

    public void setRingSize(int ringSize) {
        this.ringSize = ringSize;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    @Override
    public String toString() {
        return "MegaAdvertisingParsedEntity{" +
                "mac='" + mac + '\'' +
                ", sn='" + sn + '\'' +
                ", battery=" + battery +
                ", ringSize=" + ringSize +
                ", isMonitoring=" + isMonitoring +
                ", mode=" + mode +
                '}';
    }
}
