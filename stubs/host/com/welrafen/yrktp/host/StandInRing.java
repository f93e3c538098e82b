// Stand-in for the MRing pulse-oximeter ring, the BLE device the app drives through its own
// io.mega.megablelib / app.ble.client code. It lives on Robolectric's Bluetooth shadows: it shows up
// in legacy LE scans (BluetoothAdapter.startLeScan) as "MRingV2" with the 62-byte advert that
// MegaBleClient.parseScanRecord reads, accepts GATT connections (service FAB1: FAB3 device info,
// FAB4 replies, FAB5 commands/live/chunks; DFU service 1530/1531) and answers the app's frames;
// in its bootloader ("DfuTarg") it takes a firmware image by the legacy DFU (1531 control, 1532 packet).
// Its readings come from a small simulation of a sleeping wearer, on the main looper's clock.
package com.welrafen.yrktp.host;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import io.mega.megablelib.MegaBleConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

public class StandInRing {
    public static final String MAC = "C8:0F:10:2A:3B:4C";
    public static final String NAME = "MRingV2";
    private static final int CHUNK = 19, PACK = 100;
    private static StandInRing running;
    private static final UUID DFU_PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");

    public final String mac, dfuMac;
    /** Its firmware version; -Dring.firmware powers it on with another (an older one for the update). */
    public String firmware = System.getProperty("ring.firmware", "2.0.11");
    public int battery = 80, mode, lostChunks;
    public boolean charging, live, bootloader;
    /** The recording waiting for a sync (layout in ShadowMegaParse), null when none. */
    public byte[] record;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device, dfuDevice;
    private Link link;
    private byte[] user, lastUser, token;
    private long rtcBase = System.currentTimeMillis() / 1000, modeSince, liveSince, drainedAt;
    private int pack, count, dfuOp, imageSize;
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();

    /**
     * Powers the ring on near the phone (Bluetooth on, the app allowed to use it, adverts every
     * second), or returns the ring already on in this test.
     */
    public static StandInRing start() {
        if (running == null || running.app != RuntimeEnvironment.getApplication()) {
            running = new StandInRing(MAC);
        }
        return running;
    }

    public StandInRing(String mac) {
        this.mac = mac;
        int last = Integer.parseInt(mac.substring(15), 16);
        dfuMac = mac.substring(0, 15) + String.format("%02X", (last + 1) & 0xFF);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(gatt -> accept(gatt, false));
        dfuDevice = adapter.getRemoteDevice(dfuMac);
        shadowOf(dfuDevice).setName("DfuTarg");
        shadowOf(dfuDevice).setGattConnectionInterceptor(gatt -> accept(gatt, true));
        drainedAt = SystemClock.elapsedRealtime();
        handler.post(tick);
    }

    /** Powers the ring off: adverts stop and the link drops. */
    public void stop() {
        running = null;
        handler.removeCallbacksAndMessages(null);
        if (link != null) {
            shadowOf(link.gatt).notifyDisconnection(link.dfu ? dfuMac : mac);
        }
    }

