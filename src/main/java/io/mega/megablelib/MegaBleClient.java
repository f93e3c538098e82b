/*
 * Drives one BLE ring link. connect opens a GATT connection whose events go to a GattCallback
 * bound to this client, dispatchCharacteristic passes incoming values to dataHandler by UUID, and
 * the bind, mode, sync and settings methods forward to v2Manager. Neither dataHandler nor
 * v2Manager is assigned here, so both must be set before those calls. startDfu switches the ring
 * to DFU mode, then scans and reconnects via connectByAddress. parseSport and parseSpoPr run a
 * remote credential check before parsing.
 */
package io.mega.megablelib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import app.ble.client.BleCommandSender;
import app.ble.client.BleResponseHandler;
import app.ble.client.ByteUtils;
import app.ble.client.DfuGattCallback;
import app.ble.client.GattCallback;
import app.ble.client.RemoteValidator;

import io.mega.megablelib.model.MegaBleDevice;
import io.mega.megablelib.model.bean.MegaAdvertisingParsedEntity;
import io.mega.megableparse.ParsedPrBean;
import io.mega.megableparse.ParsedSpoPrBean;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/***
 * MegaBleClient
 */
@SuppressWarnings("unused")
public class MegaBleClient {
    public Context appContext;
    public MegaBleCallback callback;
    /**
     * The one live link: connect and connectByAddress replace it, closeGatt nulls it, and
     * disConnect only disconnects it.
     */
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic heartCharacteristic;
    public BluetoothGattCharacteristic configCharacteristic;
    public BluetoothGattCharacteristic sportCharacteristic;
    public BluetoothGattCharacteristic txCharacteristic;
    public BluetoothGattCharacteristic rxCharacteristic;
    public BluetoothGattCharacteristic dfuCharacteristic;
    /**
     * dispatchCharacteristic requires this to be set; disConnect skips it when it is null.
     */
    public BleResponseHandler dataHandler;
    /**
     * Set when connectGatt returns a gatt; startDfu reads its name to choose between the
     * immediate-ready DFU path and the scan-and-reconnect path.
     */
    public MegaBleDevice connectedDevice;
    /**
     * Every bind, mode, sync, settings and DFU call in this class goes through this sender.
     */
    public BleCommandSender v2Manager;

    /**
     * Leaves appContext and callback null; connect and the error paths need them set before use.
     */
    public MegaBleClient() {

    }

    public MegaBleClient(Context context, MegaBleCallback callback) {
        this.appContext = context;
        this.callback = callback;
    }

    //断开时，也会释放bean
    public final void closeGatt() {
        // With no link this returns at once, so connectedDevice is cleared only while a gatt
        // exists.
        if (null == this.gatt) return;
        this.gatt.disconnect();
        this.gatt.close();
        this.gatt = null;
        if (null != this.connectedDevice) {
            this.connectedDevice.clear();
        }
    }

    /**
     * Routes by UUID: notifyUuid values go to handleIndicate and writeUuid values go to
     * handleNotify; uuidFaf3 and any other UUID are dropped.
     */
    public final void dispatchCharacteristic(BluetoothGattCharacteristic c) {
        UUID uuid = c.getUuid();
        if (uuid.equals(MegaBleConfig.notifyUuid)) {
            dataHandler.handleIndicate(c);
            return;
        }
        if (uuid.equals(MegaBleConfig.writeUuid)) {
            dataHandler.handleNotify(c);
            return;
        }
        if (uuid.equals(MegaBleConfig.uuidFaf3)) {
            //do nothing
            return;
        }

    }

    /**
     * Replaces any earlier record with a new device; rawData is null when it comes from the
     * two-argument connect or from connectByAddress.
     */
    public final void saveConnectedDevice(String name, String targetAddr, byte[] rawData) {
        this.connectedDevice = new MegaBleDevice();
        this.connectedDevice.setName(name);
        this.connectedDevice.setMac(targetAddr);
        this.connectedDevice.setAdvertise(rawData);
    }

