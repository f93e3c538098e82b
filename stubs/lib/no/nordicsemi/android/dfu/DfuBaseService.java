// Stand-in for Nordic's Android DFU library DfuBaseService (the served 1.11.1 is AndroidX based
// and does not fit the support library); own code written from the app's callers. On a worker
// thread it runs the library's legacy DFU over BLE with the device at the given address (its DFU
// service 1530: control point 1531, which notifies, and packet 1532). From the firmware zip it takes
// the application's bin and dat files named by manifest.json, then writes
//   01 04 (start, application) and the sizes [softdevice, bootloader, application] (uint32 LE) to 1532;
//   02 00, the init packet (dat) to 1532, 02 01;  03, the image (bin) to 1532 in 20-byte packets;
//   04 (validate);  05 (activate and reset),
// waiting after each of the first four for the notification 10 <op> 01 (success), and after the
// last for the device to drop the link. Progress and the end go out in the log and as local
// broadcasts. The only caller disables notifications, so none are posted.
package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class DfuBaseService extends IntentService {
    private static final String TAG = "DfuBaseService";
    public static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_DEVICE_NAME = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME";
    public static final String EXTRA_KEEP_BOND = "no.nordicsemi.android.dfu.extra.EXTRA_KEEP_BOND";
    public static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
    public static final String EXTRA_DISABLE_NOTIFICATION = "no.nordicsemi.android.dfu.extra.EXTRA_DISABLE_NOTIFICATION";
    public static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
    public static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";
    /** Progress value broadcast when the update finished; a failure is broadcast as ERROR. */
    public static final int PROGRESS_COMPLETED = -6;
    public static final int ERROR = -7;
    private static final UUID DFU_SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    private static final UUID CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    private static final UUID PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PACKET_SIZE = 20;

    /** The link's state changes and finished operations ("connected", "services", "written", ...). */
    private final BlockingQueue<String> states = new LinkedBlockingQueue<>();
    private final BlockingQueue<byte[]> notifications = new LinkedBlockingQueue<>();
    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            states.add(newState == BluetoothProfile.STATE_CONNECTED ? "connected" : "disconnected");
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            states.add("services");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            states.add("written");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            states.add("written");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            notifications.add(characteristic.getValue().clone());
        }
    };
    private BluetoothGatt gatt;
    private String address;

    public DfuBaseService() {
        super(TAG);
    }

    protected abstract Class<? extends Activity> getNotificationTarget();

    @Override
    protected void onHandleIntent(Intent intent) {
        address = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        String path = intent.getStringExtra(EXTRA_FILE_PATH);
        Log.i(TAG, "DFU to " + intent.getStringExtra(EXTRA_DEVICE_NAME) + " " + address + " with " + path
                + ", keepBond=" + intent.getBooleanExtra(EXTRA_KEEP_BOND, false));
        try (ZipFile zip = new ZipFile(String.valueOf(path))) {
            JSONObject application = new JSONObject(new String(read(zip, "manifest.json"), StandardCharsets.UTF_8))
                    .getJSONObject("manifest").getJSONObject("application");
            byte[] init = read(zip, application.getString("dat_file"));
            byte[] image = read(zip, application.getString("bin_file"));
            gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).connectGatt(this, false, callback);
            await("connected");
            gatt.discoverServices();
            await("services");
            BluetoothGattService dfu = gatt.getService(DFU_SERVICE);
            if (dfu == null) {
                throw new IOException("no DFU service on " + address);
            }
            BluetoothGattCharacteristic control = dfu.getCharacteristic(CONTROL_POINT);
            BluetoothGattCharacteristic packet = dfu.getCharacteristic(PACKET);
            packet.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            gatt.setCharacteristicNotification(control, true);
            BluetoothGattDescriptor cccd = control.getDescriptor(CCCD);
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(cccd);
            await("written");
            write(control, 0x01, 0x04);
            write(packet, ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(0).putInt(image.length).array());
            response(0x01);
            write(control, 0x02, 0x00);
            send(packet, init, false);
            write(control, 0x02, 0x01);
            response(0x02);
            write(control, 0x03);
            send(packet, image, true);
            response(0x03);
            write(control, 0x04);
            response(0x04);
            write(control, 0x05);
            await("disconnected");
            Log.i(TAG, "DFU completed, " + image.length + " bytes sent");
            report(PROGRESS_COMPLETED);
        } catch (Exception e) {
            Log.e(TAG, "DFU failed with " + path, e);
            report(ERROR);
        } finally {
            if (gatt != null) {
                gatt.close();
            }
        }
    }

    private static byte[] read(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            throw new IOException("no " + name + " in the firmware zip");
        }
        try (InputStream in = zip.getInputStream(entry)) {
            return in.readAllBytes();
        }
    }

    private void write(BluetoothGattCharacteristic characteristic, int... op) throws Exception {
        byte[] value = new byte[op.length];
        for (int i = 0; i < op.length; i++) {
            value[i] = (byte) op[i];
        }
        write(characteristic, value);
    }

    private void write(BluetoothGattCharacteristic characteristic, byte[] value) throws Exception {
        characteristic.setValue(value);
        if (!gatt.writeCharacteristic(characteristic)) {
            throw new IOException("write to " + characteristic.getUuid() + " refused");
        }
        await("written");
    }

    /** The data to the packet characteristic in 20-byte packets, with the progress in percent if asked. */
    private void send(BluetoothGattCharacteristic packet, byte[] data, boolean progress) throws Exception {
        int last = -1;
        for (int sent = 0; sent < data.length; ) {
            int n = Math.min(PACKET_SIZE, data.length - sent);
            write(packet, Arrays.copyOfRange(data, sent, sent + n));
            sent += n;
            if (progress && sent * 100 / data.length != last) {
                last = sent * 100 / data.length;
                report(last);
            }
        }
    }

    private void await(String state) throws Exception {
        String got = states.poll(30, TimeUnit.SECONDS);
        if (!state.equals(got)) {
            throw new IOException("waiting for " + state + ", got " + got);
        }
    }

    /** The device's answer to op: 10 op status, status 1 being success. */
    private void response(int op) throws Exception {
        byte[] r = notifications.poll(30, TimeUnit.SECONDS);
        if (r == null || r.length < 3 || r[0] != 0x10 || r[1] != op || r[2] != 1) {
            throw new IOException("op " + op + " answered " + (r == null ? "nothing" : Arrays.toString(r)));
        }
    }

    private void report(int progress) {
        Intent broadcast = new Intent(BROADCAST_PROGRESS);
        broadcast.putExtra(EXTRA_DATA, progress);
        broadcast.putExtra(EXTRA_DEVICE_ADDRESS, address);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