    /** A new battery level, pushed to the app (0xD2) when connected. */
    public void setBattery(int level) {
        battery = level;
        notifyBattery();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            if (link == null) {
                byte[] advert = bootloader ? dfuAdvert() : advert();
                for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    callback.onLeScan(bootloader ? dfuDevice : device, -58, advert);
                }
            } else if (live) {
                long t = now / 1000, secs = (now - liveSince) / 1000;
                int spo = spo(t);
                byte[] frame = frame(0xED, 0, 1, secs < 2 ? 1 : spo == 0 ? 2 : 0, spo, pr(t),
                        (int) (secs >> 24), (int) (secs >> 16), (int) (secs >> 8), (int) secs);
                link.send(MegaBleConfig.writeUuid, frame);
            }
            if (now - drainedAt >= 600_000) {
                drainedAt = now;
                setBattery(charging ? Math.min(100, battery + 5) : Math.max(1, battery - 1));
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * The wearer at ring second t (since power-on): SpO2 95-97 % with a dip towards 86 % every 20
     * minutes, pulse about 56-70; off the finger (0) for the last minute of every two hours.
     */
    static int spo(long t) {
        long p = t % 1200;
        return t % 7200 >= 7140 ? 0 : 97 - (int) (t / 900 % 3) - (p < 60 ? (int) Math.round(9 * Math.sin(Math.PI * p / 60)) : 0);
    }

    static int pr(long t) {
        return t % 7200 >= 7140 ? 0 : 62 + (int) Math.round(6 * Math.sin(t / 300.0)) + (int) (t % 3);
    }

    private byte[] advert() {
        byte[] r = new byte[62];
        byte[] dfu = macBytes(dfuMac);
        r[0] = 2; r[1] = 0x01; r[2] = 0x06;
        r[3] = 27; r[4] = (byte) 0xFF;
        r[31] = 19; r[32] = (byte) 0xFF;
        for (int k = 0; k < 6; k++) {
            r[20 - k] = dfu[k];
            r[41 - k] = dfu[k];
        }
        r[34] = (byte) battery;
        r[35] = 8;
        r[42] = 25; r[43] = 3;
        r[46] = 123;
        r[47] = 2 | 1 << 3;
        r[48] = (byte) (mode == 1 ? 1 : 0);
        r[49] = (byte) mode;
        r[51] = 8; r[52] = 0x09;
        System.arraycopy(NAME.getBytes(), 0, r, 53, 7);
        return r;
    }

    private static byte[] dfuAdvert() {
        byte[] r = new byte[31];
        r[0] = 8; r[1] = 0x09;
        System.arraycopy("DfuTarg".getBytes(), 0, r, 2, 7);
        return r;
    }

    /** FAB3: serial C11E22503000123 (UtilsBle.parseSn layout 1), hardware 2, firmware, bootloader 1.0.0, running. */
    private byte[] deviceInfo() {
        String[] fw = firmware.split("\\.");
        return frame(0x2C, 0x98, 0, 0, 123, 0x05, 2, Integer.parseInt(fw[0]), Integer.parseInt(fw[1]),
                Integer.parseInt(fw[2]), 1, 0, 0, mode == 1 || mode == 2 ? 1 : 0);
    }

    private void accept(BluetoothGatt gatt, boolean dfu) {
        if (dfu != bootloader) {
            return;
        }
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        Link l = new Link(gatt, shadow.getGattCallback(), dfu);
        shadow.setGattCallback(l);
        shadow.addDiscoverableService(l.dfuService);
        if (!dfu) {
            shadow.addDiscoverableService(l.ringService);
        }
        for (BluetoothGattService service : Arrays.asList(l.ringService, l.dfuService)) {
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(c);
            }
        }
        link = l;
        handler.post(() -> {
            if (link == l) {
                shadow.notifyConnection(dfu ? dfuMac : mac);
            }
        });
    }

    /** One command from the app, on the main looper. */
    private void received(Link l, UUID uuid, byte[] v) {
        if (l.dfu) {
            dfu(l, uuid, v);
            return;
        }
        if (uuid.equals(MegaBleConfig.dfuCharacteristicUuid)) {
            if (v.length > 1 && v[0] == 1 && v[1] == 4) {
                handler.postDelayed(() -> {
                    bootloader = true;
                    shadowOf(l.gatt).notifyDisconnection(mac);
                }, 200);
            }
            return;
        }
        int cmd = v[0] & 0xFF;
        switch (cmd) {
            case 0xB0:
                bind(l, v);
                break;
            case 0xD2:
                l.reply(cmd, 0, battery, charging ? 1 : 0);
                break;
            case 0xD3:
                l.reply(cmd, 0, 1, battery, 0, mode, record == null ? 0 : 1, 0);
                break;
            case 0xE0:
                rtcBase = ((v[3] & 0xFFL) << 24 | (v[4] & 0xFF) << 16 | (v[5] & 0xFF) << 8 | (v[6] & 0xFF))
                        - SystemClock.elapsedRealtime() / 1000;
                l.reply(cmd, 0, v[3], v[4], v[5], v[6]);
                break;
            case 0xE3:
                l.reply(cmd, 0);
                notifyBattery();
                break;
            case 0xED:
                live = v[3] == 0;
                liveSince = SystemClock.elapsedRealtime();
                l.reply(cmd, 0);
                break;
            case 0xD0:
            case 0xD5:
            case 0xD6:
            case 0xD7:
                setMode(l, cmd, v[3] == 0x53);
                break;
            case 0xF6: {
                long d = mode == 0 ? 0 : (SystemClock.elapsedRealtime() - modeSince) / 1000;
                l.reply(cmd, 0, mode, (int) (d >> 24), (int) (d >> 16), (int) (d >> 8), (int) d);
                break;
            }
            case 0xEB:
                if ((v[3] & 0xFF) != 0xEF || record == null) {
                    l.reply(cmd, 2, 0, 0, v[3]);
                } else {
                    int len = record.length;
                    l.reply(cmd, 0, record[5], 0, 0xEF, len >> 24, len >> 16, len >> 8, len);
                    pack = 0;
                    sendPack(l);
                }
                break;
            case 0xEF:
                report(l, v);
                break;
            case 0xB1:
                l.reply(cmd, 0);
                break;
            default:
                l.reply(cmd, 0x9F);
        }
    }