    /**
     * 连接设备
     *
     * @param targetAddr 设备mac地址
     * @param type       设备名称
     * @param rawData    广播
     */
    public void connect(String targetAddr, String type, byte[] rawData) {
        // getRemoteDevice throws IllegalArgumentException for lowercase hex, so the address is
        // normalized first.
        targetAddr = targetAddr.toUpperCase(); //大写
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (null == adapter) {
            //读不到蓝牙适配器，则直接返回错误
            this.callback.onError(-1);
            return;
        }
        // Drops any previous link and its device record before the new one opens, so only one gatt
        // is ever held.
        this.closeGatt();
        BluetoothDevice device = adapter.getRemoteDevice(targetAddr);
        //连接
        this.gatt = device.connectGatt(this.appContext, false, new GattCallback(this));
        if (null != this.gatt) {   //记录带连接的device
            this.saveConnectedDevice(type, targetAddr, rawData);
        }
    }

    /**
     * 连接设备
     *
     * @param targetAddr 设备mac地址
     * @param type       设备名称
     */
    public void connect(String targetAddr, String type) {
        this.connect(targetAddr, type, null);
    }

    /**
     * 解析广播数据
     */
    public static MegaAdvertisingParsedEntity parseScanRecord(BluetoothDevice device, byte[] scanRecord) {
        MegaAdvertisingParsedEntity entity = null;
        // A null device or name, or a record that is not exactly 62 bytes, yields null; scanRecord
        // must be non-null once a name exists.
        if (device != null && device.getName() != null) {
            if (scanRecord.length != 62) {
                return null;
            }
            int[] data = ByteUtils.toUnsignedInts(scanRecord);
            //广播中的"MRingV2"标识
            if (data[53] == 77 && data[54] == 82 && data[55] == 105 && data[56] == 110 && data[57] == 103 && data[58] == 86
                    && data[59] == 50) {
                // The serial is the model name (low 3 bits of byte 47), then bits 3 to 6 of byte
                // 47, then (b42*100+b43)*1,000,000 plus bytes 44 to 46 read as a 24-bit value.
                // Example: b47=0x0A gives P11C and 1; b42=1, b43=2 and b44..46=0,1,0 give
                // 102000000+256, so the serial is P11C1102000256.
                String sn = MegaBleConfig.deviceModelNames.get(data[47] & 7) + (data[47] >> 3 & 0xf)
                        + ((data[42] * 100 + data[43]) * 1000000L + (data[44] << 16 | data[45] << 8 | data[46]));
                // The remaining arguments are raw bytes 34, 35 and 49, plus a flag that is true
                // only when byte 48 is 1.
                entity = new MegaAdvertisingParsedEntity(device.getAddress(), sn, data[34], data[35], data[48] == 1, data[49]);
            }
        }
        // Also null when the marker bytes at 53 to 59 don't match.
        return entity;
    }

    /**
     * 断开蓝牙连接
     */
    public void disConnect() {
        // Loop tasks stop first; the gatt is disconnected but neither closed nor nulled, so it
        // stays held until closeGatt or the next connect.
        if (null != this.dataHandler) {
            this.dataHandler.stopLoopTasks();
        }
        if (null != this.gatt) {
            this.gatt.disconnect();
        }
    }

    public void startWithToken(String userId, String token) {
        v2Manager.bindWithToken(userId, token);
    }

    public void startWithoutToken(String userId, String mac) {
        v2Manager.bindWithoutToken(userId, mac);
    }

    public void ensureBind(boolean isUnknownBind) {
        v2Manager.ensureBind(isUnknownBind);
    }

