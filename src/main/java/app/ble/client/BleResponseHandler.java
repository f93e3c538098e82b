/*
 * Decodes frames from the device's indicate and notify characteristics into MegaBleCallback
 * events, and drives a setup sequence and big data transfers. handleIndicate switches on byte 0
 * (the command) and byte 2 (the status) of each reply. handleNotify switches on byte 0 and treats
 * any unknown first byte as a numbered chunk of the current big data transfer. Replies to bind,
 * set-user-info and set-time call advanceStage, which steps a counter through creating the loop
 * task manager, readDeviceInfo, setTime, onSetUserInfo and onIdle. An OK reply to a sync request
 * creates the BigDataTransfer that both handlers then feed.
 */
package app.ble.client;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import io.mega.megablelib.LoopTaskManager;
import io.mega.megablelib.MLog;
import io.mega.megablelib.MegaBleCallback;
import io.mega.megablelib.MegaBleConfig;
import io.mega.megablelib.MegaBleConst;
import io.mega.megablelib.model.bean.MegaBleHeartBeat;
import io.mega.megablelib.model.bean.MegaV2LiveSpoLive;
import io.mega.megablelib.model.bean.MegaV2LiveSpoMonitor;
import io.mega.megablelib.model.bean.MegaV2LiveSport;
import io.mega.megablelib.model.bean.MegaV2Mode;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;

public class BleResponseHandler {
    private static final String TAG = "BleResponseHandler";

    /**
     * Used to send the setup stage's commands and the big data session's outgoing chunks.
     */
    public BleCommandSender commander;
    public MegaBleCallback callback;
    /**
     * Non-null only between an OK sync reply and a later failed one. While it is null, chunk
     * frames are dropped.
     */
    public BigDataTransfer bigDataSession;
    public LoopTaskManager taskManager;
    /**
     * Starts at 0 and is changed only by advanceStage. Values above 5 trigger nothing.
     */
    public int stage = 0;

    public BleResponseHandler(BleCommandSender commander, MegaBleCallback callback) {
        this.commander = commander;
        this.callback = callback;
    }

