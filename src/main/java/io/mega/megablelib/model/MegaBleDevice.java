/*
 * Keeps one device's name, address, advertising bytes, version strings, serial and running flag,
 * with a getter and setter for each. setAdvertise also parses the advertising bytes through
 * UtilsBle.getAdvMac and stores the two addresses in static fields, so the latest call on any
 * instance sets them for all instances. clear resets everything except name and mac. The static
 * addresses are not written by Java serialization.
 */
package io.mega.megablelib.model;

import io.mega.megablelib.MLog;
import io.mega.megablelib.UtilsBle;

import java.io.Serializable;
import java.util.Arrays;

/**
 *  维护设备的属性：名称、mac地址、广播、版本信息、序列号及运行状态
*/
public class MegaBleDevice implements Serializable {
    /**
     * Key strings named after the device properties declared below.
     */
    public static final String KEY_RUNNING_FLAG = "isRunning";
    public static final String KEY_HWVER = "hwVer";
    public static final String KEY_FWVER = "fwVer";
    public static final String KEY_BLVER = "blVer";
    public static final String KEY_SN = "sn";
    public static final String KEY_OTHERINFO = "otherInfo";

    public String name;
    public String mac;

    public byte[] advertise;
    public String otherInfo;
    public String hwVer;
    public String fwVer;
    public String blVer;
    public String sn;
    public boolean isRunning;

    /** mac地址1 */
    public static String AdvMac1;
    /** mac地址2*/
    public static String AdvMac2;

    public MegaBleDevice() {}

    /**
     * clear passes null to setAdvertise, which returns early, so AdvMac1 and AdvMac2 keep their
     * old values after a clear.
     */
    public void clear() {
        setOtherInfo(null);
        setHwVer(null);
        setFwVer(null);
        setSn(null);
        setBlVer(null);
        setRunning(false);
        setAdvertise(null);
    }

    public byte[] getAdvertise() {
        return advertise;
    }

    public String getBlVer() {
        return blVer;
    }

    public String getFwVer() {
        return fwVer;
    }

    public String getHwVer() {
        return hwVer;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public String getSn() {
        return sn;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setAdvertise(byte[] advertise) {
        this.advertise =advertise;
        // A null array only clears the field and leaves the static addresses unchanged.
        if (advertise == null) {
            return;
        }
        // adv mac addresses from advertise
        String[] macs = UtilsBle.getAdvMac(advertise);
        // getAdvMac returns null for arrays shorter than 42 bytes, and then the static addresses
        // keep their earlier values. Reading index 1 relies on the two-element array it returns
        // otherwise.
        if (macs != null && macs.length > 0) {
            AdvMac1 = macs[0];
            AdvMac2 = macs[1];
            MLog.d("MegaBleDevice", "adv mac1: " + AdvMac1 + "; adv mac2: " + AdvMac2);
        }
    }

    public void setBlVer(String blVer) {
        this.blVer = blVer;
    }

    public void setFwVer(String fwVer) {
        this.fwVer = fwVer;
    }

    public void setHwVer(String hwVer) {
        this.hwVer = hwVer;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    @Override
    public String toString() {
        // Prints advertise as a byte list through Arrays.toString, or "null" when it is unset.
        return "MegaBleDevice{" +
                "name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", advertise=" + Arrays.toString(advertise) +
                ", otherInfo='" + otherInfo + '\'' +
                ", hwVer='" + hwVer + '\'' +
                ", fwVer='" + fwVer + '\'' +
                ", blVer='" + blVer + '\'' +
                ", sn='" + sn + '\'' +
                ", isRunning=" + isRunning +
                '}';
    }
}
