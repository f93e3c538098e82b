/*
 * Walks a 62-byte advertising record as length-prefixed structures: it skips three, reads the
 * address from the fourth, the name from the fifth and fixed-offset fields from the sixth. Only
 * protocol id 1 gives a MegaAdvOnly; other ids and other lengths give null.
 */
package io.mega.megablelib;

import app.ble.client.ByteUtils;

import io.mega.megablelib.model.bean.MegaAdvOnly;

public class MegaAdvParse {
    public static MegaAdvOnly parse(byte b[]) {
        MegaAdvOnly advOnly = null;

        if (b.length != 62) {
            return null;
        }
        int i = 0;
        int len = 0;
        int[] data = ByteUtils.toUnsignedInts(b);
        // Each structure's first byte counts the bytes after it, so adding that count plus one
        // reaches the next structure; a length byte of 2 at i=0 moves i to 3.
        len = data[i] + 1;
        i = i + len;
        len = data[i] + 1;
        i = i + len;
        len = data[i] + 1;
        i = i + len;
        // addr
        len = data[i] + 1;
        // Address bytes are stored last-first, so the structure's final byte prints first.
        String adr = String.format("%02X:%02X:%02X:%02X:%02X:%02X", data[i + len - 1], data[i + len - 2], data[i + len - 3], data[i + len - 4], data[i + len - 5], data[i + len - 6]);
        i = i + len;
        // deviceName
        len = data[i] + 1;
        StringBuilder bd = new StringBuilder();
        for (int idx = 2; idx < len; idx++) {
            bd.append((char) data[i + idx]);
        }
        String name = bd.toString();
        i = i + len;

        // custom
        int prId = data[i + 2];
        if (prId == 1) {
            int circlePoint = data[i + 3];
            int pwr = data[i + 4];
            int token0 = data[i + 5];
            String sn = UtilsBle.parseSn(new int[]{data[i + 12], data[i + 13], data[i + 14], data[i + 15], data[i + 16], data[i + 17]});
            int intData0 = data[i + 18];
            int status = data[i + 19];
            int bat = data[i + 20];
            int batStatus = data[i + 21];
            int hr = data[i + 22];
            int spo = data[i + 23];
            int rawdata = data[i + 24];
            advOnly = new MegaAdvOnly(name, adr, prId, circlePoint, pwr, token0, sn, intData0, status, bat, batStatus, hr, spo, rawdata);
        }
        return advOnly;
    }

}
