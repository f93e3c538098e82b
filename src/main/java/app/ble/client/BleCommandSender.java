/*
 * Builds device command frames with CmdMaker and puts them on one FIFO queue, together with
 * characteristic reads, RSSI reads and notification setup requests. The GATT connection drains
 * that queue one request at a time. Each frame builder fills payload bytes and ends in sendBytes,
 * which queues an acknowledged write. processNextCommand sends the head of the queue and sets
 * busy, and the owner must call onCommandComplete from the GATT callback of that request so that
 * the next one goes out. The gatt handle and the characteristic fields are shared state, and every
 * request that uses them must find them set before it is dequeued.
 */
package app.ble.client;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import io.mega.megablelib.CmdMaker;
import io.mega.megablelib.MLog;
import io.mega.megablelib.MegaBleConfig;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Only one request is ever outstanding, because the GATT stack accepts one pending operation per
 * connection and the queue waits for its completion.
 */
public class BleCommandSender {
    /**
     * Kept in insertion order, so the device sees commands in the order callers issued them. Every
     * add, and every test of busy beside it, runs under this object's lock.
     */
    public ConcurrentLinkedQueue<QueuedCommand> commandQueue = new ConcurrentLinkedQueue<>();
    /**
     * True from the moment a command is polled until onCommandComplete runs. While it is true, new
     * commands are only appended.
     */
    public boolean busy;
    public BluetoothGatt gatt;
    /**
     * writeCharacteristic carries every sendBytes frame. readCharacteristic serves device info
     * reads. The others are targets of the notification on/off types. controlCharacteristic is not
     * set by the constructor, so it stays null until assigned.
     */
    public BluetoothGattCharacteristic notifyCharacteristic, indicateCharacteristic,
            readCharacteristic, writeCharacteristic, writeNoResponseCharacteristic,
            liveCharacteristic, controlCharacteristic;

    /**
     * Only stores the handles and sends nothing. Commands that need controlCharacteristic are
     * completed without sending while that field is null.
     */
    public BleCommandSender(BluetoothGatt gatt,
                            BluetoothGattCharacteristic notifyCharacteristic,
                            BluetoothGattCharacteristic indicateCharacteristic,
                            BluetoothGattCharacteristic readCharacteristic,
                            BluetoothGattCharacteristic writeCharacteristic,
                            BluetoothGattCharacteristic writeNoResponseCharacteristic,
                            BluetoothGattCharacteristic liveCharacteristic) {
        this.gatt = gatt;
        this.notifyCharacteristic = notifyCharacteristic;
        this.indicateCharacteristic = indicateCharacteristic;
        this.readCharacteristic = readCharacteristic;
        this.writeCharacteristic = writeCharacteristic;
        this.writeNoResponseCharacteristic = writeNoResponseCharacteristic;
        this.liveCharacteristic = liveCharacteristic;
    }

    /**
     * Must run once for each request that actually went out. It also runs from processNextCommand
     * for a request that did not go out. Because the lock is reentrant, the nested call is
     * allowed.
     */
    public synchronized void onCommandComplete() {
        busy = false;
        processNextCommand();
    }

    /**
     * The device's reply comes back on the indicate path as a CMD_FAKEBIND frame. There,
     * sub-command 0 delivers a token and advances the setup stage, and sub-command 1 only advances
     * it.
     */
    public void bindWithToken(String userId, String token) {
        // 0xB0 is the bind command whose reply the handler reads.
        byte[] value = CmdMaker.buildCommand((byte) MegaBleConfig.CMD_FAKEBIND);
        // The user id hex must decode to at least 12 bytes, which fill bytes 3..14. The 5-byte key
        // fills bytes 15..19, so the frame must be at least 20 bytes.
        System.arraycopy(ByteUtils.hexToBytes(userId), 0, value, 3, 12);
        // This differs from bindWithoutToken only in the key: from the token, not the mac.
        byte[] macKey = MacKeyDeriver.deriveKeyFromCsv(token);
        System.arraycopy(macKey, 0, value, 15, 5);
        MLog.d("MegaCmdApiManager", "[cmd] bindWithToken -> " + ByteUtils.toHexString(value));
        sendBytes(value);
    }

    /**
     * Builds the same frame layout as bindWithToken, with user id in bytes 3..14 and a 5-byte key
     * in bytes 15..19.
     */
    public void bindWithoutToken(String userId, String mac) {
        byte[] value = CmdMaker.buildCommand((byte) MegaBleConfig.CMD_FAKEBIND);
        System.arraycopy(ByteUtils.hexToBytes(userId), 0, value, 3, 12);
        byte[] macKey = MacKeyDeriver.deriveKeyFromMac(mac);
        System.arraycopy(macKey, 0, value, 15, 5);
        MLog.d("MegaCmdApiManager", "[cmd] bindWithoutToken -> " + ByteUtils.toHexString(value));
        sendBytes(value);
    }

