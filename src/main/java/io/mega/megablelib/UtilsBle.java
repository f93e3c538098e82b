/*
 * Static helpers for device data that share no state. getAdvMac pulls two colon-separated
 * addresses out of an advertising byte array. parseSn turns six serial-number values into a text
 * serial, using model lookups in MegaBleConfig. getPackageName reads the app's package name
 * through the PackageManager.
 */
package io.mega.megablelib;

import android.content.Context;

import java.util.Locale;

public class UtilsBle {
    /** 根据广播，获取修正的mac地址 */
    public static String[] getAdvMac(byte[] advertise) {
        // bytes up to index 41 are read below
        if (advertise.length < 42) {
            // Arrays shorter than 42 bytes give null, so callers must check for null before
            // reading the two addresses.
            return null;
        }
        // Bytes are taken in reverse order, and %S uppercases them; for example, bytes 15 to 20
        // holding 01 02 03 04 05 0a give "0A:05:04:03:02:01".
        String mac1 = String.format("%S:%S:%S:%S:%S:%S",String.format("%02x", advertise[20]&0xFF), String.format("%02x", advertise[19]&0xFF)
                , String.format("%02x", advertise[18]&0xFF), String.format("%02x", advertise[17]&0xFF), String.format("%02x", advertise[16]&0xFF)
                , String.format("%02x", advertise[15]&0xFF));
        // Uses the same reversed layout for bytes 41 down to 36.
        String mac2 = String.format("%S:%S:%S:%S:%S:%S",String.format("%02x", advertise[41]&0xFF), String.format("%02x", advertise[40]&0xFF)
                , String.format("%02x", advertise[39]&0xFF), String.format("%02x", advertise[38]&0xFF), String.format("%02x", advertise[37]&0xFF)
                , String.format("%02x", advertise[36]&0xFF));

        return new String[]{mac1,mac2};
    }

    /**
     * 根据序列号字节数组，返回序列号字符串
     * @param sn    序列号存储Bytes
     * @return      返回解析完成的序列号文本
     */
    public static String parseSn(int[] sn) {
        // The top three bits of the 16-bit value sn[0]<<8|sn[1] choose the layout; for example,
        // sn[0]=0x2C and sn[1]=0x98 give 0x2C98, and 0x2C98>>13 is 1. sn needs at least six
        // entries.
        int verSN = (sn[0] << 8 | sn[1]) >> 13 & 0x7;
        if (verSN == 1) {
            // sn[0..1]: version(3 bits) year(6 bits) month(4 bits)
            // sn[2..4]: device id
            // sn[5]: size bit 5, ring version bit 4, product version bits 0-3

            int year = sn[0] << 8 | sn[1];
            // For 0x2C98 (11416), 11416>>7 is 89, and 89&0x3F is 25.
            year = (year >> 7) & 0x3F;

            int month = sn[0] << 8 | sn[1];
            // For 0x2C98, 11416>>3 is 1427 (0x593), and &0xF leaves 3.
            month = (month >> 3) & 0xF;

            int device_id = (sn[2] << 16) | (sn[3] << 8) | sn[4];

            int size = (sn[5] >> 5) & 0x1;
            int ring_ver = (sn[5] >> 4) & 0x1;

            int pro_ver = sn[5];
            pro_ver = pro_ver & 0x0F;

            String sn_id = "";
            try {
                // The prefix is the suffix picked by pro_ver and the size bit, then the parameter
                // picked by pro_ver and ring_ver, then a two-digit year, a two-digit month and a
                // six-digit id. Any exception leaves sn_id as "".
                sn_id = String.format(Locale.ENGLISH, "%s%d%02d%02d%06d"
                        , MegaBleConfig.deviceModelSuffixes.get(pro_ver)[size], MegaBleConfig.deviceModelParams.get(pro_ver)[ring_ver], year, month, device_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sn_id;
        } else if (verSN == 0) {
            String tid;

            // The model name is picked by the low three bits of sn[5]; only the "P11T" name gets
            // no number appended.
            if (MegaBleConfig.deviceModelNames.get(sn[5] & 0x7).equals("P11T")) {
                tid = MegaBleConfig.deviceModelNames.get(sn[5] & 0x7);
            } else {
                // Any other name gets bits 3 to 6 of sn[5] appended as a decimal number.
                tid = MegaBleConfig.deviceModelNames.get(sn[5] & 0x7) + ((sn[5] >> 3) & 0x0F);
            }

            // In this layout sn[0] and sn[1] are printed directly as two-digit fields, followed by
            // the 24-bit id built from sn[2..4].
            return String.format(Locale.ENGLISH,"%s%02d%02d%06d"
                    , tid, sn[0], sn[1], ((sn[2] << 16) | (sn[3] << 8) | sn[4]));
        }
        // Layout values 2 to 7 give an empty string.
        return "";
    }

    /**
     *
     * @param context   上下文
     * @return          返回有关于app的packageName全局信息
     */
    public static String getPackageName(Context context) {
        try {
            // On any exception the trace is printed and null is returned.
            return context.getPackageManager().getPackageInfo(context.getPackageName(),0).packageName;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