    /**
     * The bootloader's side of the legacy DFU: 01 start (the image sizes follow on 1532), 02 00 / 02 01
     * around the init packet, 03 the image on 1532, 04 validate, each answered 10 op status on 1531;
     * 05 activate: with the whole image the ring restarts on the version the image carries.
     */
    private void dfu(Link l, UUID uuid, byte[] v) {
        if (uuid.equals(DFU_PACKET)) {
            if (dfuOp == 1) {
                imageSize = ByteBuffer.wrap(v, 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                image.reset();
                l.dfuReply(1, 1);
            } else if (dfuOp == 3) {
                image.write(v, 0, v.length);
                if (image.size() == imageSize) {
                    l.dfuReply(3, 1);
                }
            }
            return;
        }
        dfuOp = v[0];
        if (dfuOp == 2 && v[1] == 1) {
            l.dfuReply(2, 1);
        } else if (dfuOp == 4) {
            l.dfuReply(4, image.size() == imageSize ? 1 : 5);
        } else if (dfuOp == 5 && image.size() == imageSize) {
            Matcher version = Pattern.compile("\\d+\\.\\d+\\.\\d+").matcher(new String(image.toByteArray(), StandardCharsets.UTF_8));
            firmware = version.find() ? version.group() : firmware;
            bootloader = false;
            for (BluetoothGatt gatt : shadowOf(dfuDevice).getBluetoothGatts()) {
                shadowOf(gatt).notifyDisconnection(dfuMac);
            }
        }
    }

    /**
     * Bind: a known user with its token's first five bytes is let straight in; the ring's own
     * address (last five bytes) asks for a shake, after which a new token is given; anything else
     * is a token that does not match, which the app may answer with ensureBind 'Y' (shake again).
     */
    private void bind(Link l, byte[] v) {
        if ((v[3] == 'Y' || v[3] == 'N') && v[4] == 0) {
            if (v[3] == 'Y') {
                knock(l);
            }
            return;
        }
        byte[] uid = Arrays.copyOfRange(v, 3, 15), key = Arrays.copyOfRange(v, 15, 20);
        byte[] own = Arrays.copyOfRange(macBytes(mac), 1, 6);
        lastUser = uid;
        if (battery < 5) {
            l.reply(0xB0, 0, 3);
        } else if (token != null && Arrays.equals(uid, user) && Arrays.equals(key, Arrays.copyOf(token, 5))) {
            l.reply(0xB0, 0, 1);
        } else if (Arrays.equals(key, own)) {
            knock(l);
        } else {
            l.reply(0xB0, 0, 4);
        }
    }

    /** Asks the wearer to shake the ring; the wearer does so 2 s later. */
    private void knock(Link l) {
        l.reply(0xB0, 0, 2);
        handler.postDelayed(() -> {
            if (link != l) {
                return;
            }
            user = lastUser;
            token = new byte[6];
            new Random().nextBytes(token);
            l.reply(0xB0, 0, 0, token[0], token[1], token[2], token[3], token[4], token[5]);
        }, 2000);
    }

    /** D0 monitor, D5 sport, D6 daily, D7 live SpO2; monitor and sport record while on. */
    private void setMode(Link l, int cmd, boolean on) {
        int m = cmd == 0xD0 ? 1 : cmd == 0xD5 ? 2 : cmd == 0xD6 ? 3 : 4;
        long now = SystemClock.elapsedRealtime();
        int status = 0;
        if (on && battery < 10) {
            status = 0xA1;
        } else if (on ? mode != 0 : mode != m) {
            status = 0x23;
        } else if (on) {
            mode = m;
            modeSince = now;
        } else {
            mode = 0;
            int n = (int) ((now - modeSince) / 1000);
            if (m <= 2 && n > 0) {
                long start = rtcBase + modeSince / 1000, s = modeSince / 1000;
                record = new byte[8 + 2 * n];
                System.arraycopy(frame((int) (start >> 24), (int) (start >> 16), (int) (start >> 8), (int) start, 1, m), 0, record, 0, 6);
                for (int i = 0; i < n; i++) {
                    record[8 + 2 * i] = (byte) (m == 1 ? spo(s + i) : 0);
                    record[9 + 2 * i] = (byte) pr(s + i);
                }
            }
        }
        l.reply(cmd, status);
    }

    /** Sends pack `pack` of the record; the radio loses one chunk of each pack on its first send. */
    private void sendPack(Link l) {
        count = Math.min(PACK, (record.length - pack * PACK * CHUNK + CHUNK - 1) / CHUNK);
        l.reply(0xEF, 0, 0, pack, count);
        for (int seq = 0; seq < count; seq++) {
            if (seq == (pack * 7 + 3) % count) {
                lostChunks++;
            } else {
                sendChunk(l, seq);
            }
        }
        l.reply(0xEF, 0, 1, pack, count);
    }

    private void sendChunk(Link l, int seq) {
        int from = (pack * PACK + seq) * CHUNK;
        byte[] frame = new byte[1 + Math.min(CHUNK, record.length - from)];
        frame[0] = (byte) seq;
        System.arraycopy(record, from, frame, 1, frame.length - 1);
        l.send(MegaBleConfig.writeUuid, frame);
    }

    /** The app's report pack: [3] pack, [4] missing count, [5..] received mask. */
    private void report(Link l, byte[] v) {
        if (record == null || (v[3] & 0xFF) != (pack & 0xFF)) {
            return;
        }
        if (v[4] != 0) {
            for (int seq = 0; seq < count; seq++) {
                if ((v[5 + seq / 8] >> (seq % 8) & 1) == 0) {
                    sendChunk(l, seq);
                }
            }
            l.reply(0xEF, 0, 1, pack, count);
        } else if (++pack * PACK * CHUNK >= record.length) {
            record = null;
        } else {
            sendPack(l);
        }
    }

    private void notifyBattery() {
        if (link != null && !link.dfu) {
            link.send(MegaBleConfig.writeUuid, frame(0xD2, 0, 0, battery, charging ? 1 : 0));
        }
    }

    private static byte[] frame(int... values) {
        byte[] f = new byte[Math.max(20, values.length)];
        for (int i = 0; i < values.length; i++) {
            f[i] = (byte) values[i];
        }
        return f;
    }

    private static byte[] macBytes(String mac) {
        byte[] b = new byte[6];
        for (int i = 0; i < 6; i++) {
            b[i] = (byte) Integer.parseInt(mac.substring(3 * i, 3 * i + 2), 16);
        }
        return b;
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(MegaBleConfig.clientConfigDescriptorUuid,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(c);
        return c;
    }

    /** One GATT connection: sits between the shadow gatt and the app's callback and sees every operation. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final boolean dfu;
        final Set<UUID> subscribed = new HashSet<>();
        final BluetoothGattService ringService = new BluetoothGattService(MegaBleConfig.uuidFab1, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattService dfuService = new BluetoothGattService(MegaBleConfig.dfuServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);

        Link(BluetoothGatt gatt, BluetoothGattCallback app, boolean dfu) {
            this.gatt = gatt;
            this.app = app;
            this.dfu = dfu;
            int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
            characteristic(ringService, MegaBleConfig.uuidFab3, BluetoothGattCharacteristic.PROPERTY_READ).setValue(deviceInfo());
            characteristic(ringService, MegaBleConfig.notifyUuid, BluetoothGattCharacteristic.PROPERTY_INDICATE);
            characteristic(ringService, MegaBleConfig.writeUuid, write | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            characteristic(dfuService, MegaBleConfig.dfuCharacteristicUuid, write | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            characteristic(dfuService, DFU_PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        }

        void reply(int cmd, int status, int... payload) {
            byte[] f = frame(cmd, 0, status);
            for (int i = 0; i < payload.length; i++) {
                f[3 + i] = (byte) payload[i];
            }
            send(MegaBleConfig.notifyUuid, f);
        }

        void dfuReply(int op, int status) {
            send(MegaBleConfig.dfuCharacteristicUuid, new byte[]{0x10, (byte) op, (byte) status});
        }

        /** Indication or notification, delivered in order on the main looper while subscribed. */
        void send(UUID uuid, byte[] value) {
            handler.post(() -> {
                if (link == this && subscribed.contains(uuid)) {
                    BluetoothGattCharacteristic c = (dfu ? dfuService : ringService).getCharacteristic(uuid);
                    c.setValue(value);
                    app.onCharacteristicChanged(gatt, c, value);
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && link == this) {
                link = null;
                live = false;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                subscribed.remove(d.getCharacteristic().getUuid());
            } else {
                subscribed.add(d.getCharacteristic().getUuid());
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            handler.post(() -> {
                if (link == this) {
                    received(this, c.getUuid(), value);
                }
            });
            app.onCharacteristicWrite(g, c, status);
        }

        /** The shadow reads the stored value; the app sees the ring's state at the time of the read. */
        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            c.setValue(deviceInfo());
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, -50 - (int) (SystemClock.elapsedRealtime() / 1000 % 15), status);
        }
    }
}
