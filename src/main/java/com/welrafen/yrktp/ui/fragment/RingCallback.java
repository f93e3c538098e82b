/*
 * Receives events from the ring's BLE client and turns them into state changes and UI updates on
 * the owning GaugingFragment, whose fields it reads and writes directly. Connection runs through
 * onStart, which starts with or without a saved device token, then the shake prompt and token
 * save, onDeviceInfoReceived and onIdle, which sets the application-wide ringRunning flag for a
 * running ring. onConnectionStateChange and onHeartBeatReceived later check that flag to
 * reconnect. Synced monitor data is saved locally before it is given to the client's parsers, and
 * orderData shapes parsed oxygen and pulse results into an upload bean. View changes are posted
 * with runOnUiThread, mostly as small static Runnables that hold this callback to reach the
 * fragment.
 */
package com.welrafen.yrktp.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.DataReportBean;
import com.welrafen.yrktp.bean.LocalDataBean;
import com.welrafen.yrktp.preferences.AppPreferences;
import com.welrafen.yrktp.ui.dialog.CustomLoadingDialog;
import com.welrafen.yrktp.utils.DataCleanManager;
import com.welrafen.yrktp.utils.DataFormatUtil;
import com.welrafen.yrktp.utils.DfuService;
import com.welrafen.yrktp.utils.LogUtil;
import com.welrafen.yrktp.utils.ProgressDialogUtil;
import com.welrafen.yrktp.utils.RingUtil;
import com.welrafen.yrktp.utils.StringUtils;
import com.welrafen.yrktp.utils.ToastUtil;
import com.welrafen.yrktp.utils.UiUtils;
import com.welrafen.yrktp.utils.barchar.LineEngine;

import io.mega.megablelib.MegaBleCallback;
import io.mega.megablelib.model.MegaBleDevice;
import io.mega.megablelib.model.bean.MegaAdvertisingParsedEntity;
import io.mega.megablelib.model.bean.MegaBleHeartBeat;
import io.mega.megablelib.model.bean.MegaV2LiveSpoMonitor;
import io.mega.megablelib.model.bean.MegaV2LiveSport;
import io.mega.megablelib.model.bean.MegaV2Mode;
import io.mega.megableparse.ParsedSpoPrBean;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

class RingCallback extends MegaBleCallback {
    /**
     * Owning fragment; every handler below works on its views and fields, and the nested Runnables
     * reach it through this reference.
     */
    final GaugingFragment fragment;

    RingCallback(GaugingFragment gaugingFragment) {
        this.fragment = gaugingFragment;
    }

    @Override
    public void onSyncNoDataOfDaily() {
        super.onSyncNoDataOfDaily();
        LogUtil.e("GaugingFragment:", "onSyncNoDataOfDaily");
    }