    /**
     * 设置连续血氧测量
     *
     * @param enable 是否启动
     * @param second 测量时长
     */
    public void enableV2ModeSpoMonitor(boolean enable, int second) {
        // Only this builder also copies the command into byte 1.
        byte[] value = CmdMaker.buildCommand((byte) MegaBleConfig.CMD_V2_MODE_SPO_MONITOR);
        // Byte 1 is overwritten with the command code after the builder returns.
        value[1] = (byte) MegaBleConfig.CMD_V2_MODE_SPO_MONITOR;
        // The enable flag selects one of two fixed values for byte 3. Bytes 4..7 then carry the
        // duration big-endian.
        value[3] = (byte) (enable ? 0x53 : 0x00);
        // Example: second = 0x12345678 gives bytes 4..7 = 12 34 56 78, and second = 3600
        // (0x00000E10) gives 00 00 0E 10.
        value[4] = (byte) ((second & 0xFF000000) >> 24);
        value[5] = (byte) ((second & 0x00FF0000) >> 16);
        value[6] = (byte) ((second & 0x0000FF00) >> 8);
        value[7] = (byte) (second & 0x000000FF);
        MLog.d("MegaCmdApiManager", new StringBuilder("[cmd] enableV2ModeSpoMonitor -> ").append(ByteUtils.toHexString(value)).toString());
        sendBytes(value);
    }

    /**
     * 设置运动模式
     *
     * @param enable 是否启动
     * @param second 测量时长
     */
    public void enableV2ModeSport(boolean enable, int second) {
        byte[] value = CmdMaker.buildCommand((byte) MegaBleConfig.CMD_V2_MODE_SPORT);
        // Uses the same layout as enableV2ModeSpoMonitor, but byte 1 is left as CmdMaker built it.
        // The device's status reply is passed on by handleIndicate through onOperationStatus.
        value[3] = (byte) (enable ? 0x53 : 0x00);
        value[4] = (byte) ((second & 0xFF000000) >> 24);
        value[5] = (byte) ((second & 0x00FF0000) >> 16);
        value[6] = (byte) ((second & 0x0000FF00) >> 8);
        value[7] = (byte) (second & 0x000000FF);
        MLog.d("MegaCmdApiManager", new StringBuilder("[cmd] enableV2ModeSport -> ").append(ByteUtils.toHexString(value)).toString());
        sendBytes(value);
    }

    /**
     * 读取设备信息
     */
    public synchronized void readDeviceInfo() {
        MLog.d("MegaCmdApiManager", "[cmd] read device info -> []");
        QueuedCommand command = new QueuedCommand(null, QueuedCommand.TYPE_READ_DEVICE_INFO, false);
        commandQueue.add(command);
        if (!busy) {
            processNextCommand();
        }
    }

    /**
     * 读取信號強度
     */
    public synchronized void readRssi() {
        MLog.d("MegaCmdApiManager", "[cmd] read rssi -> []");
        QueuedCommand command = new QueuedCommand(null, QueuedCommand.TYPE_READ_RSSI, false);
        commandQueue.add(command);
        if (!busy) {
            processNextCommand();
        }
    }

    /**
     * 发送心跳包
     */
    public void sendHeartBeat() {
        // Sets only payload byte 3. The reply is decoded by handleIndicate into a MegaBleHeartBeat
        // from bytes 3..8.
        byte[] value = CmdMaker.buildCommand((byte) MegaBleConfig.CMD_HEARTBEAT);
        value[3] = 0x01;
        MLog.d("MegaCmdApiManager", new StringBuilder("[cmd] sendHeartBeat -> ").append(ByteUtils.toHexString(value)).toString());
        sendBytes(value);
    }

    public void setTime() {
        // Takes Unix seconds from the wall clock and sends only the low 32 bits, big-endian, in
        // bytes 3..6. The device echoes a time that handleIndicate logs before it advances the
        // setup stage.
        long second = System.currentTimeMillis() / 1000;
        byte[] value = CmdMaker.buildCommand((byte) MegaBleConfig.CMD_SETTIME);
        value[3] = (byte) ((second & 0xFF000000) >> 24);
        value[4] = (byte) ((second & 0x00FF0000) >> 16);
        value[5] = (byte) ((second & 0x0000FF00) >> 8);
        value[6] = (byte) (second & 0x000000FF);
        MLog.d("MegaCmdApiManager", new StringBuilder("[cmd] setTime -> ").append(ByteUtils.toHexString(value)).toString());
        sendBytes(value);
    }