    /**
     * 进入DFU升级模式
     */
    public void startDfu(String targetAddr) {
        // Scanned addresses and getRemoteDevice are uppercase, as in connect.
        targetAddr = targetAddr.toUpperCase();
        // With no recorded device this returns without any callback.
        if (null == this.connectedDevice) return;
        //circle dfu
        if (this.connectedDevice.getName() != null && this.connectedDevice.getName().toLowerCase().contains("targ")) {
            //可以升级
            this.callback.onReadyToDfu();
            return;
        }
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (null == adapter) {
            //读不到蓝牙适配器，则直接返回错误
            this.callback.onError(-1);
            return;
        }
        //往DFU控制特征值上写入[0x01, 0x04]
        BleCommandSender sender = this.v2Manager;
        // Needs the connected gatt to expose the DFU service; a null getService result makes this
        // chained call throw NullPointerException.
        sender.controlCharacteristic = sender.gatt.getService(MegaBleConfig.dfuServiceUuid).getCharacteristic(MegaBleConfig.dfuCharacteristicUuid);
        sender.enqueueCommand(BleCommandSender.QueuedCommand.TYPE_CONTROL_NOTIFICATION_ON_OFF, true);
        byte[] dfuCmd = {0x01, 0x04};
        MLog.logInfo("MegaCmdApiManager", "[cmd] startDfu -> " + ByteUtils.toHexString(dfuCmd));
        BleCommandSender.QueuedCommand command = sender.new QueuedCommand(dfuCmd, BleCommandSender.QueuedCommand.TYPE_WRITE_DATA, false);
        // Under the lock the sender's queue methods hold while they test busy.
        synchronized (sender) {
            sender.commandQueue.add(command);
            // If the sender is busy, the command waits in commandQueue for its turn.
            if (!sender.busy) {
                sender.processNextCommand();
            }
        }


        // Backup address is the last byte plus one, keeping only the last two hex digits with no
        // carry. "..:0F" becomes "..:10" and "..:FF" becomes "..:00". The rest of targetAddr is
        // kept.
        final String backUpAddr = targetAddr.substring(0, targetAddr.length() - 2) + String.format("%02X", Integer.parseInt(targetAddr.substring(targetAddr.length() - 2), 16) + 1).substring(String.format("%02X", Integer.parseInt(targetAddr.substring(targetAddr.length() - 2), 16) + 1).length() - 2);
        MLog.logInfo("MegaBleClient", "backUpDfuMac: " + backUpAddr + ", " + MegaBleDevice.AdvMac1 + ", " + MegaBleDevice.AdvMac2);

        // This timer limits the first scan to 4000 ms; a scan match cancels the timer, and when
        // the timer expires it stops the scan.
        final Timer timer = new Timer();
        final BluetoothAdapter.LeScanCallback ls = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
                String macAddr = null;
                String addr = bluetoothDevice.getAddress();
                if (addr.equals(backUpAddr)) {
                    macAddr = backUpAddr;
                } else if (addr.equals(MegaBleDevice.AdvMac1)) {
                    macAddr = MegaBleDevice.AdvMac1;
                } else if (addr.equals(MegaBleDevice.AdvMac2)) {
                    macAddr = MegaBleDevice.AdvMac2;
                }
                if (null != macAddr) {
                    adapter.stopLeScan(this);
                    //废弃计时器
                    timer.cancel();
                    //重连到DFU地址
                    MLog.logInfo("MegaBleClient", "dfuConnect -> " + macAddr);
                    MegaBleClient.connectByAddress(MegaBleClient.this, macAddr);
                }
            }
        };
        adapter.startLeScan(ls);


        //backUpDfuMac扫描任务
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                adapter.stopLeScan(ls);
                MLog.logInfo("MegaBleClient", "dfuConnect(after 4s), no dfu mac matched. execute backup dfu strategy.");
                startBackupDfuScan(backUpAddr);
            }
        }, 4000);
    }

    /**
     * Second stage: connects to the first scanned device whose name contains "dfu" in any letter
     * case; if none appears within another 4000 ms, it connects to backUpAddr without having seen
     * it. Together with startDfu, that is about 8 s of scanning at most before the final connect.
     */
    public final void startBackupDfuScan(final String backUpAddr) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final Timer timer = new Timer();
        final BluetoothAdapter.LeScanCallback ls = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
                if (bluetoothDevice.getName() != null && bluetoothDevice.getName().toLowerCase().contains("dfu")) {
                    adapter.stopLeScan(this);
                    timer.cancel();
                    MLog.logInfo("MegaBleClient", "dfuConnect backup -> " + bluetoothDevice.getAddress());
                    connectByAddress(MegaBleClient.this, bluetoothDevice.getAddress());
                }
            }
        };
        adapter.startLeScan(ls);


        //final bakcup addr
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                adapter.stopLeScan(ls);
                MLog.logInfo("MegaBleClient", "dfuConnect(after backUpDfu 4s), no dfu mac matched. execute final mac: " + backUpAddr);
                connectByAddress(MegaBleClient.this, backUpAddr);
            }
        }, 4000);
    }

    /**
     * Closes the current link, opens a new one with a DfuGattCallback that gets the client, the
     * attempt time and the address, and records the device as DfuTarg. Since "dfutarg" contains
     * "targ", a later startDfu on that record calls onReadyToDfu at once instead of rescanning.
     */
    public static void connectByAddress(MegaBleClient bleClient, String macAddr) {
        bleClient.closeGatt();
        final long now = System.currentTimeMillis();
        bleClient.gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddr)
                .connectGatt(bleClient.appContext, false, new DfuGattCallback(bleClient, now, macAddr));
        if (null != bleClient.gatt) {   //记录带连接的device
            bleClient.saveConnectedDevice("DfuTarg", macAddr, null);
        }
    }

    /**
     * 开启或关闭debug日志
     *
     * @param forceEnable
     */
    public void setDebugEnable(boolean forceEnable) {
        // Level 2 passes logInfo, logWarn and logError; level 5 passes only logError. The executor
        // is created once and kept after debug is turned off, so error lines still reach the log
        // file; before the first enable, errors go to logcat only.
        MLog.level = forceEnable ? 2 : 5;
        if (forceEnable && null == MLog.logExecutor) {
            MLog.logExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * 批量数据同步
     */
    public void syncData() {
        this.v2Manager.syncMonitorData();
    }


    public void getV2Mode() {
        this.v2Manager.getV2Mode();
    }

    /**
     * All four enableV2Mode wrappers pass 0 as the second argument.
     */
    public void enableV2ModeSpoMonitor(boolean enable) {
        this.v2Manager.enableV2ModeSpoMonitor(enable, 0);
    }

    public void enableV2ModeSport(boolean enable) {
        this.v2Manager.enableV2ModeSport(enable, 0);
    }

    public void enableV2ModeLiveSpo(boolean enable) {
        this.v2Manager.enableV2ModeLiveSpo(enable, 0);
    }

    public void getV2Batt() {
        this.v2Manager.getV2Battery();
    }

    public void enableV2ModeDaily(boolean enable) {
        this.v2Manager.enableV2ModeDaily(enable, 0);
    }


    /**
     * 打开或关闭实时数据
     *
     * @param enableLive
     */
    public void toggleLive(boolean enableLive) {
        this.v2Manager.toggleLiveData(enableLive);
    }


    public void findMe() {
        this.v2Manager.findMe();
    }

    /**
     * 设置用户信息
     */
    public void setUserInfo(final byte msgRcvTimeOffsetMinutes, final byte monitorStopTimeout, final byte is100Hz, final byte gender, final byte age) {
        this.v2Manager.setUserInfo(msgRcvTimeOffsetMinutes, monitorStopTimeout, is100Hz, gender, age);
    }


    /**
     * Credentials come from MegaAuth, and packageName stays null until MegaBleBuilder.build runs.
     * The remote check and the parse run on RemoteValidator's executor, so callback fires on that
     * thread; if the executor is null, the task is never submitted and no callback fires.
     */
    public void parseSport(final byte[] sportHrData, final MegaAuth.Callback<ParsedPrBean> callback) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("appId", MegaAuth.secretId);
        params.put("appKey", MegaAuth.secretKey);
        params.put("androidBundleId", MegaAuth.packageName);
        RemoteValidator validator = RemoteValidator.Holder.instance;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (RemoteValidator.checkRemote(params)) {
                    ParsedPrBean bean = MegaParse.parseHrRange(sportHrData, sportHrData.length, 0, 0);
                    // An exception thrown by the parse is held in the Future that submit returns
                    // and nobody reads, so neither onSuccess nor onFail is called.
                    callback.onSuccess(bean);
                } else {
                    callback.onFail("Auth Failed.");
                }
            }
        };
        ExecutorService executor = validator.executor;
        if (executor != null) {
            executor.submit(task);
        }
    }

    /**
     * Same flow as parseSport, but parses with MegaParse.parseSpoHr over the whole array.
     */
    public void parseSpoPr(final byte[] sportHrData, final MegaAuth.Callback<ParsedSpoPrBean> callback) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("appId", MegaAuth.secretId);
        params.put("appKey", MegaAuth.secretKey);
        params.put("androidBundleId", MegaAuth.packageName);
        RemoteValidator validator = RemoteValidator.Holder.instance;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (RemoteValidator.checkRemote(params)) {
                    ParsedSpoPrBean bean = MegaParse.parseSpoHr(sportHrData, sportHrData.length);
                    callback.onSuccess(bean);
                } else {
                    callback.onFail("Auth Failed.");
                }
            }
        };
        ExecutorService executor = validator.executor;
        if (executor != null) {
            executor.submit(task);
        }
    }
}