    @Override
    public void onStart() {
        LogUtil.e("GaugingFragment:onStart", "onstart");
        // Both UI tasks are posted before the start call, so the scan views are hidden and the tab
        // bar is shown whichever start path is taken.
        fragment.getActivity().runOnUiThread(new HideScanViews(this));
        fragment.getActivity().runOnUiThread(new ShowTabBarAndTitle(this));
        try {
            // The user ID is the hex form of the saved phone number with "a" appended; if reading
            // the user info or converting throws, the trace is printed and userId keeps its
            // previous value.
            fragment.userId = StringUtils.string2HexString(MirApplication.getInstance().getUserInfo().data.phone + "a");
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.e("GaugingFragment:onStart", fragment.userId);
        // Logging only; a NullPointerException from missing user info is swallowed here so this
        // log line cannot stop the start.
        try {
            LogUtil.e("GaugingFragment:onStart", "device_token empty: "
                    + TextUtils.isEmpty(MirApplication.getInstance().getUserInfo().data.device_token));
        } catch (NullPointerException e) {
        }
        // An empty or null saved token takes the startWithoutToken path with the fragment's device
        // address; otherwise the saved token is sent with the user ID.
        if (TextUtils.isEmpty(MirApplication.getInstance().getUserInfo().data.device_token)) {
            LogUtil.e("GaugingFragment:startWithoutToken-onstart--", "1111---");
            fragment.megaBleClient.startWithoutToken(fragment.userId, fragment.deviceAddress);
        } else {
            LogUtil.e("GaugingFragment:startWithoutToken-onstart:", "2222---");
            fragment.megaBleClient.startWithToken(fragment.userId,
                    MirApplication.getInstance().getUserInfo().data.device_token);
        }
    }

    @Override
    public void onSetUserInfo() {
        // Sends the same five fixed byte values each time the client asks for user info; none are
        // read from the user's saved profile.
        fragment.megaBleClient.setUserInfo((byte) 25, (byte) 1, (byte) 170, (byte) 60, (byte) 0x00);
        LogUtil.e("GaugingFragment:", "onSetUserInfo");
    }

    /**
     * 无数据传输时进入Idle状态.
     * Idle状态下, 可进行相应操作.
     */
    @Override
    public void onIdle() {
        LogUtil.e("GaugingFragment:onIdle", fragment.userId);
        // stopLeScan must get the same callback object that started the scan, or the scan keeps
        // running.
        fragment.bluetoothAdapter.stopLeScan(fragment.callback);
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.ripple.startRippleAnimation();
                fragment.connectLayout.setVisibility(View.GONE);
                fragment.untiedLayout.setVisibility(View.VISIBLE);
                // The name saved here is what onConnectionStateChange later reads back for the
                // header text.
                AppPreferences.setDeviceName(fragment.deviceName);
                fragment.discoverTextLet.setText(R.string.string_equipment_connection);
                fragment.nameTextLet.setText(fragment.deviceName);
                fragment.nameTextUp.setVisibility(View.VISIBLE);
                fragment.nameTextLet.setVisibility(View.VISIBLE);
            }
        });
        // Live data is requested again on every idle event, running or not.
        fragment.megaBleClient.toggleLive(true);
        fragment.myThread.flag = false;
        // Only a running ring is asked for its mode, handled by onV2ModeReceived, and only then is
        // ringRunning set, which the reconnect checks in onConnectionStateChange and
        // onHeartBeatReceived depend on.
        if (fragment.megaBleDevice.isRunning()) {
            LogUtil.e("onIdle", "running");
            fragment.megaBleClient.getV2Mode();
            MirApplication.getInstance().ringRunning = true;
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.ripple.startRippleAnimation();
                    fragment.connectLayout.setVisibility(View.GONE);
                    fragment.untiedLayout.setVisibility(View.VISIBLE);
                }
            });

        }

        // connectState and the bind preference are set on every idle event, whether or not the
        // ring is running.
        fragment.connectState = true;
        AppPreferences.setBind();
    }


    @Override
    public void onEnsureBindWhenTokenNotMatch() {
        // Passes true to confirm binding when the ring reports that the token sent from onStart
        // does not match.
        fragment.megaBleClient.ensureBind(true);
        LogUtil.e("GaugingFragment:onEnsureBindWhenTokenNotMatch", "onEnsureBindWhenTokenNotMatch");
    }


    @Override
    public void onV2LiveSpoMonitor(MegaV2LiveSpoMonitor v2LiveSpoMonitor) {
        // The second argument tells updateV2Live which payload it gets: 2 for this oxygen monitor
        // data, 1 for sport data in onV2LiveSport.
        fragment.updateV2Live(v2LiveSpoMonitor, 2);
    }

    @Override
    public void onV2LiveSport(MegaV2LiveSport v2LiveSport) {
        super.onV2LiveSport(v2LiveSport);
        fragment.updateV2Live(v2LiveSport, 1);


    }

    @Override
    public void onKnockDevice() {
        LogUtil.e("GaugingFragment:onKnockDevice", fragment.userId);
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.discoverTextLet.setText(R.string.string_equipment_connection2);
            }
        });
        // The prompt appears only while no device token is held; onTokenReceived fills deviceToken
        // and closes this dialog.
        if (TextUtils.isEmpty(fragment.deviceToken)) {
            LogUtil.e("GaugingFragment:onKnockDevice:没有token 需要摇晃", fragment.userId);
            fragment.getActivity().runOnUiThread(() -> {
                // The dialog is kept on the fragment so onTokenReceived and ShakeTimeout can
                // dismiss the same instance; setCancelable(false) keeps the back key from closing
                // it.
                fragment.alertDialog = new AlertDialog.Builder(fragment.getActivity()).create();
                fragment.alertDialog.setTitle("提示");
                fragment.alertDialog.setMessage("请摇晃戒指");
                fragment.alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                fragment.alertDialog.setCancelable(false);
                fragment.alertDialog.show();
                // Inside this lambda, this is the enclosing RingCallback, not the Runnable,
                // which is why ShakeTimeout takes the callback. 10000 ms gives the user 10
                // s to shake before the timeout check.
                fragment.handler.postDelayed(new ShakeTimeout(this), 10000);


            });
        }
    }

    /**
     * 保存device_token记录.
     *
     * @param token 设备 token
     */
    @Override
    public void onTokenReceived(String token) {
        // The token is stored on the fragment even when empty, but only a non-empty one is written
        // to the saved user info, read later by onStart and onDeviceInfoReceived, and closes the
        // shake dialog.
        fragment.deviceToken = token;
        if (!TextUtils.isEmpty(fragment.deviceToken)) {
            MirApplication.getInstance().getUserInfo().data.device_token = token;
            MirApplication.getInstance().reSaveUserInfo();
            fragment.alertDialog.dismiss();
        }
        LogUtil.e("GaugingFragment:onTokenReceived", fragment.userId);
        LogUtil.e("GaugingFragment:onTokenReceived", "device_token empty: " + TextUtils.isEmpty(fragment.deviceToken));

    }


    @Override
    public void onRssiReceived(int value) {
        LogUtil.e("GaugingFragment:onRssiReceived", "信号强度:" + value);
    }

    @Override
    public void onBatteryChanged(final int battery, int param) { //获取小环电量信息
        fragment.getActivity().runOnUiThread(() -> {
            fragment.electricText.setText(String.valueOf(battery));
            // Icon bands are 0–24, 25–49, 50–74 and 75–100; for example 60 fails the first two
            // tests and matches 75 > 60 >= 50, giving the third icon. A value above 100 matches no
            // band and leaves the icon as it was.
            if (battery < 25) {
                fragment.electric.setImageResource(R.mipmap.ic_gauging_electric_one);
            } else if (50 > battery && battery >= 25) {
                fragment.electric.setImageResource(R.mipmap.ic_gauging_electric_two);
            } else if (75 > battery && battery >= 50) {
                fragment.electric.setImageResource(R.mipmap.ic_gauging_electric_three);
            } else if (100 >= battery && battery >= 75) {
                fragment.electric.setImageResource(R.mipmap.ic_gauging_electric_four);
            }
            Log.d("TAG", "电量：" + battery + "   status :" + param);
            // The tip threshold is inclusive and separate from the bands: 50 shows the third icon
            // and still calls batteryTips, while 51 does not.
            if (battery <= 50) {
                fragment.batteryTips();

            }
        });
    }


    @Override
    public void onV2ModeReceived(MegaV2Mode mode) {
        // Mode 1 updates the monitoring tab; mode 4 is only logged, and any other mode is ignored.
        switch (mode.getMode()) {
            case 1:
                LogUtil.e("onV2ModeReceived", "当前处于 睡眠血氧监测模式");
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.monitoringTvBlue.setBackgroundResource(R.drawable.shape_gauging_bot_textbg);

                        // A visible zhen is what onOperationStatus later reads to choose
                        // ShowMonitorStopped over ShowMonitorStarted.
                        fragment.zhen.setVisibility(View.VISIBLE);
                        fragment.zhen1.setVisibility(View.VISIBLE);

                        // secondTime is set true in onSyncMonitorDataComplete when the loading
                        // dialog already existed; num is pre-incremented, so 59 becomes 60 before
                        // it is formatted for one view and shown raw in the other.
                        if (fragment.secondTime) {
                            fragment.monitoringTvBlueSum.setText(DataFormatUtil.getIntSecondTime(++fragment.num)); //小环退出获取的总是正常 小环关闭获取的总时间一直从零开始算 所以没连接一次要加上上一次的总时间
                            fragment.ononTvSum.setText(String.valueOf(fragment.num));
                        }
                    }
                });

                break;
            case 4:
                LogUtil.e("onV2ModeReceived", "当前处于 实时血氧模式");
                break;
        }
    }

    /**
     * Chooses the parser by type: 1 goes to the oxygen and pulse parser, 2 to the sport parser,
     * and any other type is not parsed here. Each parse callback also gets the raw bytes.
     */
    public void analyzingData(byte[] bytes, int command, int type) {

        if (type == 1) {
            fragment.megaBleClient.parseSpoPr(bytes, new SpoPrParseCallback(this, bytes));
        } else if (type == 2) {
            fragment.megaBleClient.parseSport(bytes, new SportParseCallback(this, bytes));
        }
    }

    /**
     * 数据同步完成.
     */
    @Override
    public void onSyncMonitorDataComplete(final byte[] bytes, final int index, final int type) {
        // The activity stays open: the parse and upload below report to it later.
        if (fragment.mCustomLoadingDialog == null) {
            // The first sync sets secondTime false and creates a new loading dialog; later syncs
            // set secondTime true and reshow the dialog already held by the fragment.
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.secondTime = false;
                }
            });
            fragment.getActivity().runOnUiThread(new ShowNewLoadingDialog(this));
        } else {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.secondTime = true;
                }
            });
            fragment.getActivity().runOnUiThread(new ShowLoadingDialog(this));
        }
        // Each sync is saved as a LocalDataBean with the current time, the bytes as a string and
        // the data type, and is written back before any parsing starts, so the raw record is kept
        // even if parsing throws.
        fragment.localDataBean = new LocalDataBean();
        fragment.localDataBean.time = System.currentTimeMillis();
        fragment.localDataBean.data = StringUtils.bytes2String(bytes);
        fragment.localDataBean.dataType = type;
        // When the application holds stored ring data, the fragment's list is refilled from it
        // first, so the new entry is appended to the full stored history.
        if (MirApplication.getInstance().getRingData() != null) {
            fragment.ringData.clear();
            fragment.ringData.addAll(MirApplication.getInstance().getRingData());
        }
        if (fragment.ringData == null) {
            fragment.ringData = new ArrayList<>();
        }
        fragment.ringData.add(fragment.localDataBean);
        MirApplication.getInstance().saveOrUpdateRingData(fragment.ringData);
        MirApplication.getInstance().reSaveRingData();
        // analyzingData starts the type-matched parse; after it the same bytes are parsed as sport
        // again with SportParseCheck, whatever the type.
        analyzingData(bytes, index, type);
        fragment.megaBleClient.parseSport(bytes, new SportParseCheck(this));
    }


    @Override
    public void onSyncNoDataOfMonitor() {
        LogUtil.e("GaugingFragment:", "onSyncNoDataOfMonitor");
    }

    /**
     * @param result 0x00 Success, 操作成功
     *               0x02 Err, 无数据可传输
     *               0x23 Err, 设备正忙, 或重复操作
     *               0xA1 Err, 设备低电
     *               0xA4 Err, 拒绝操作
     */
    @Override
    public void onOperationStatus(int type, int result) {
        LogUtil.e("GaugingFragment:", "onOperationStatus:" + type + ":::::::::" + result);
        // Maps the result code to the text used in the toast; codes not in the table leave it
        // empty.
        String tagMsg = "";
        switch (result) {
            case 0x00:
                tagMsg = "Success, 操作成功";
                break;
            case 0x02:
                tagMsg = "Err, 无数据可传输";
                break;
            case 0x23:
                tagMsg = "Err, 设备正忙, 或重复操作";
                break;
            case 0xA1:
                tagMsg = "Err, 设备低电";
                break;
            case 0xA4:
                tagMsg = "Err, 拒绝操作";
                break;
            default:
                break;
        }
        // Posted for every status; ResetLiveReadings acts only when the operation type is 214.
        fragment.getActivity().runOnUiThread(new ResetLiveReadings(this, type));
        // Monitoring switched on or off (0xD0): the tab follows.
        if (type == 0xD0 && result == 0x00) {
            // zhen is made visible by mode 1 in onV2ModeReceived, so a visible zhen shows the
            // stopped state and any other visibility shows the started state.
            fragment.getActivity().runOnUiThread(fragment.zhen.getVisibility() == View.VISIBLE ? new ShowMonitorStopped(this) : new ShowMonitorStarted(this));
        }
        // Only 0xA1, 0x23 and 0xA4 are toasted; for 0x00, 0x02 and unknown codes nothing is shown.
        if (result == 0xA1 || result == 0x23 || result == 0xA4) {
            fragment.getActivity().runOnUiThread(new OperationStatusToast(this, tagMsg));

        }


    }

    /**
     * 连接的状态
     *
     * @param b             标记
     * @param megaBleDevice 蓝牙设备
     */
    @Override
    public void onConnectionStateChange(boolean isConnected, MegaBleDevice megaBleDevice) { //小环的连接 断开
        // The base class gets the device held before this event, not the argument; the fragment's
        // copy is replaced with the argument further down.
        super.onConnectionStateChange(isConnected, fragment.megaBleDevice);
        // RingMAC is set on every change, connected or not, from the address the fragment connects
        // with.
        MirApplication.getInstance().RingMAC=fragment.deviceAddress;
        if (isConnected) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.nameTextUp.setVisibility(View.VISIBLE);
                    fragment.connectLayout.setVisibility(View.VISIBLE);
                    fragment.nameTextUp.setText(AppPreferences.getDeviceName());
                    fragment.discoverTextLet.setText(R.string.string_equipment_nutters);
                    fragment.nameTextLet.setVisibility(View.GONE);
                }
            });
            // The reconnected toast appears only once onIdle has marked the ring as running.
            if (MirApplication.getInstance().ringRunning) {
                fragment.getActivity().runOnUiThread(new ReconnectedToast(this));
            }
        } else {
            // On disconnect the connect button is enabled again, and the tab bar is shown if it
            // was GONE.
            fragment.getActivity().runOnUiThread(new ResetConnectButton(this));
            fragment.getActivity().runOnUiThread(new ShowTabBar(this));
        }

        fragment.connectState = isConnected;
        fragment.megaBleDevice = megaBleDevice;
        LogUtil.e("GaugingFragment:onConnectionStateChange", "isConnected = " + isConnected);
        LogUtil.e("GaugingFragment:onConnectionStateChange","ringRunning = " + MirApplication.getInstance().ringRunning);
        LogUtil.e("GaugingFragment:onConnectionStateChange","ringRunning&&!isConnected = " + (MirApplication.getInstance().ringRunning && !isConnected));
        // ringRunning is set in onIdle when the device reports running. After that, until monitoring is stopped, every disconnect
        // schedules a reconnect 1500 ms later on the main looper.
        if (MirApplication.getInstance().ringRunning && !isConnected) {  //重复连接
            LogUtil.e("GaugingFragment:onConnectionStateChange","蓝牙重复开始连接 ");
            // A new main-looper Handler is made on each disconnect, so several quick disconnects
            // each schedule their own connect call.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.megaBleClient.connect(fragment.deviceAddress, fragment.deviceName);
                }
            }, 1500);
        }
    }

    /**
     * Saves the raw bytes as a new local record, then converts a parsed oxygen and pulse result
     * into the upload bean, with list fields as comma-separated strings and single values as
     * decimal strings.
     */
    final DataReportBean orderData(ParsedSpoPrBean bean, byte[] bytes) {
        fragment.localDataBean = new LocalDataBean();
        fragment.localDataBean.time = System.currentTimeMillis();
        fragment.localDataBean.data = StringUtils.bytes2String(bytes);
        if (MirApplication.getInstance().getRingData() != null) {
            fragment.ringData.clear();
            fragment.ringData.addAll(MirApplication.getInstance().getRingData());
        }
        fragment.ringData.add(fragment.localDataBean);
        MirApplication.getInstance().saveOrUpdateRingData(fragment.ringData);
        MirApplication.getInstance().reSaveRingData();
        // Oxygen values come scaled by 100 and integer division drops the fraction, so 9750
        // becomes 97. The division is done in place on bean.spoArr, so a second call with the same
        // bean would divide again.
        for (int i = 0; i < bean.spoArr.length; i++) {
            bean.spoArr[i] = (short) (bean.spoArr[i] / 100);
        }
        // Arrays.toString gives text such as "[97, 98]", which is then passed to
        // trimFirstAndLastChar with "[" and then "]".
        fragment.spo = Arrays.toString(bean.spoArr);
        fragment.pr = Arrays.toString(bean.prArr);
        fragment.spo = StringUtils.trimFirstAndLastChar(fragment.spo, "[");
        fragment.spo = StringUtils.trimFirstAndLastChar(fragment.spo, "]");
        fragment.pr = StringUtils.trimFirstAndLastChar(fragment.pr, "[");
        fragment.pr = StringUtils.trimFirstAndLastChar(fragment.pr, "]");
        DataReportBean dataReportBean = new DataReportBean();
        dataReportBean.setToken(MirApplication.getInstance().getToken());
        dataReportBean.setSpo(fragment.spo);
        dataReportBean.setHeart_rate(fragment.pr);
        // Both four-part fields follow the same order: below 95, below 90, below 85, then below
        // 80.
        dataReportBean.setSpo_duration(bean.spo2Less95Time + "," + bean.spo2Less90Time + "," + bean.spo2Less85Time + "," + bean.spo2Less80Time);
        dataReportBean.setSpo_rate(bean.spo2Less95TimePercent + "," + bean.spo2Less90TimePercent + "," + bean.spo2Less85TimePercent + "," + bean.spo2Less80TimePercent);
        dataReportBean.setOxygen_reduction_index("" + bean.diffThdLge3Pr);
        // Minimum and average oxygen use the same divide-by-100 scaling as the array, so a minimum
        // of 8850 is sent as "88".
        dataReportBean.setOxygen_lowest(bean.spo2Min / 100 + "");
        dataReportBean.setOxygen_average(bean.spo2Avg / 100 + "");
        dataReportBean.setHeart_rate_average(bean.prAvg + "");
        dataReportBean.setHeart_rate_lowest(bean.prMin + "");
        dataReportBean.setHeart_rate_highest(bean.prMax + "");
        dataReportBean.setStime(bean.binStartSec + "");
        dataReportBean.setEtime(bean.binStopSec + "");
        // ISO-8859-1 maps each byte to one character from 0 to 255, so the string has one
        // character per byte and encodes back to the same bytes.
        dataReportBean.setInitdata(new String(bytes, StandardCharsets.ISO_8859_1));
        dataReportBean.setMonitoring_durtation(bean.handonTotalTime + "");
        return dataReportBean;
    }

    @Override
    public void onReadyToDfu() {

        // Notification channels exist only from API 26 (O), so the DFU channel is created there
        // and skipped on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(fragment.getActivity());
        }
        // The package path is the app's root directory followed directly by SDKName, with no
        // separator added here; setKeepBond(false) is passed to the initiator.
        final DfuServiceInitiator starter = new DfuServiceInitiator(fragment.megaBleDevice.getMac())
                .setDeviceName(fragment.megaBleDevice.getName())
                .setKeepBond(false)
                .setZip(DataCleanManager.getRootDirPath(fragment.getContext()) + fragment.SDKName);

        // The library's own notification is turned off; ShowDfuStarted updates the fragment's
        // progress dialog instead.
        starter.setDisableNotification(true);
        starter.start(fragment.getContext(), DfuService.class);

        fragment.getActivity().runOnUiThread(new ShowDfuStarted(this));
    }

    @Override
    public void onError(int code) {
    }

    @Override
    public void onSyncingDataProgress(int progress) {
    }

    @Override
    public void onDfuBleConnectionChange(boolean isConnected, MegaBleDevice megaBleDevice) {


        // As in onConnectionStateChange, the base class gets the previously held device rather
        // than the argument.
        super.onDfuBleConnectionChange(isConnected, fragment.megaBleDevice);

        LogUtil.e("GaugingFragment:onDfuBleConectionChange", fragment.userId);
        // Only a connected event replaces the stored device; on disconnect the previous one is
        // kept.
        if (isConnected) {
            fragment.megaBleDevice = megaBleDevice;
        }
    }

    @Override
    public void onDeviceInfoReceived(MegaBleDevice bleDevice) {

        // Stored first, so updataSDK, the ring size check and setDeviceState below all read this
        // device.
        fragment.megaBleDevice = bleDevice;
        fragment.deviceName = bleDevice.getName();
        fragment.deviceUpAddress = bleDevice.mac;
        // Any exception while building these log lines is logged and ignored.
        try {
            LogUtil.e("onDeviceInfoReceived", fragment.megaBleDevice.toString());
            LogUtil.e("onDeviceInfoReceived", fragment.megaBleDevice.getSn());
            LogUtil.e("onDeviceInfoReceived  getFW Ver=", fragment.megaBleDevice.getFwVer());
            LogUtil.e("onDeviceInfoReceived   getHwVer = ", fragment.megaBleDevice.getHwVer());
            LogUtil.e("onDeviceInfoReceived", fragment.megaBleDevice.getMac());
        } catch (Exception e) {
            LogUtil.e("onTokenReceived", e);

        }
        fragment.updataSDK(fragment.megaBleDevice.getFwVer());
        LogUtil.d("GaugingFragment", "getSn=" + fragment.megaBleDevice.toString());
        LogUtil.d("GaugingFragment", "getSn=" + fragment.megaBleDevice.getSn());
        LogUtil.d("GaugingFragment", "getSn=" + MegaAdvertisingParsedEntity.class.getName());
        Float ringSize;
        // Serials containing "C11E" pick the size from the fifth character, which requires at
        // least five characters: "2" gives 21.5 and anything else 22.5.
        if (fragment.megaBleDevice.getSn().contains("C11E")) {
            if (fragment.megaBleDevice.getSn().substring(4, 5).equals("2")) {
                ringSize = 21.5F;
            } else {
                ringSize = 22.5F;
            }
        } else {
            // Other serials go to RingUtil, and its text result is parsed with Float.valueOf,
            // which throws NumberFormatException on non-numeric text.
            ringSize = Float.valueOf(RingUtil.getRingSize(fragment.megaBleDevice.getSn()));
        }
        // The token is read again from saved user info, replacing any session value; a non-empty
        // one reports state 1 with firmware, MAC, serial, hardware version parsed as a float and
        // ring size, and an empty one only shows a toast.
        fragment.deviceToken = MirApplication.getInstance().getUserInfo().data.device_token;
        if (!TextUtils.isEmpty(fragment.deviceToken)) {
            fragment.setDeviceState(1, fragment.megaBleDevice.getFwVer(), fragment.megaBleDevice.getMac(), fragment.megaBleDevice.getSn(), Float.valueOf(fragment.megaBleDevice.getHwVer()), ringSize, fragment.deviceToken);
        } else {
            fragment.getActivity().runOnUiThread(new NoTokenToast(this));
        }
    }

    @Override
    public void onHeartBeatReceived(MegaBleHeartBeat bleHeartBeat) {
        LogUtil.e("GaugingFragment:onHeartBeatReceived", "hearBeat =" + bleHeartBeat.getMode());
        // secondContinu lets only the first heartbeat after it is cleared do this work;
        // ConnectRingTask clears it one second after reconnecting.
        if (!fragment.secondContinu) {
            Log.d("GaugingFragment","蓝牙的心跳"+bleHeartBeat.getMode());

            fragment.secondContinu = true;
            // A device that is not running is reconnected only after onIdle has set ringRunning.
            if (!fragment.megaBleDevice.isRunning() && MirApplication.getInstance().ringRunning) {
                fragment.megaBleClient.connect(fragment.deviceAddress, fragment.deviceName);
            }
            // Closes the waiting dialog and switches from the scan views to the connected layout.
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //接受心跳的时候
                    fragment.waitingDialog.close();
                    fragment.mUploadTv.setVisibility(View.GONE);
                    fragment.mUploadImg.setVisibility(View.GONE);
                    fragment.mRecycleRing.setVisibility(View.GONE);
                    fragment.rippleViewl.setVisibility(View.VISIBLE);
                    fragment.ripple.setVisibility(View.GONE);
                    fragment.discoverTextLet.setVisibility(View.GONE);
                    fragment.nameTextUp.setVisibility(View.GONE);
                    //设置心跳包的连接状态
                    fragment.connectLayout.setVisibility(View.VISIBLE);
                }
            });

        }
    }


    static class HideScanViews implements Runnable {
        final RingCallback callback;

        HideScanViews(RingCallback callback) {
            this.callback = callback;
        }

        /**
         * Hides the add, toolbar and scan views, then closes the shared progress
         * indicator.
         */
        @Override
        public void run() {
            this.callback.fragment.addLinear.setVisibility(View.GONE);
            this.callback.fragment.mToolbar.setVisibility(View.GONE);
            this.callback.fragment.scanRecycleLinear.setVisibility(View.GONE);
            ProgressDialogUtil.hideProgress();
        }
    }

    /**
     * Reconnects to the fragment's address, blocks the running thread for one second, then clears
     * secondContinu so the next heartbeat redoes the connected UI. An interrupt ends the sleep
     * early and the flag is still cleared.
     */
    static class ConnectRingTask implements Runnable {
        final RingCallback callback;

        ConnectRingTask(RingCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            this.callback.fragment.megaBleClient.connect(this.callback.fragment.deviceAddress, this.callback.fragment.deviceName);

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            this.callback.fragment.secondContinu = false;
        }
    }

    /**
     * Only a GONE tab bar is made visible; an INVISIBLE one stays as it is.
     */
    static class ShowTabBar implements Runnable {
        final RingCallback callback;

        ShowTabBar(RingCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            if (this.callback.fragment.mRadioGroup.getVisibility() == View.GONE) {
                this.callback.fragment.mRadioGroup.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Posted from onDeviceInfoReceived when the saved user info has no device token.
     */
    static class NoTokenToast implements Runnable {
        final RingCallback callback;

        NoTokenToast(RingCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            ToastUtil.longToast(this.callback.fragment.getActivity(), "您没有获取到设备的Token值");
        }
    }

    /**
     * Posted on disconnect so the user can start a new connection from the button.
     */
    static class ResetConnectButton implements Runnable {
        final RingCallback callback;

        ResetConnectButton(RingCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            this.callback.fragment.start.setEnabled(true);
            this.callback.fragment.bleConnect.setText(UiUtils.getString(R.string.gauging_ble_connect));
        }
    }

    static class ShowMonitorStarted implements Runnable {
        final RingCallback callback;

        ShowMonitorStarted(RingCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Counterpart of ShowMonitorStopped, which passes false.
            this.callback.fragment.startMonitorShow(true);
        }
    }

    /**
     * Sets the fragment's startState to true, then dismisses the shared alertDialog.
     */
    static class ShakeDialogListener implements DialogInterface.OnClickListener {
        final RingCallback callback;

        ShakeDialogListener(RingCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            this.callback.fragment.startState = true;
            if (!this.callback.fragment.startState) {
                ToastUtil.show(this.callback.fragment.getActivity(), "请摇晃戒指链接设备，如果无法链接，请尝试重新启动APP");
            } else {
                this.callback.fragment.alertDialog.dismiss();
            }

        }
    }

    /**
     * Runs 10 s after the shake prompt; if a token arrived meanwhile it does nothing, otherwise it
     * sends message 0 to the fragment's handler and closes the prompt.
     */
    static class ShakeTimeout implements Runnable {
        final RingCallback callback;

        ShakeTimeout(RingCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            //等待超时后仍没有 token 时关闭摇晃提示框
            LogUtil.e("GaugingFragment:onKnockDevice      DeviceToke =");
            if (TextUtils.isEmpty(this.callback.fragment.deviceToken)) {
                Message message = this.callback.fragment.handler.obtainMessage();
                message.what = 0;
                this.callback.fragment.handler.sendMessage(message);
                this.callback.fragment.alertDialog.dismiss();
            }

        }
    }

    /**
     * Posted from onStart together with HideScanViews.
     */
    static class ShowTabBarAndTitle implements Runnable {
        final RingCallback callback;

        ShowTabBarAndTitle(RingCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Same GONE-only check as ShowTabBar, then the title text is reset.
            if (this.callback.fragment.mRadioGroup.getVisibility() == View.GONE) {
                this.callback.fragment.mRadioGroup.setVisibility(View.VISIBLE);
            }

            this.callback.fragment.title.setText("监测");
        }
    }

    static class ShowMonitorStopped implements Runnable {
        final RingCallback callback;

        ShowMonitorStopped(RingCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Counterpart of ShowMonitorStarted, which makes the same call with true.
            this.callback.fragment.startMonitorShow(false);
        }
    }

    /**
     * Creates the dialog on the UI thread and keeps it in mCustomLoadingDialog, which sends later
     * syncs down the reshow path.
     */
    static class ShowNewLoadingDialog implements Runnable {
        final RingCallback callback;

        ShowNewLoadingDialog(RingCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            this.callback.fragment.mCustomLoadingDialog = new CustomLoadingDialog(this.callback.fragment.getActivity());
            this.callback.fragment.mCustomLoadingDialog.show();
        }
    }

    /**
     * Reshows the existing dialog; posted only when mCustomLoadingDialog was non-null at sync
     * time.
     */
    static class ShowLoadingDialog implements Runnable {
        final RingCallback callback;

        ShowLoadingDialog(RingCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            this.callback.fragment.mCustomLoadingDialog.show();
        }
    }

    /**
     * The null check lets DFU start when no progress dialog is open; the title and content are
     * then simply not updated.
     */
    static class ShowDfuStarted implements Runnable {
        final RingCallback callback;

        ShowDfuStarted(RingCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            if (this.callback.fragment.progressDialog != null) {
                this.callback.fragment.progressDialog.setTitle("开始升级...");
                this.callback.fragment.progressDialog.setContent("请稍等正在升级中...");
            }

        }
    }

    static class ResetLiveReadings implements Runnable {
        final RingCallback callback;
        final int operationType;

        ResetLiveReadings(RingCallback callback, int operationType) {
            this.callback = callback;
            this.operationType = operationType;
        }

        @Override
        public void run() {
            // Only type 214 clears the readings and rebuilds the chart; every other type leaves
            // the UI unchanged.
            if (214 == this.operationType) {
                this.callback.fragment.bolldText.setText("— —");
                this.callback.fragment.pulseText.setText("— —");
                this.callback.fragment.lineEngine = new LineEngine(this.callback.fragment.pulseLineChart, this.callback.fragment.addName, this.callback.fragment.addColor);
                // Falls back to fixed values 200, 60 and 20 when the user bean, safe_value or
                // evalue is missing, empty or "0"; otherwise safe_value "100" and evalue "60" give
                // 110, 50 and 15. Integer.parseInt throws on non-numeric text.
                if (this.callback.fragment.userBean == null || TextUtils.isEmpty(this.callback.fragment.userBean.data.safe_value) || TextUtils.isEmpty(this.callback.fragment.userBean.data.evalue) || this.callback.fragment.userBean.data.safe_value.equals("0") || this.callback.fragment.userBean.data.evalue.equals("0")) {
                    this.callback.fragment.lineEngine.setYAxis(200.0F, 60.0F, 20);
                } else {
                    this.callback.fragment.lineEngine.setYAxis(Integer.parseInt(this.callback.fragment.userBean.data.safe_value) + 10, Integer.parseInt(this.callback.fragment.userBean.data.evalue) - 10, 15);
                }
            }

        }
    }

    /**
     * Carries the message that onOperationStatus chose for the result code.
     */
    static class OperationStatusToast implements Runnable {
        final RingCallback callback;
        final String finalMsg;

        OperationStatusToast(RingCallback callback, String finalMsg) {
            this.callback = callback;
            this.finalMsg = finalMsg;
        }

        @Override
        public void run() {
            ToastUtil.show(this.callback.fragment.getActivity(), this.finalMsg);
        }
    }

    /**
     * Posted only when a connection comes up while ringRunning is set.
     */
    static class ReconnectedToast implements Runnable {
        final RingCallback callback;

        ReconnectedToast(RingCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            ToastUtil.show(this.callback.fragment.getActivity(), "蓝牙重新连接成功，稍后数据开始展示。");
        }
    }
}