    /**
     * Bytes are widened to 0..255 before any test, so command codes above 0x7F compare as positive
     * ints.
     */
    public void handleIndicate(BluetoothGattCharacteristic characteristic) {
        byte[] respond = characteristic.getValue();
        MLog.d(TAG, new StringBuilder("onIndicate <- ").append(ByteUtils.toHexString(respond)).toString());
        int[] unsignedBytes = ByteUtils.toUnsignedInts(respond);
        // A frame shorter than 3 bytes has no status byte and is ignored.
        if (unsignedBytes.length < 3) {
            return;
        }
        int cmd = unsignedBytes[0];
        int status = unsignedBytes[2];
        switch (cmd) {
            case 0x70:
                if (unsignedBytes.length < 11) {
                    break;
                }
                // Each group of four bytes is printed in reverse. For example, bytes 3..6 = 01 02
                // 03 04 become "04030201", followed by bytes 10..7.
                String version = String.format("%02X%02X%02X%02X%02X%02X%02X%02X",
                        unsignedBytes[6], unsignedBytes[5], unsignedBytes[4], unsignedBytes[3],
                        unsignedBytes[10], unsignedBytes[9], unsignedBytes[8], unsignedBytes[7]);
                break;
            // These commands only report their status byte, through onOperationStatus.
            case 0x74:
            case MegaBleConfig.CMD_TEST_COPY_IMAGE:
            case 0xa0:
            case MegaBleConfig.CMD_FINDME:
            case MegaBleConfig.CMD_V2_MODE_ECG_BP:
            case MegaBleConfig.CMD_V2_MODE_SPORT:
            case MegaBleConfig.CMD_V2_MODE_DAILY:
            case MegaBleConfig.CMD_V2_MODE_LIVE_SPO:
            case MegaBleConfig.CMD_V2_PERIOD_MONITOR:
            case MegaBleConfig.CMD_LIVECTRL:
            case MegaBleConfig.CMD_TEST_FAST_OLD:
                callback.onOperationStatus(cmd, status);
                break;
            case MegaBleConfig.CMD_FAKEBIND:
                // Sub-commands are read only when the status is OK.
                if (status == MegaBleConst.STATUS_OK && unsignedBytes.length > 3) {
                    int subCmd = unsignedBytes[3];
                    switch (subCmd) {
                        // Example: bytes 4..9 = 0A 00 FF 01 02 03 produce the token
                        // "10,0,255,1,2,3". A short frame gives no token and no stage step.
                        case 0: {
                            if (unsignedBytes.length < 10) {
                                break;
                            }
                            int[] array = {unsignedBytes[4], unsignedBytes[5], unsignedBytes[6], unsignedBytes[7],
                                    unsignedBytes[8], unsignedBytes[9]};
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0, len = array.length; i < len; i++) {
                                sb.append(array[i]);
                                if (i < len - 1) {
                                    sb.append(",");
                                }
                            }
                            String tokenString = sb.toString();
                            callback.onTokenReceived(tokenString);
                            advanceStage();
                            break;
                        }
                        // The bind was accepted without a new token, so setup moves on directly.
                        case 1:
                            advanceStage();
                            break;
                        case 2:
                            callback.onKnockDevice();
                            break;
                        case 3:
                            // Reported as a low-power status against the bind command, not as a
                            // bind event.
                            callback.onOperationStatus(cmd, MegaBleConst.STATUS_LOWPOWER);
                            break;
                        case 4:
                            callback.onEnsureBindWhenTokenNotMatch();
                            break;
                    }
                }
                break;
            case MegaBleConfig.CMD_NOTIBATT:
                // Bytes 3 and 4 are passed on as unsigned values.
                if (status == MegaBleConst.STATUS_OK && unsignedBytes.length > 4) {
                    callback.onBatteryChanged(unsignedBytes[3], unsignedBytes[4]);
                }
                break;
            case MegaBleConfig.CMD_HEARTBEAT:
                // A heartbeat needs the six payload bytes 3..8.
                if (unsignedBytes.length < 9) {
                    break;
                }
                callback.onHeartBeatReceived(new MegaBleHeartBeat(unsignedBytes[3], unsignedBytes[4],
                        unsignedBytes[5], unsignedBytes[6], unsignedBytes[7], unsignedBytes[8]));
                break;
            case MegaBleConfig.CMD_V2_MODE_SPO_MONITOR: {
                callback.onOperationStatus(cmd, status);
                int subCommand = unsignedBytes[1];
                break;
            }
            // Advances whatever the status.
            case MegaBleConfig.CMD_SETUSERINFO:
                advanceStage();
                break;
            case MegaBleConfig.CMD_SETTIME:
                // 设置时间回复
                if (status == MegaBleConst.STATUS_OK && unsignedBytes.length > 6) {
                    // The bytes are joined big-endian, so 00 00 0E 10 gives 3600. The date is
                    // formatted in the default time zone for the log only.
                    int timestamp = unsignedBytes[3] << 24 | unsignedBytes[4] << 16 | unsignedBytes[5] << 8 | unsignedBytes[6];
                    String formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(((long) timestamp) * 1000L));
                    MLog.d(TAG, "setTime respond time: " + formatDate);
                }
                // Runs even when the status is not OK or the frame is short, so setup never stalls
                // on this reply.
                advanceStage();
                break;
            case MegaBleConfig.CMD_V2_GET_MODE:
                if (status == MegaBleConst.STATUS_OK && unsignedBytes.length > 3) {
                    int actionType = unsignedBytes[3];
                    int actionUnit = 0;
                    // Only monitor and sport modes carry a duration. Other modes report 0, and a
                    // short monitor or sport frame reports nothing.
                    if (actionType == MegaBleConst.MODE_MONITOR || actionType == MegaBleConst.MODE_SPORT) {
                        if (unsignedBytes.length < 8) {
                            break;
                        }
                        actionUnit = unsignedBytes[4] << 24 | unsignedBytes[5] << 16 | unsignedBytes[6] << 8 | unsignedBytes[7];
                    }
                    callback.onV2ModeReceived(new MegaV2Mode(actionType, actionUnit));
                }
                break;
            case MegaBleConfig.CMD_V2_GET_BOOTUP_TIME:
                if (status == MegaBleConst.STATUS_OK && unsignedBytes.length > 6) {
                    int ver = unsignedBytes[3] << 24 | unsignedBytes[4] << 16 | unsignedBytes[5] << 8 | unsignedBytes[6];
                    MLog.d(TAG, "device bootup time: " + ver);
                }
                break;
            case MegaBleConfig.CMD_V2_GET_PERIOD_SETTING:
                callback.onOperationStatus(cmd, status);
                if (status == MegaBleConst.STATUS_OK && respond.length > 12) {
                    byte[] tailBytes = {respond[9], respond[10], respond[11], respond[12]};
                }
                break;
            // The status is forwarded first. Then the sync reply decides whether a transfer
            // session exists.
            case MegaBleConfig.CMD_SYNCDATA:
                callback.onOperationStatus(cmd, status);
                if (status == MegaBleConst.STATUS_OK) {
                    MLog.d(TAG, "Trans permission [yes]...");
                    // Each OK reply builds a new session, which replaces any earlier one and any
                    // chunks it held.
                    bigDataSession = new BigDataTransfer(new BigDataTransfer.ChunkSender() {
                        @Override
                        public void send(byte[] chunk) {
                            commander.sendReportPack(chunk);
                        }
                    }, callback);
                    // The session starts from this reply frame.
                    bigDataSession.start(unsignedBytes);
                } else {
                    // Clearing the session makes later chunk frames on both paths drop out.
                    bigDataSession = null;
                    if (status == MegaBleConst.STATUS_NO_DATA && unsignedBytes.length > 5) {
                        MLog.d(TAG, "Trans permission [no], no data.");
                        // Byte 5 names the data type that was refused: 0 or 0xF1 for daily, 0xEF
                        // for monitor. Any other value is only logged.
                        if (unsignedBytes[5] == 0 || unsignedBytes[5] == 0xf1) {
                            MLog.d(TAG, "No daily data.");
                            callback.onSyncNoDataOfDaily();
                        } else if (unsignedBytes[5] == 0xef) {
                            MLog.d(TAG, "No monitor data.");
                            callback.onSyncNoDataOfMonitor();
                        }
                    }
                }
                break;
            case 0xef:
            case 0xf1:
                // Transfer frames that arrive with no session are dropped.
                if (bigDataSession == null) {
                    return;
                }
                bigDataSession.handleData(unsignedBytes);
                break;
        }
    }

    /**
     * Unlike handleIndicate, this reads signed bytes and masks them where needed, and an empty
     * frame is ignored.
     */
    public void handleNotify(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        if (data == null || data.length == 0) {
            return;
        }
        int cmd = data[0] & 0xFF;
        switch (cmd) {
            case MegaBleConfig.CMD_NOTISTEP:
                // Example: bytes 3..4 = 01 2C give 300 steps, which is only logged.
                if (data.length > 4) {
                    MLog.d(TAG, new StringBuilder("notify comes [steps]: ")
                            .append(((data[3] & 0xFF) << 8) | (data[4] & 0xFF)).toString());
                }
                break;
            case MegaBleConfig.CMD_LIVECTRL:
                MLog.d(TAG, new StringBuilder("notify comes [live]: ").append(ByteUtils.toHexString(data)).toString());
                if (callback == null) {
                    return;
                }
                int[] ints = ByteUtils.toUnsignedInts(data);
                if (ints.length < 3) {
                    return;
                }
                // Byte 2 selects the live reading type.
                int liveType = ints[2];
                switch (liveType) {
                    case MegaBleConst.MODE_MONITOR:
                        if (ints.length < 10) {
                            break;
                        }
                        // Bytes 3..5 are single readings, and bytes 6..9 form a big-endian
                        // duration. A frame shorter than 10 bytes is ignored.
                        callback.onV2LiveSpoMonitor(new MegaV2LiveSpoMonitor(ints[3], ints[4], ints[5],
                                ints[6] << 24 | ints[7] << 16 | ints[8] << 8 | ints[9]));
                        break;
                    case MegaBleConst.MODE_SPORT:
                        if (ints.length < 9) {
                            break;
                        }
                        // Uses the same layout as monitor with one reading fewer, so the duration
                        // sits in bytes 5..8.
                        callback.onV2LiveSport(new MegaV2LiveSport(ints[3], ints[4],
                                ints[5] << 24 | ints[6] << 16 | ints[7] << 8 | ints[8]));
                        break;
                    case MegaBleConst.MODE_LIVE:
                        if (ints.length < 6) {
                            break;
                        }
                        callback.onV2LiveSpoLive(new MegaV2LiveSpoLive(ints[3], ints[4], ints[5]));
                        break;
                }
                break;
            case MegaBleConfig.CMD_NOTIBATT:
                if (data.length > 4) {
                    callback.onBatteryChanged(data[3], data[4]);
                }
                break;
            default:
                // any other first byte is a sequence number of a big data chunk
                if (bigDataSession == null) {
                    return;
                }
                // Chunks arriving before the session has allocated its mask are dropped with a
                // warning.
                if (bigDataSession.receivedMask == null) {
                    if (MLog.level <= 4) {
                        Log.w(TAG + "MLog", "Big data receive warning: Notify comes ahead of indicate, app_report_pack_misspart has not been initiated");
                    }
                    return;
                }
                int seq = data[0] & 0xFF;
                // One mask bit per sequence number. For example, seq 13 sets bit 5 of byte 1
                // (0x20). With a 2-byte mask, seq 16 indexes byte 2 and is dropped.
                if (seq / 8 >= bigDataSession.receivedMask.length) {
                    return;
                }
                // A repeated sequence number keeps its first payload. The stored chunk omits the
                // sequence byte.
                if (!bigDataSession.chunks.containsKey(seq)) {
                    bigDataSession.chunks.put(seq, Arrays.copyOfRange(data, 1, data.length));
                    bigDataSession.receivedMask[seq / 8] |= 1 << (seq % 8);
                }
                break;
        }
    }

    /**
     * Shuts down the executor and drops the manager, so a later stage 1 starts with a fresh one.
     */
    public void stopLoopTasks() {
        LoopTaskManager taskManager = this.taskManager;
        if (taskManager != null) {
            ScheduledExecutorService executor = taskManager.executor;
            if (executor != null && !executor.isShutdown()) {
                taskManager.executor.shutdown();
                taskManager.executor = null;
            }
            this.taskManager = null;
        }
    }

    /**
     * Each call moves one step. Stage 1 creates the loop task manager, whose tasks queue RSSI
     * reads and heartbeats through the sender, and then recurses at once into stage 2. A single
     * bind reply therefore both creates the manager and queues readDeviceInfo.
     */
    public final void advanceStage() {
        stage++;
        switch (stage) {
            case 1: {
                taskManager = new LoopTaskManager(new LoopTaskManager.ILoopTask() {

                    @Override
                    public void readRssi() {
                        commander.readRssi();
                    }

                    @Override
                    public void sendHeartBeat() {
                        commander.sendHeartBeat();
                    }
                });
                advanceStage();
                break;
            }
            case 2:
                commander.readDeviceInfo();
                break;
            case 3:
                commander.setTime();
                break;
            case 4:
                callback.onSetUserInfo();
                break;
            case 5:
                callback.onIdle();
                break;
        }
    }
}
