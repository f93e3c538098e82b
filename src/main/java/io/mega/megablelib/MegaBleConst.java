package io.mega.megablelib;

/**
 * Holds plain int constants. Groups reuse the same numbers: ERROR_ENABLE_UPDATE_PIPES, STATUS_OK
 * and STATUS_LIVE_VALID are all 0, so compare a value only against the group it came from.
 */
public class MegaBleConst {

    public static final int ERROR_ENABLE_UPDATE_PIPES = 0x0;
    /**
     * This is the only negative value here, so it cannot match any of the status codes, which all
     * fall in 0x00..0xFF.
     */
    public static final int ERROR_BLE_NO_SUPPORT = -0x1;

    /**
     * These use the same numbers as the Android BluetoothGatt connection priority constants:
     * balanced 0, high 1, low power 2.
     */
    public static final int CONNECTION_PRIORITY_BALANCED = 0;
    public static final int CONNECTION_PRIORITY_HIGH = 1;
    public static final int CONNECTION_PRIORITY_LOW_POWER = 2;

    public static final int STATUS_OK = 0x0;
    public static final int STATUS_NO_DATA = 0x2;

    public static final int STATUS_SLEEPID_ERR = 0x20;             // SleepID not found
    public static final int STATUS_CMD_PARAM_CANNOT_RESOLVE = 0x21;// command param cannot be resolved

    public static final int STATUS_MONITOR_IS_WORKING = 0x22;  // when call start, check response status
    public static final int STATUS_RECORDS_CTRL_ERR = 0x23;    // when call stop, check response status

    public static final int STATUS_AFE44XX_IS_MONITORING = 0x24;
    public static final int STATUS_AFE44XX_IS_SPORTING = 0x25;

    public static final int STATUS_UNKNOWN_CMD = 0x9F;         // can not resolve command
    public static final int STATUS_RTC_ERR = 0xA0;             // can not setup RTC
    public static final int STATUS_LOWPOWER = 0xA1;            // setup error, battery lower power, need charging
    public static final int STATUS_SPO2_HR_ERR = 0xA2;         // SpO2/HR sensor error
    public static final int STATUS_FLASH_ERR = 0xA3;

    public static final int STATUS_REFUSED = 0xA4;
    public static final int STATUS_44XX_ERR = 0xA5;  // AFE44xx error
    public static final int STATUS_GSENSOR_ERR = 0xA6;

    public static final int STATUS_BQ25120_IS_FAULT = 0xA7;

    /**
     * Codes are not listed in numeric order, because 0xC0 and 0xC1 come before 0xB0. Check the
     * whole list for clashes before adding a code.
     */
    public static final int STATUS_RECORDS_TIME_SHORT = 0xC0;  // duration is too short
    public static final int STATUS_RECORDS_NO_STOP = 0xC1;     // not stopped

    public static final int STATUS_DEVICE_HW_ERR = 0xB0;       // hardware error
    public static final int STATUS_DEVICE_UNKNOWN_ERR = 0xFF;  // other error


    /**
     * when device module is live, it have 3 state
     */
    public static final int STATUS_LIVE_VALID = 0x00;     // can use these data
    /**
     * These must stay equal to MegaBleLive STATUS_VALID, STATUS_PREPARING and STATUS_INVALID, so
     * change both places together.
     */
    public static final int STATUS_LIVE_PREPARING = 0x01; // preparing live data
    public static final int STATUS_LIVE_INVALID = 0x02;     // can not used wrong data


    public static final int VERSION_PARSE_C = 0x2221; // parse版本

    // ----------------------- work mode
    public static final int MODE_MONITOR = 0x01;           // monitor mode
    /**
     * Modes start at 1, so 0 matches no mode.
     */
    public static final int MODE_SPORT = 0x02;             // sport mode
    public static final int MODE_DAILY = 0x03;             // daily mode
    public static final int MODE_LIVE = 0x04;              // realtime mode
    public static final int MODE_BP = 0x05;                // bp mode
}
