/*
 * Base class of empty hooks: an app subclasses it, overrides only the events it cares about, and
 * every other event is silently ignored. It declares no abstract method, but because it is
 * abstract it can only be used through a subclass. MegaBleBuilder.build refuses to run without one
 * and hands it to MegaBleClient, which invokes these hooks from its connection, DFU and error
 * paths.
 */
package io.mega.megablelib;

import io.mega.megablelib.model.MegaBleDevice;
import io.mega.megablelib.model.bean.MegaBleHeartBeat;
import io.mega.megablelib.model.bean.MegaV2LiveSpoLive;
import io.mega.megablelib.model.bean.MegaV2LiveSpoMonitor;
import io.mega.megablelib.model.bean.MegaV2LiveSport;
import io.mega.megablelib.model.bean.MegaV2Mode;

/**
 * 蓝牙主要Callback
 */
public abstract class MegaBleCallback {
    //连接状态改变
    public void onConnectionStateChange(boolean isConnected, MegaBleDevice device) {

    }

    //获取到了token
    public void onTokenReceived(String token) {

    }

    //token不匹配
    public void onEnsureBindWhenTokenNotMatch() {

    }

    //读取sn成功
    public void onReadSn(byte[] sn) {

    }

    //获取到了设备信息
    public void onDeviceInfoReceived(MegaBleDevice device) {
    }

    //获取到了rssi
    public void onRssiReceived(int value) {

    }

    /**
     * connect and startDfu report -1 here when BluetoothAdapter.getDefaultAdapter() returns null,
     * meaning the phone has no Bluetooth adapter.
     */
    public void onError(int errorCode) {
    }

    public void onBatteryChanged(int batteryLevel, int isCharging) {

    }

    //开始下载数据
    public void onStart() {

    }

    //同步数据的进度回调
    public void onSyncingDataProgress(int loadedLength) {

    }

    //批量数据下载成功，返回数据
    public void onSyncDailyDataComplete(byte[] bigData) {
    }

    //监测数据获取成功的回调
    public void onSyncMonitorDataComplete(byte[] data, int dataSet, int recordType) {
    }

    //无数据上传
    public void onSyncNoDataOfDaily() {

    }

    //无数据上传
    public void onSyncNoDataOfMonitor() {

    }

    //心跳返回的数据在这里
    public void onHeartBeatReceived(MegaBleHeartBeat mResult) {

    }

    public void onDfuBleConnectionChange(boolean isConnected, MegaBleDevice device) {

    }

    // 蓝牙已空转
    public void onIdle() {

    }

    //蓝牙可以开始DFU了
    public void onReadyToDfu() {

    }

    //时间和用户信息设置完毕
    public void onSetUserInfo() {

    }

    //蓝牙敲击
    public void onKnockDevice() {

    }

    //设备响应Errorcode
    public void onOperationStatus(int cmd, int status) {

    }


    /**
     * 2.0的Mode返回
     */
    public void onV2ModeReceived(MegaV2Mode mode) {

    }

    /**
     * 2.0数据信息返回
     */
    public void onV2LiveSpoLive(MegaV2LiveSpoLive spoLive) {

    }

    /**
     * 2.0运动数据返回
     */
    public void onV2LiveSport(MegaV2LiveSport sport) {

    }

    /**
     * 2.0 SpoMonitor数据返回
     */
    public void onV2LiveSpoMonitor(MegaV2LiveSpoMonitor spoMonitor) {

    }

    /**
     * 2.0 rawdata计数返回
     */
    public void onRawdataCount(int packageAllnum, int nowPackageNum, int rawdataLen, int timeStamp) {

    }
}
