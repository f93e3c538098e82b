/*
 * Finds spirometer devices over Bluetooth through the shared DeviceManager, lists them in a
 * drawer, connects to one and shows the live test on two water-column gauges. After the view is
 * built, discovery results are added to mAdapter's data list, and a delayed runnable connects to
 * the last-used device if it is listed, otherwise to the first entry. Manager callbacks switch to
 * the UI thread with runOnUiThread. Device callbacks post to mHandlerUpdateTest, which redraws the
 * gauges from the percentages that mPatient computes for each flow sample. The adapter must exist
 * before discovery starts, and mPatient must be built in onStart before flow samples can produce
 * any readings.
 */
package com.welrafen.yrktp.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welrafen.yrktp.R;
import com.welrafen.yrktp.adapter.DeviceListAdapter;
import com.welrafen.yrktp.base.BaseFragment;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.UserBean;
import com.welrafen.yrktp.preferences.AppPreferences;
import com.welrafen.yrktp.ui.dialog.ConnectHelpDialog;
import com.welrafen.yrktp.utils.JsonUtil;
import com.welrafen.yrktp.utils.ToastUtils;
import com.welrafen.yrktp.utils.UiUtils;
import com.welrafen.yrktp.utils.WindowUtils;
import com.welrafen.yrktp.widget.IndicateDotView;
import com.welrafen.yrktp.widget.OnSimpleClickListener;
import com.welrafen.yrktp.widget.WaterColumnView;
import com.zalsaren.spirobanksmartsdk.Device;
import com.zalsaren.spirobanksmartsdk.DeviceCallback;
import com.zalsaren.spirobanksmartsdk.DeviceInfo;
import com.zalsaren.spirobanksmartsdk.DeviceManager;
import com.zalsaren.spirobanksmartsdk.DeviceManagerCallback;
import com.zalsaren.spirobanksmartsdk.Patient;
import com.zalsaren.spirobanksmartsdk.ResultsFvc;
import com.zalsaren.spirobanksmartsdk.ResultsOxy;
import com.zalsaren.spirobanksmartsdk.ResultsPefFev1;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Class: 连接肺活量设备 fragment
 */
public class DeviceTestFragment extends BaseFragment {