    public void syncDailyData() {
        // 0xEB is the transfer request. 0xF1 in byte 3 selects daily data, and the
        // handler feeds 0xf1 frames to the session.
        byte[] value = CmdMaker.buildCommand((byte) MegaBleConfig.CMD_SYNCDATA);
        // -15 as a byte is 0xF1.
        value[3] = -15;
        MLog.d("MegaCmdApiManager", new StringBuilder("[cmd] syncDailyData -> ").append(ByteUtils.toHexString(value)).toString());
        sendBytes(value);
    }

    public void syncMonitorData() {
        byte[] value = CmdMaker.buildCommand((byte) MegaBleConfig.CMD_SYNCDATA);
        // -17 as a byte is 0xEF. This selects monitor data, and a no-data reply whose byte 5 is
        // 0xEF triggers onSyncNoDataOfMonitor.
        value[3] = -17;
        MLog.d("MegaCmdApiManager", new StringBuilder("[cmd] syncMonitorData -> ").append(ByteUtils.toHexString(value)).toString());
        sendBytes(value);
    }

    /**
     * 设置日常测量
     *
     * @param enable 是否启动
     * @param second 测量时长
     */
    public void enableV2ModeDaily(boolean enable, int second) {
        // Uses the same enable and duration layout as the other V2 mode builders.
        byte[] value = CmdMaker.buildCommand((byte) MegaBleConfig.CMD_V2_MODE_DAILY);
        value[3] = (byte) (enable ? 0x53 : 0x00);
        value[4] = (byte) ((second & 0xFF000000) >> 24);
        value[5] = (byte) ((second & 0x00FF0000) >> 16);
        value[6] = (byte) ((second & 0x0000FF00) >> 8);
        value[7] = (byte) (second & 0x000000FF);
        MLog.d("MegaCmdApiManager", new StringBuilder("[cmd] enableV2ModeDaily -> ").append(ByteUtils.toHexString(value)).toString());
        sendBytes(value);
    }

    /**
     * 设置实时血氧测量
     *
     * @param enable 是否启动
     * @param second 测量时长
     */
    public void enableV2ModeLiveSpo(boolean enable, int second) {
        // Uses the same enable and duration layout as the other V2 mode builders. Once the mode is
        // running, live readings arrive as CMD_LIVECTRL notifications.
        byte[] value = CmdMaker.buildCommand((byte) MegaBleConfig.CMD_V2_MODE_LIVE_SPO);
        value[3] = (byte) (enable ? 0x53 : 0x00);
        value[4] = (byte) ((second & 0xFF000000) >> 24);
        value[5] = (byte) ((second & 0x00FF0000) >> 16);
        value[6] = (byte) ((second & 0x0000FF00) >> 8);
        value[7] = (byte) (second & 0x000000FF);
        MLog.d("MegaCmdApiManager", new StringBuilder("[cmd] enableV2ModeLiveSpo -> ").append(ByteUtils.toHexString(value)).toString());
        sendBytes(value);
    }

    public void getV2Battery() {
        // Sends a frame with no payload. handleIndicate reports the reply's bytes 3 and 4 through
        // onBatteryChanged.
        byte[] value = CmdMaker.buildCommand((byte) MegaBleConfig.CMD_NOTIBATT);
        MLog.d("MegaCmdApiManager", new StringBuilder("[cmd] getV2Batt -> ").append(ByteUtils.toHexString(value)).toString());
        sendBytes(value);
    }

    /**
     * 获取状态
     */
    public void getV2Mode() {
        // handleIndicate turns the reply into a MegaV2Mode. The duration from bytes 4..7 is filled
        // in only for monitor and sport modes.
        byte[] value = CmdMaker.buildCommand((byte) MegaBleConfig.CMD_V2_GET_MODE);
        MLog.d("MegaCmdApiManager", new StringBuilder("[cmd] getV2Mode -> ").append(ByteUtils.toHexString(value)).toString());
        sendBytes(value);
    }

    /**
     * Builds the 20-byte frame by hand instead of through CmdMaker. It sets byte 0 to the bind
     * command, byte 1 to zero, byte 2 to the client status and byte 3 to the answer, and leaves
     * the rest zero. It answers onEnsureBindWhenTokenNotMatch.
     */
    public void ensureBind(boolean ensure) {
        byte yn = (byte) (ensure ? 0x59 : 0x4e);
        byte[] value = new byte[20];
        value[0] = (byte) MegaBleConfig.CMD_FAKEBIND;
        value[1] = 0x00;
        value[2] = CmdMaker.statusClient;
        value[3] = yn;
        MLog.d("MegaCmdApiManager", new StringBuilder("[cmd] ensureBind -> ").append(ByteUtils.toHexString(value)).toString());
        sendBytes(value);
    }

