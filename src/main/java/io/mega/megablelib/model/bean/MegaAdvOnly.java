/*
 * Carries values for one device as plain public fields, all set together by a single
 * fourteen-argument constructor. They are name and mac, protocol, id, version and session numbers,
 * a serial string, a mode, power and battery status, pr and spo2 readings, and stage and gesture
 * values. Every field also has a getter and a setter. Since the only constructor fills every
 * field, an instance never starts with unset values unless the caller passes nulls or zeros.
 */
package io.mega.megablelib.model.bean;

public class MegaAdvOnly {
    public String name;
    public String mac;

    public int protocol;
    public int id;
    public int version;
    public int session;
    public String megaSN;
    public int mode;

    /**
     * power and batteryStatus are stored as given, with no range check or mapping to
     * MegaBleBattery.
     */
    public int power;
    public int batteryStatus;
    public int pr;
    public int spo2;

    public int stage;
    public int gesture;

    /**
     * Arguments are positional and eleven of them are ints, so swapping two ints still compiles
     * but stores the values in the wrong fields. Note that the battStatus argument lands in
     * batteryStatus.
     */
    public MegaAdvOnly(String name, String mac, int protocol, int id, int version, int session, String megaSN, int mode, int power, int battStatus, int pr, int spo2, int stage, int gesture) {
        this.name = name;
        this.mac = mac;
        this.protocol = protocol;
        this.id = id;
        this.version = version;
        this.session = session;
        this.megaSN = megaSN;
        this.mode = mode;
        this.power = power;
        this.batteryStatus = battStatus;
        this.pr = pr;
        this.spo2 = spo2;
        this.stage = stage;
        this.gesture = gesture;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public int getGesture() {
        return gesture;
    }

    public int getId() {
        return id;
    }

    public String getMac() {
        return mac;
    }

    public String getMegaSN() {
        return megaSN;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public int getPower() {
        return power;
    }

    public int getPr() {
        return pr;
    }

    public int getProtocol() {
        return protocol;
    }

    public int getSession() {
        return session;
    }

    public int getSpo2() {
        return spo2;
    }

    public int getStage() {
        return stage;
    }

    public int getVersion() {
        return version;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public void setGesture(int gesture) {
        this.gesture = gesture;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMegaSN(String megaSN) {
        this.megaSN = megaSN;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setPr(int pr) {
        this.pr = pr;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Lists all fourteen fields in declaration order and quotes the three string fields.
        return "MegaAdvOnly{" +
                "name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", protocol=" + protocol +
                ", id=" + id +
                ", version=" + version +
                ", session=" + session +
                ", megaSN='" + megaSN + '\'' +
                ", mode=" + mode +
                ", power=" + power +
                ", batteryStatus=" + batteryStatus +
                ", pr=" + pr +
                ", spo2=" + spo2 +
                ", stage=" + stage +
                ", gesture=" + gesture +
                '}';
    }
}