    @BindView(R.id.drawerLayout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_target_pef)
    TextView mTvTargetPef;
    @BindView(R.id.wcv_test)
    WaterColumnView mWvcTest;
    @BindView(R.id.wcv_target)
    WaterColumnView mWvcTarget;
    @BindView(R.id.tv_connect_state)
    TextView mTvConnectState;
    @BindView(R.id.tv_connect_device)
    TextView mCurDevice;
    @BindView(R.id.tv_search_device)
    TextView mTvSearchDevice;
    @BindView(R.id.indicateDotView)
    IndicateDotView mIndicateDotView;
    @BindView(R.id.tv_result)
    TextView mTvResult;
    /**
     * Request code sent with requestCoarseLocationPermission and matched in
     * onRequestPermissionsResult, so both places must use the same value.
     */
    final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    private DeviceManager mDeviceManager;
    private DeviceListAdapter mAdapter;
    /**
     * Parses the stored birthday in yyyy-MM-dd form, for example "1990-05-12", when initPatient
     * builds the Patient.
     */
    private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Built by initPatient. It stays at its earlier value, null on first start, when there is no
     * user or building fails, and flowUpdated drops every sample while it is null.
     */
    private Patient mPatient;
    private String mDeviceName;
    private ProgressBar mPbSearchLoading;
    /**
     * Count shown on the indicator dots; restore sets it back to 0.
     */
    private int mNumber = 0;
    private float mRate;
    private float mMaxResult = 0;
    private float mMaxResultFEV1 = 0;
    private final int mRequestCode = 100;
    private String mResultPef;
    private UserBean mUser;
    /**
     * Latest FVC summary text built in resultsUpdated(ResultsFvc); it is only written to the log.
     */
    String result = "";
    /**
     * Written in flowUpdated and read later by mRunnableUpdateTest; both start at 0, so the gauges
     * draw empty before the first flow sample.
     */
    private Float mPredictedPercentageOfTarget = 0f;
    private Float mActualPercentageOfTarget = 0f;
    /**
     * Created at field initialisation, so it runs posts on the looper of the thread that
     * constructs the fragment; device callbacks post here instead of touching views.
     */
    private Handler mHandlerUpdateTest = new Handler();
    /**
     * Reads the fields when it runs, not when it was posted, so several samples posted close
     * together can each draw the newest values.
     */
    private Runnable mRunnableUpdateTest = new Runnable() {
        @Override
        public void run() {
            mIndicateDotView.setNumber(mNumber);
            mWvcTarget.setProgress(mPredictedPercentageOfTarget);
            mWvcTest.setProgress(mActualPercentageOfTarget);
            Log.d("TAG", "run----number " + mNumber);
            Log.d("TAG", "run----目标值 " + String.valueOf(mPredictedPercentageOfTarget));
            Log.d("TAG", "run---- 测试值" + String.valueOf(mActualPercentageOfTarget));
            Log.d("TAG", "run---- mResultPef" + mResultPef);
        }
    };
    private Handler mHandlerUpdateResult = new Handler();
    private Runnable mRunnableUpdateResult = new Runnable() {
        @Override
        public void run() {
            mTvResult.setText(mResultPef);
            if (mNumber >= 3) {
                collectCard();
            }
        }
    };
    private Handler mHandlerAutoConnect = new Handler();
    /**
     * Chooses which device to connect to. With discovered devices [A, B]: if the last connected
     * device is B it connects to B; if it is C, which is not listed, or there is none, it connects
     * to A.
     */
    private Runnable mRunnableAutoConnect = new Runnable() {

        @Override
        public void run() {
            List<DeviceInfo> list = mAdapter.getData();
            // With an empty list nothing is connected and the runnable is not posted again, so
            // nothing retries until searchDevice or autoConnect runs.
            if (list.size() > 0) {
                DeviceInfo lastDevice = mDeviceManager.getLastConnectedDeviceInfo(mContext);
                if (lastDevice != null) {
                    boolean isContain = false;
                    // Devices are matched by their toString text, not by reference; the loop does
                    // not break, so a match at any position sets the flag.
                    for (DeviceInfo deviceInfo : list) {
                        if (deviceInfo.toString().equals(lastDevice.toString())) {
                            isContain = true;
                        }
                    }
                    connectIng();
                    if (isContain) {
                        mDeviceManager.connect(mContext, lastDevice);
                    } else {
                        mDeviceManager.connect(mContext, list.get(0));
                    }
                } else {
                    connectIng();
                    mDeviceManager.connect(mContext, list.get(0));
                }
            } else {
                mTvConnectState.setText("请连接设备");
            }
        }
    };


    /**
     * Order matters: initAdapter must run before initDevice, because discovery callbacks call
     * mAdapter.addData and use mPbSearchLoading. autoConnect comes last and gives discovery three
     * seconds to fill the list.
     */
    @Override
    public void onCreateFragment(@Nullable Bundle savedInstanceState) {

        String userInfo = AppPreferences.getNewUserInfo();
        if (!TextUtils.isEmpty(userInfo)) {
            mUser = JsonUtil.fromJson(userInfo, UserBean.class);
        }
        initView();
        initAdapter();
        initDevice();
        autoConnect();
    }

    /**
     * Reads the stored user again and rebuilds the header and the Patient each time the fragment
     * starts, so the patient matches the profile stored at that moment.
     */
    @Override
    public void onStart() {
        super.onStart();
        String userInfo = AppPreferences.getNewUserInfo();
        if (!TextUtils.isEmpty(userInfo)) {
            mUser = JsonUtil.fromJson(userInfo, UserBean.class);
        }
        initView();
        // Create patient
        initPatient();
    }