    /**
     * 寻找设备
     */
    public void findMe() {
        // Sends a frame with no payload. The device's status reply goes out through
        // onOperationStatus.
        byte[] value = CmdMaker.buildCommand((byte) MegaBleConfig.CMD_FINDME);
        MLog.d("MegaCmdApiManager", new StringBuilder("[cmd] findMe -> ").append(ByteUtils.toHexString(value)).toString());
        sendBytes(value);
    }

    /**
     * Queues a command with no data. It suits the notification and indication types, where enable
     * chooses on or off.
     */
    public final synchronized void enqueueCommand(int type, boolean enable) {
        QueuedCommand command = new QueuedCommand(null, type, enable);
        commandQueue.add(command);
        if (!busy) {
            processNextCommand();
        }
    }

    /**
     * busy is set before dispatch, and only onCommandComplete clears it: the GATT callback of the
     * request sent, or the call at the end when nothing went out. The queue methods that test or
     * set busy are synchronized, as enqueuing threads and the GATT callback thread race here.
     */
    public final synchronized void processNextCommand() {
        if (busy) {
            return;
        }
        QueuedCommand command = commandQueue.poll();
        if (command == null) {
            return;
        }
        busy = true;
        // Set only when the stack took a request, whose GATT callback then calls onCommandComplete.
        boolean sent = false;
        BluetoothGattDescriptor descriptor = null;
        switch (command.type) {
            // Every sendBytes command takes this path as an acknowledged write
            // (WRITE_TYPE_DEFAULT). TYPE_WRITE_NO_RESPONSE writes without response.
            case QueuedCommand.TYPE_WRITECHARACTERISTIC:
                // Any data-carrying command sent through this case is written to
                // writeCharacteristic, whatever the frame.
                writeCharacteristic.setValue(command.data);
                writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                if (gatt != null) {
                    sent = gatt.writeCharacteristic(writeCharacteristic);
                }
                break;
            case QueuedCommand.TYPE_WRITE_NO_RESPONSE:
                writeNoResponseCharacteristic.setValue(command.data);
                writeNoResponseCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                if (gatt != null) {
                    sent = gatt.writeCharacteristic(writeNoResponseCharacteristic);
                }
                break;
            // This case has no null check on gatt, unlike the other cases.
            case QueuedCommand.TYPE_READ_DEVICE_INFO:
                sent = gatt.readCharacteristic(readCharacteristic);
                break;
            // Reads the link's signal strength. No characteristic is needed.
            case QueuedCommand.TYPE_READ_RSSI:
                if (gatt != null) {
                    sent = gatt.readRemoteRssi();
                }
                break;
            case QueuedCommand.TYPE_WRITE_DATA: // 发送控制指令
                // Without a control characteristic, nothing is sent, and the command is completed
                // below.
                if (controlCharacteristic == null) {
                    break;
                }
                controlCharacteristic.setValue(command.data);
                controlCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                if (gatt != null) {
                    sent = gatt.writeCharacteristic(controlCharacteristic);
                }
                break;
            case QueuedCommand.TYPE_NOTIFICATION_ON_OFF:
            case QueuedCommand.TYPE_INDICATION_ON_OFF:
            case QueuedCommand.TYPE_LIVE_NOTIFICATION_ON_OFF:
            case QueuedCommand.TYPE_CONTROL_NOTIFICATION_ON_OFF:
                // The four notification types differ only in the characteristic they target. The
                // enable flag picks whether the client configuration descriptor is written with an
                // on value or the disable value.
                boolean enable = command.enable;
                BluetoothGattCharacteristic characteristic = null;
                if (command.type == QueuedCommand.TYPE_NOTIFICATION_ON_OFF) {
                    characteristic = notifyCharacteristic;
                } else if (command.type == QueuedCommand.TYPE_INDICATION_ON_OFF) {
                    characteristic = indicateCharacteristic;
                } else if (command.type == QueuedCommand.TYPE_LIVE_NOTIFICATION_ON_OFF) {
                    characteristic = liveCharacteristic;
                } else if (command.type == QueuedCommand.TYPE_CONTROL_NOTIFICATION_ON_OFF) {
                    characteristic = controlCharacteristic;
                }
                if (enable) {
                    if (gatt == null || characteristic == null) {
                        break;
                    }
                    // This only changes local callback routing. The device starts sending only
                    // after the descriptor write below.
                    if (!gatt.setCharacteristicNotification(characteristic, true)) {
                        break;
                    }
                    descriptor = characteristic.getDescriptor(MegaBleConfig.clientConfigDescriptorUuid);
                    if (descriptor == null) {
                        break;
                    }
                    // Notify wins when a characteristic offers both. A characteristic with neither
                    // property gets no descriptor write and counts as not sent.
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    } else {
                        break;
                    }
                    sent = gatt.writeDescriptor(descriptor);
                } else {
                    if (gatt == null || characteristic == null) {
                        break;
                    }
                    if (!gatt.setCharacteristicNotification(characteristic, false)) {
                        break;
                    }
                    descriptor = characteristic.getDescriptor(MegaBleConfig.clientConfigDescriptorUuid);
                    if (descriptor == null) {
                        break;
                    }
                    // Disabling writes the same value whether the characteristic notifies or
                    // indicates.
                    descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    sent = gatt.writeDescriptor(descriptor);
                }
                break;
        }
        // A command the stack refused or could not be sent gets no GATT callback, so it is
        // completed here and the queue goes on.
        if (!sent) {
            onCommandComplete();
        }
    }

    public void toggleLiveData(boolean enabled) {
        // The flag is inverted: enabled puts 0x00 into bytes 1 and 3, and disabled puts 0x01. Live
        // readings then arrive as notifications handled by handleNotify.
        byte[] value = CmdMaker.buildCommand((byte) MegaBleConfig.CMD_LIVECTRL);
        value[1] = value[3] = (byte) (enabled ? 0x00 : 0x01);
        MLog.d("MegaCmdApiManager", "[cmd] toggleLiveData " + enabled + " -> " + ByteUtils.toHexString(value));
        sendBytes(value);
    }

    /**
     * Every frame builder ends here. The frame goes to writeCharacteristic as an acknowledged
     * write. If the queue is idle, it is sent at once; otherwise it waits behind earlier commands.
     */
    public final synchronized void sendBytes(byte[] value) {
        QueuedCommand command = new QueuedCommand(value, QueuedCommand.TYPE_WRITECHARACTERISTIC, false);
        commandQueue.add(command);
        if (!busy) {
            processNextCommand();
        }
    }

    /**
     * Copies the five caller bytes unchanged into bytes 3..7. Any reply to this command advances
     * the setup stage in handleIndicate.
     */
    public void setUserInfo(byte byte1, byte byte2, byte byte3, byte byte4, byte byte5) {
        byte[] value = CmdMaker.buildCommand((byte) MegaBleConfig.CMD_SETUSERINFO);
        value[3] = byte1;
        value[4] = byte2;
        value[5] = byte3;
        value[6] = byte4;
        value[7] = byte5;
        MLog.d("MegaCmdApiManager", new StringBuilder("[cmd] setUserInfo -> ").append(ByteUtils.toHexString(value)).toString());
        sendBytes(value);
    }

    /**
     * Used by the big data session to send its chunks. They share the command queue, so they are
     * ordered with any other pending command.
     */
    public void sendReportPack(byte[] value) {
        MLog.d("MegaCmdApiManager", new StringBuilder("[cmd] big data reportPack -> ").append(ByteUtils.toHexString(value)).toString());
        sendBytes(value);
    }

    /**
     * data is read only by the write types, and enable only by the notification types.
     */
    public class QueuedCommand {
        public byte[] data;
        public int type;
        public boolean enable;

        public static final int TYPE_WRITECHARACTERISTIC = 0;
        public static final int TYPE_WRITE_NO_RESPONSE = 1;
        public static final int TYPE_WRITE_DATA = 4;

        public static final int TYPE_READ_DEVICE_INFO = 2;
        public static final int TYPE_READ_RSSI = 3;

        /**
         * The notification types start at 10000, which keeps them apart from the small read and
         * write codes.
         */
        public static final int TYPE_NOTIFICATION_ON_OFF = 10000;
        public static final int TYPE_INDICATION_ON_OFF = TYPE_NOTIFICATION_ON_OFF + 1;
        public static final int TYPE_LIVE_NOTIFICATION_ON_OFF = TYPE_NOTIFICATION_ON_OFF + 2;
        public static final int TYPE_CONTROL_NOTIFICATION_ON_OFF = TYPE_NOTIFICATION_ON_OFF + 3;

        public QueuedCommand(byte[] data, int type, boolean enable) {
            this.data = data;
            this.type = type;
            this.enable = enable;
        }
    }
}
