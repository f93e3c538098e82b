/*
 * Constants shared by the client: command bytes, GATT service and characteristic UUIDs, and lookup
 * tables for device models. MegaBleClient uses notifyUuid, writeUuid and uuidFaf3 to route
 * characteristic values, the DFU UUIDs to locate the control characteristic, and deviceModelNames
 * to build serials from advertising data.
 */
package io.mega.megablelib;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/***
 * 主要定义连接蓝牙设备的uuid
 */
public class MegaBleConfig {

    /**
     * CMD_V2_MODE_SPO_MONITOR and CMD_MONITOR share 0xd0, so a single switch over command bytes
     * cannot list both as case labels.
     */
    public static final int CMD_V2_MODE_SPO_MONITOR = 0xd0;//208
    public static final int CMD_V2_MODE_SPORT = 0xd5;//213
    public static final int CMD_V2_MODE_LIVE_SPO = 0xd7;//215
    public static final int CMD_V2_MODE_DAILY = 0xd6;//214
    public static final int CMD_V2_MODE_ECG_BP = 0xd4;//212
    public static final int CMD_V2_PERIOD_MONITOR = 0xd9;//217
    public static final int CMD_V2_GET_MODE = 0xf6;//246
    public static final int CMD_V2_GET_BOOTUP_TIME = 0xf7;//247
    public static final int CMD_V2_GET_PERIOD_SETTING = 0xf8;//248
    public static final int CMD_V2_APP_NOTIFY_DFU_CMD = 0xd8;//216

    public static final int CMD_LIVECTRL = 0xed;
    public static final int CMD_MONITOR = 0xd0;
    public static final int CMD_CRASHLOG = 0xf3;
    public static final int CMD_NOTISTEP = 0xe9;
    public static final int CMD_NOTIBATT = 0xd2;
    public static final int CMD_HEARTBEAT = 0xd3;
    public static final int CMD_FINDME = 0xb1;
    public static final int CMD_SHUTDOWN = 0xb2;
    public static final int CMD_FAKEBIND = 0xb0;
    public static final int CMD_RAWDATA = 0xf0;
    public static final int CMD_SETTIME = 0xe0;
    public static final int CMD_TEST_FAST_OLD = 0xfd;
    public static final int CMD_RESET = 0xe2;
    public static final int CMD_SETUSERINFO = 0xe3;
    public static final int CMD_TEST_COPY_IMAGE = 0x9f;
    public static final int CMD_SYNCDATA = 0xeb;

    //蓝牙服务相关常见ID
    public static final UUID uuidFab1 = UUID.fromString("0000FAB1-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidFab2 = UUID.fromString("0000FAB2-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidFab3 = UUID.fromString("0000FAB3-0000-1000-8000-00805f9b34fb");
    /**
     * dispatchCharacteristic sends values from this UUID to dataHandler.handleIndicate and values
     * from writeUuid to handleNotify.
     */
    public static final UUID notifyUuid = UUID.fromString("0000FAB4-0000-1000-8000-00805f9b34fb");
    public static final UUID writeUuid = UUID.fromString("0000FAB5-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidFab6 = UUID.fromString("0000FAB6-0000-1000-8000-00805f9b34fb");
    //enable notify需要
    public static final UUID clientConfigDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    public static final UUID uuidFaf1 = UUID.fromString("0000FAF1-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidFaf3 = UUID.fromString("0000FAF3-0000-1000-8000-00805f9b34fb");

    //dfu特征
    public static final UUID dfuCharacteristicUuid = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    /**
     * startDfu fetches this service from the gatt, then dfuCharacteristicUuid within it, and
     * writes 0x01 0x04 there.
     */
    public static final UUID dfuServiceUuid = UUID.fromString("00001530-1212-efde-1523-785feabcd123");


    /**
     * Keyed by the low three bits of advertising byte 47 (0 to 7); only 1, 2, 3, 4 and 7 have
     * names. Double-brace initialization makes an anonymous HashMap subclass, and final fixes only
     * the reference, so entries can still change at runtime.
     */
    public static final Map<Integer, String> deviceModelNames = new HashMap<Integer, String>() {
        {
            put(1, "P11B");
            put(2, "P11C");
            put(3, "P11D");
            put(7, "P11T");
            put(4, "E11D");
        }
    };
    /**
     * Both maps below hold only key 5, which deviceModelNames lacks.
     */
    public static final Map<Integer, String[]> deviceModelSuffixes = new HashMap<Integer, String[]>() {
        {
            put(5, new String[]{
                    "C11E", "P11E"
            });
        }
    };
    public static final Map<Integer, int[]> deviceModelParams = new HashMap<Integer, int[]>() {
        {
            put(5, new int[]{2, 3});
        }
    };
}