    private void initPatient() {
        // The presence check uses the user from preferences, while every value below is read from
        // MirApplication's user info.
        if (mUser == null) return;
        try {
            // Any exception while building, such as a birthday that fails to parse or a height
            // that is not numeric, is caught below and leaves mPatient unchanged.
            Date dateOfBirth = mSdf.parse(MirApplication.getInstance().getUserInfo().data.birthday);
            String[] strings = UiUtils.getStringArray(R.array.test_set_ethnic);
            List<Integer> listType = new ArrayList<>();
            // Maps a position in the test_set_ethnic array to the ethnic index passed to Patient:
            // 0→18, 1→19, 2→20, 3→21, 4→22. If the nation matches no entry, the default is 21; for
            // example, a match at position 2 gives 20.
            listType.add(18);
            listType.add(19);
            listType.add(20);
            listType.add(21);
            listType.add(22);
            int type = 21;
            for (int i = 0; i < strings.length; i++) {
                if (strings[i].equals(MirApplication.getInstance().getUserInfo().data.nation)) {
                    type = listType.get(i);
                }
            }
            // Sex "1" is passed as 0 and any other value as 1.
            mPatient = new Patient(
                    dateOfBirth,
                    Float.valueOf(MirApplication.getInstance().getUserInfo().data.height),
                    Float.valueOf(MirApplication.getInstance().getUserInfo().data.weight),
                    !MirApplication.getInstance().getUserInfo().data.sex.equals("1") ? 1 : 0,
                    type); // ethnic index
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDevice() {
        // The callback is set before startDiscovery so that the first devices found already reach
        // the adapter.
        mDeviceManager = DeviceManager.getInstance(mContext);
        mDeviceManager.setDeviceManagerCallback(new MyDeviceManagerCallback());
        mDeviceManager.startDiscovery(mContext);
    }

    private void initAdapter() {
        // Starts with an empty list that only deviceDiscovered fills; the empty view shows until
        // the first device is added.
        mAdapter = new DeviceListAdapter(R.layout.item_rlv_device_list, new ArrayList<>(), mContext);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter.setEmptyView(UiUtils.getEmptyView(mContext, mRecyclerView, "暂无设备", -1));
        // The footer holds the search-more row and its progress bar; the bar is hidden until that
        // row is tapped and hidden again when a new device is listed, a connection succeeds or a
        // connection fails.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_device_footer, null);
        LinearLayout mLlSearchMore = view.findViewById(R.id.ll_search_more);
        mPbSearchLoading = view.findViewById(R.id.pb_search_loading);
        mPbSearchLoading.setVisibility(View.GONE);
        mAdapter.addFooterView(view);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new OnSimpleClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemClick(adapter, view, position);
                DeviceInfo deviceInfo = (DeviceInfo) mAdapter.getData().get(position);
                Device device = mDeviceManager.getDeviceConnected();
                // Tapping the device that is already connected does nothing.
                if (device != null && device.getDeviceInfo().toString().equals(deviceInfo.toString())) {
                    return;
                }
                // Cancels any pending auto-connect so it cannot replace the user's choice.
                mHandlerAutoConnect.removeCallbacks(mRunnableAutoConnect);
                mDeviceManager.connect(mContext, deviceInfo);
                mDrawerLayout.closeDrawer(Gravity.START);
                // The connecting status is shown one second after the connect request, posted on a
                // new Handler for the current thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectIng();
                    }
                }, 1000);
            }
        });

        mLlSearchMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A connected device is disconnected before discovery restarts; the manager's
                // deviceDisconnected callback then runs connectDis, which clears the test state.
                if (mDeviceManager.getDeviceConnected() != null) {
                    mDeviceManager.disconnect();
                }
                mDeviceManager.startDiscovery(mContext);
                mPbSearchLoading.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initView() {
        // Stretches the drawer to the full screen size. The target PEF comes from the user's pef
        // value: "420" shows 420 L/m, and a null or negative value shows 0.
        ViewGroup.LayoutParams layoutParams = mDrawerLayout.getLayoutParams();
        layoutParams.width = WindowUtils.getScreenWidth(getActivity());
        layoutParams.height = WindowUtils.getScreenHeight(getActivity());
        mDrawerLayout.setLayoutParams(layoutParams);
        mTvConnectState.setText("请连接设备");
        String targetPef;
        if (MirApplication.getInstance().getUserInfo().data.pef != null &&
                Integer.valueOf(MirApplication.getInstance().getUserInfo().data.pef) >= 0) {
            targetPef = "PEF目标值 : " + MirApplication.getInstance().getUserInfo().data.pef + "L/m";
        } else {
            targetPef = "PEF目标值 : " + "0" + "L/m";
        }
        mTvTargetPef.setText(targetPef);
    }

    /**
     * The manager is a singleton: this screen's callback, discovery and pending posts go with its
     * view, which onCreateFragment sets up again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDeviceManager.setDeviceManagerCallback(null);
        mDeviceManager.stopDiscovery();
        // Removes pending runnables because each of them writes to bound views.
        mHandlerAutoConnect.removeCallbacks(mRunnableAutoConnect);
        mHandlerUpdateTest.removeCallbacks(mRunnableUpdateTest);
        mHandlerUpdateResult.removeCallbacks(mRunnableUpdateResult);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_device_test;
    }

    @OnClick({R.id.tv_manual, R.id.tv_search_device, R.id.img_connect_help})
    public void onViewClicked(View view) {
        // tv_manual and tv_search_device both stop the test and disconnect while a device is
        // connected; the search button starts a search only when nothing is connected, and
        // connectSuccess and connectDis switch its label.
        switch (view.getId()) {
            case R.id.tv_manual:
                Device device = mDeviceManager.getDeviceConnected();
                if (device != null) {
                    device.stopTest(mContext);
                    mDeviceManager.disconnect();
                }
                break;
            case R.id.img_connect_help:
                new ConnectHelpDialog().show(getFragmentManager());
                break;
            case R.id.tv_search_device:
                Device device1 = mDeviceManager.getDeviceConnected();
                if (device1 != null) {
                    device1.stopTest(mContext);
                    mDeviceManager.disconnect();


                } else {
                    searchDevice();
                }
                break;
        }
    }

    /**
     * Restarts discovery. If Bluetooth is missing or off, it returns with only the status text
     * changed.
     */
    private void searchDevice() {
        if (mDeviceManager == null) return;
        mDeviceManager.startDiscovery(mContext);
        mTvConnectState.setText("正在搜索设备");
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return;
        }
        DeviceInfo deviceInfo = mDeviceManager.getLastConnectedDeviceInfo(mContext);
        // If the last device is known and the list is not empty, it connects now using the same
        // rule as the auto-connect runnable; otherwise it schedules an auto-connect three seconds
        // later.
        if (deviceInfo != null && mAdapter.getData().size() > 0) {
            boolean isContain = false;
            Iterator<DeviceInfo> infoIterator = mAdapter.getData().iterator();
            while (infoIterator.hasNext()) {
                DeviceInfo d = infoIterator.next();
                if (d.toString().equals(deviceInfo.toString())) {
                    isContain = true;
                }
            }
            if (isContain) {
                mDeviceManager.connect(mContext, deviceInfo);
            } else {
                DeviceInfo nextDeviceInfo = (DeviceInfo) mAdapter.getData().get(0);
                mDeviceManager.connect(mContext, nextDeviceInfo);
            }
            // Unlike the auto-connect runnable, this sets the status text after calling connect.
            connectIng();
        } else {
            autoConnect();
        }
    }

    private void autoConnect() {
        // Removing before posting keeps at most one pending run, which fires 3000 ms after the
        // most recent call.
        mHandlerAutoConnect.removeCallbacks(mRunnableAutoConnect);
        mHandlerAutoConnect.postDelayed(mRunnableAutoConnect, 3 * 1000);
    }

    private void connectIng() {
        mTvConnectState.setText("正在连接中");
    }

    private void connectSuccess(Device device) {
        // Starts an Fvc test with the byte argument 15 and a reusable turbine, then shows the
        // device's serial number as the current device.
        device.startTest(getContext(), Device.TestType.Fvc, (byte) 15, Device.TurbineType.reusable);
        mAdapter.notifyDataSetChanged();
        mTvConnectState.setText("连接成功");
        mTvConnectState.setText("请快速呼吸");
        mDeviceName = device.getDeviceInfo().getSerialNumber();
        mTvSearchDevice.setText("断开连接");
        mCurDevice.setText(mDeviceName);
    }

    /**
     * A disconnect also clears the test count and results through restore; connectFail below
     * leaves them as they are.
     */
    private void connectDis() {
        mAdapter.notifyDataSetChanged();
        mTvSearchDevice.setText("搜索设备");
        mTvConnectState.setText("连接中断");
        mTvResult.setText(UiUtils.getString(R.string.lm0));
        mCurDevice.setText("");
        restore();
    }

    private void connectFail() {
        mAdapter.notifyDataSetChanged();
        mTvSearchDevice.setText("搜索设备");
        mTvConnectState.setText("连接失败");
        mTvResult.setText(UiUtils.getString(R.string.lm0));
        mCurDevice.setText("");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                // An empty grantResults array, as when the request is cancelled, is handled like a
                // denial and shows the hint toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mDeviceManager.startDiscovery(mContext);
                } else {
                    ToastUtils.show(mContext, UiUtils.getString(R.string.test_search_not_permissions_hint));
                }
            }
        }
    }

    /**
     * The callbacks that change views switch to the UI thread through the hosting activity; the
     * Bluetooth and permission callbacks call the manager or the system directly.
     */
    private class MyDeviceManagerCallback implements DeviceManagerCallback {
        public void deviceDiscovered(DeviceInfo deviceInfo) {
            DeviceTestFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvConnectState.setText("正在搜索设备");
                    // 判断是否已在列表中
                    boolean isContain = false;
                    // Repeated reports of the same device, matched by toString, add no new row.
                    Iterator<DeviceInfo> infoIterator = mAdapter.getData().iterator();
                    while (infoIterator.hasNext()) {
                        DeviceInfo d = infoIterator.next();
                        if (d.toString().equals(deviceInfo.toString())) {
                            isContain = true;
                        }
                    }
                    if (!isContain) {
                        // The progress bar is hidden only when a new device is added.
                        mPbSearchLoading.setVisibility(View.GONE);
                        mAdapter.addData(deviceInfo);
                    }
                }
            });


        }

        public void bluetoothLowEnergieIsNotSupported() {
            ToastUtils.show(mContext, UiUtils.getString(R.string.hint_no_bluetooth_min));
        }

        public void bluetoothIsPoweredOFF() {
            // Asks the system to turn Bluetooth on; it is started with startActivity, so no result
            // comes back and discovery is not restarted here.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mContext.startActivity(enableBtIntent);
        }

        public void accessCoarseLocationPermissionRequired() {
            mDeviceManager.requestCoarseLocationPermission(mContext, PERMISSION_REQUEST_COARSE_LOCATION);
        }

        public void deviceConnected(final Device device) {
            DeviceTestFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPbSearchLoading.setVisibility(View.GONE);
                    // The device callback is set before any test starts, so test events reach
                    // MyDeviceCallback; connectSuccess then starts the Fvc test.
                    device.setDeviceCallback(new MyDeviceCallback());
                    device.startTest(mContext, Device.TestType.PefFev1);
                    connectSuccess(device);
                }
            });
        }

        public void deviceDisconnected(Device device) {
            DeviceTestFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connectDis();
                }
            });

        }

        public void deviceConnectionFailed(DeviceInfo deviceInfo) {
            DeviceTestFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPbSearchLoading.setVisibility(View.GONE);
                    connectFail();
                }
            });

        }
    }

    /**
     * Flow, stop and restart events post to mHandlerUpdateTest instead of touching views; FVC and
     * PEF/FEV1 results are only logged, and the oximetry, monitor and update callbacks are empty.
     */
    private class MyDeviceCallback implements DeviceCallback {
        public void testStarted(Device device) {
        }

        public void testStopped(Device device) {
            // After one last gauge refresh it disconnects, which leads through deviceDisconnected
            // to connectDis and restore.
            mHandlerUpdateTest.post(mRunnableUpdateTest);
            mDeviceManager.disconnect();
        }

        public void testRestarted(Device device) {
            mHandlerUpdateTest.post(mRunnableUpdateTest);
        }

        public void flowUpdated(Device device, float flow, int volumeStep, boolean isFirstPackage) {
            if (mPatient == null) return;
            // Patient turns each flow sample into a predicted and an actual percentage of the
            // target, which feed the target and test gauges.
            mPredictedPercentageOfTarget = mPatient.predictedPercentageOfTargetWithFlow(flow, volumeStep, isFirstPackage);
            mActualPercentageOfTarget = mPatient.actualPercentageOfTargetWithFlow(flow, volumeStep, isFirstPackage);
            mHandlerUpdateTest.post(mRunnableUpdateTest);
        }

        public void resultsUpdated(ResultsFvc resultsFvc) {
            // Converts units: PEF in cL/s is multiplied by 60 and divided by 100 to give L/min, so
            // 1000 becomes 600; volumes in cL are divided by 100, so 350 becomes 3.5 L; the
            // FEV1/FVC ratio is rounded to two decimals, so 78.456 becomes 7846/100 = 78.46.
            result = "PEF: " + resultsFvc.getPef_cLs() * 60 / 100f + " L/m | " +
                    "FEV1: " + resultsFvc.getFev1_cL() / 100f + " L \n" +
                    "FVC: " + resultsFvc.getFvc_cL() / 100f + " L | " +
                    "FEV1/FVC: " + Math.round(resultsFvc.getFev1_Fvc_pcnt() * 100f) / 100f + "% \n" +
                    "FEV6: " + resultsFvc.getFev6_cl() / 100f + " L | " +
                    "FEF2575: " + resultsFvc.getFef2575_cLs() / 100f + " L/s";
            Log.d("testResult", "resultsUpdated: " + result);

        }

        @Override
        public void resultsUpdated(ResultsPefFev1 resultsPefFev1) {
            // PEF is logged in L/s, so 500 cL/s is logged as 5.0.
            Log.d("Results PEF ", String.valueOf(resultsPefFev1.getPef_cLs() / 100f) + " L/s");
        }

        public void flowFT_MonitorUpdated(float flow) {
        }

        public void softwareUpdateProgress(float progress, Device.UpdateStatus status, String statusMsg) {
        }

        public void oximetryValuesUpdated(int PPG_signal, int oxygenSaturation, int pulseRate, Device.OximetryWarnings warning, boolean valuesSaseble) {
        }

        public void OximetryPletismographicValuesUpdated(double value, int min, int max) {
        }

        @Override
        public void resultsUpdated(ResultsOxy resultsOxy) {
        }
    }

    /**
     * Clears the test count, the indicator dots, the result text and both stored maximums;
     * connectDis calls it when a device disconnects.
     */
    public void restore() {
        mNumber = 0;
        mIndicateDotView.setNumber(mNumber);
        mTvResult.setText(UiUtils.getString(R.string.lm0));
        mMaxResult = 0;
        mMaxResultFEV1 = 0;
    }

    private void collectCard() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true only if it closed an open drawer, and false when the drawer is unbound or
     * already closed, so the caller can tell whether the action was used.
     */
    public boolean closeDrawerLayout() {
        if (mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
                return true;
            }
            return false;
        }
        return false;
    }

    public void openOrCloseDrawer() {
        // Toggles the start-side drawer; unlike closeDrawerLayout, it has no null check for an
        // unbound view.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    private int mProgress = 0;
    Handler mHandleUpdateProgress = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                if (mProgress >= mRate) {
                    mHandleUpdateProgress.sendEmptyMessage(1);
                } else {
                    mProgress++;
                    mHandleUpdateProgress.sendEmptyMessage(0);
                }
            } else if (msg.what == 1) {
                if (mProgress <= 0) {
                    mProgress = 0;
                    return true;
                }
                mProgress--;
                mHandleUpdateProgress.sendEmptyMessage(1);
            }
            return false;
        }
    });
}
