/*
 * Stand-in for the BLE spirometers (a Spirobank Smart and a Smartone), used by the tests and LaunchApp only.
 * It replaces the real devices and the phone's Bluetooth: through Robolectric's Bluetooth shadows they
 * advertise as NAME and SMARTONE_NAME, accept the GATT connection, and answer the app's DeviceManager with
 * the frames Parser decodes. Their GATT layout and command codes are the ones DeviceManager documents.
 *
 * A start command (FVC 0x0A, PEF/FEV1 0x09/0x0B) is answered with a simulated forced expiration, timed on
 * the main looper: flow decays exponentially from the peak flow pef() with time constant tau(), so one flow
 * sample per VOLUME_STEP_ML of expired volume, until the flow falls below END_FLOW_CLS (about 2.9 s with the
 * defaults). Frames: start (type 5), flow frames (type 9, six samples each), end (type 9, FF FF), then the
 * results of that blow (0xD1 FVC or 0xD2 PEF/FEV1). FVC is one blow; PEF/FEV1 runs on until stopped, and the
 * person blows BLOWS times, PAUSE_MS apart, each blow begun by its start frame. The stop command (0x1B)
 * cancels the blows and answers with a stopped frame (27).
 *
 * The blow comes from system properties: -Dspiro.pef (peak flow, L/s, default 8) and -Dspiro.volume (the
 * volume the flow decays through, L, default 4; FVC comes out just under it).
 */
package com.welrafen.yrktp.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import org.robolectric.shadows.ShadowBluetoothGatt;

public final class StandInSpirometer {
    /** Advertised name: DeviceInfo reads it as "Spirobank Smart", protocol 5, serial 12345. */
    public static final String NAME = "SM-005-12345";
    public static final String ADDRESS = "0C:5E:00:00:30:39";
    /** Advertised name: DeviceInfo reads it as "Smartone", protocol 4, serial 23456. */
    public static final String SMARTONE_NAME = "SO-004-23456";
    public static final String SMARTONE_ADDRESS = "0C:5E:00:00:5B:A0";
    public static final int VOLUME_STEP_ML = 10;
    static final double END_FLOW_CLS = 2.5;
    static final int BLOWS = 3;
    static final long PAUSE_MS = 2000;

    private static final UUID SERVICE = UUID.fromString("73700001-6972-6f62-616e-6b536d617274");
    private static final UUID DATA = UUID.fromString("73700002-6972-6f62-616e-6b536d617274");
    private static final UUID COMMAND = UUID.fromString("73700003-6972-6f62-616e-6b536d617274");
    private static final UUID VOLUME_STEP = UUID.fromString("73700004-6972-6f62-616e-6b536d617274");
    private static final UUID SOFTWARE_VERSION = UUID.fromString("73700005-6972-6f62-616e-6b536d617274");
    private static final UUID BLUETOOTH_VERSION = UUID.fromString("73700006-6972-6f62-616e-6b536d617274");
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static BluetoothAdapter adapter;

    private StandInSpirometer() {
    }

    /**
     * Gives the phone BLE with Bluetooth on, grants the location permission (the user allowed it), and
     * makes both spirometers visible to every LE scan the app starts from now on.
     */
    public static void start(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        advertise(ADDRESS, NAME);
        advertise(SMARTONE_ADDRESS, SMARTONE_NAME);
    }

    private static void advertise(String address, String advertised) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(advertised);
        shadowOf(device).setGattConnectionInterceptor(gatt -> new Link(gatt));
        byte[] name = advertised.getBytes(StandardCharsets.US_ASCII);
        byte[] advertisement = new byte[5 + name.length];
        advertisement[0] = 2;           // flags: LE general discoverable, no BR/EDR
        advertisement[1] = 0x01;
        advertisement[2] = 0x06;
        advertisement[3] = (byte) (name.length + 1);
        advertisement[4] = 0x09;        // complete local name
        System.arraycopy(name, 0, advertisement, 5, name.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -55, System.nanoTime()));
    }

    /** Switches the phone's Bluetooth on or off (off: the app's startDiscovery reports it powered off). */
    public static void setBluetoothOn(boolean on) {
        shadowOf(adapter).setEnabled(on);
    }

    /** Results of the simulated blow: {PEF cL/s, FEV1 cL, FVC cL, FEV6 cL, FEF25-75 cL/s}. */
    public static int[] results() {
        double fvc = volume(endTime());
        double fef2575 = 0.5 * fvc / (time(0.75 * fvc) - time(0.25 * fvc));
        return new int[]{pef(), (int) Math.round(volume(Math.min(1, endTime()))), (int) Math.round(fvc),
                (int) Math.round(volume(Math.min(6, endTime()))), (int) Math.round(fef2575)};
    }

    /** Peak flow in cL/s, from -Dspiro.pef in L/s. */
    static int pef() {
        return (int) Math.round(100 * Double.parseDouble(System.getProperty("spiro.pef", "8")));
    }

    /** Time constant in s: the volume (-Dspiro.volume in L) over the peak flow. */
    static double tau() {
        return 100 * Double.parseDouble(System.getProperty("spiro.volume", "4")) / pef();
    }

    // Flow F(t) = PEF e^(-t/tau), so volume V(t) = PEF tau (1 - e^(-t/tau)) in cL and F = PEF - V/tau.
    private static double volume(double t) {
        return pef() * tau() * (1 - Math.exp(-t / tau()));
    }

    private static double time(double volume) {
        return -tau() * Math.log(1 - volume / (pef() * tau()));
    }

    private static double endTime() {
        return tau() * Math.log(pef() / END_FLOW_CLS);
    }

    static byte[] frame(int type, int... words) {
        byte[] f = new byte[18];
        f[1] = (byte) type;
        for (int i = 0; i < words.length; i++) {
            f[5 + 2 * i] = (byte) (words[i] >> 8);
            f[6 + 2 * i] = (byte) words[i];
        }
        return f;
    }

    /**
     * One GATT connection: the device's side of the link, in front of the app's callback. Like a real link,
     * it confirms reads and writes later (on the main looper), not from inside the call.
     */
    private static final class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final ShadowBluetoothGatt shadow;
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic data;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean notifying;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            shadow = shadowOf(gatt);
            app = shadow.getGattCallback();
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            data = new BluetoothGattCharacteristic(DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            data.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(data);
            service.addCharacteristic(new BluetoothGattCharacteristic(COMMAND,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            readable(service, VOLUME_STEP, new byte[]{VOLUME_STEP_ML});
            readable(service, SOFTWARE_VERSION, "3.0".getBytes(StandardCharsets.US_ASCII));
            readable(service, BLUETOOTH_VERSION, "1.2".getBytes(StandardCharsets.US_ASCII));
            BluetoothGattService battery = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            readable(battery, BATTERY_LEVEL, new byte[]{85});
            shadow.addDiscoverableService(service);
            shadow.addDiscoverableService(battery);
            shadow.allowCharacteristicNotification(data);
            shadow.setGattCallback(this);
            handler.postDelayed(() -> shadow.notifyConnection(gatt.getDevice().getAddress()), 50);
        }

        private static void readable(BluetoothGattService service, UUID uuid, byte[] value) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            c.setValue(value);
            service.addCharacteristic(c);
        }

        private void send(long atMs, byte[] frame) {
            int sum = 0;
            for (int i = 0; i < 17; i++) sum += frame[i] & 0xFF;
            frame[17] = (byte) sum;
            handler.postDelayed(() -> {
                if (shadow.isConnected() && notifying) {
                    data.setValue(frame);
                    app.onCharacteristicChanged(gatt, data, frame);
                }
            }, atMs);
        }

        private void blow(boolean fvcTest) {
            handler.removeCallbacksAndMessages(null);
            long from = 100;
            for (int b = 0; b < (fvcTest ? 1 : BLOWS); b++) {
                from = blow(from, fvcTest) + PAUSE_MS;
            }
        }

        /** One blow starting at from (ms); returns when its results are sent. */
        private long blow(long from, boolean fvcTest) {
            send(from, frame(5));
            int[] r = results();
            int[] flows = new int[6];
            int n = 0;
            int seq = 0;
            long at = from;
            // sample k is taken when k volume steps (k * step / 10 cL) have been expired
            for (int k = 1; k * VOLUME_STEP_ML / 10.0 <= r[2]; k++) {
                double v = k * VOLUME_STEP_ML / 10.0;
                flows[n++] = (int) Math.round(r[0] - v / tau());
                at = from + Math.round(time(v) * 1000);
                if (n == 6) {
                    send(at, flowFrame(seq++, flows, n));
                    n = 0;
                }
            }
            if (n > 0) send(at, flowFrame(seq, flows, n));
            byte[] end = frame(9);
            end[2] = (byte) 0xFF;
            end[3] = (byte) 0xFF;
            send(at + 50, end);
            // PEF/FEV1: the flow peaks at once, so the back-extrapolated volume and time to PEF are 0.
            send(at + 100, fvcTest ? frame(0xD1, 0, r[0], r[1], r[2], r[3], r[4]) : frame(0xD2, 0, r[0], r[1], 0, 0));
            return at + 100;
        }

        private static byte[] flowFrame(int seq, int[] flows, int n) {
            byte[] f = frame(9, Arrays.copyOf(flows, n));
            f[2] = (byte) (seq >> 8);
            f[3] = (byte) seq;
            f[4] = (byte) (2 * n);
            return f;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) handler.removeCallbacksAndMessages(null);
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            handler.post(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(() -> app.onCharacteristicRead(g, c, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte code = c.getValue()[0];
            if (code == 0x0A || code == 0x09 || code == 0x0B) {
                blow(code == 0x0A);
            } else if (code == 0x1B) {
                handler.removeCallbacksAndMessages(null);
                send(20, frame(27));
            }
            handler.post(() -> app.onCharacteristicWrite(g, c, status));
        }
    }
}
