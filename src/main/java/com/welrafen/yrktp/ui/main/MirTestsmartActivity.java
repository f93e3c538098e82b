/*
 * Runs a Bluetooth spirometry test screen. It reads the stored user profile, finds and connects to
 * a meter through the spirometer SDK's DeviceManager, and starts the test type chosen by the
 * "typeDevice" extra. It draws live flow as two water columns, then posts the measured values to a
 * server and opens a result screen. Control goes from onCreate and onStart into initDevice
 * (discovery) and initPatient (a Patient built from the profile), then through
 * deviceManagerCallback (discovered, connect, start test) and deviceCallback (flow and results).
 * The String fields are shared by the result callbacks, onActivityResult and getInfomation, which
 * uploads them, and main-thread Handlers carry view work out of the SDK callbacks.
 */
package com.welrafen.yrktp.ui.main;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welrafen.yrktp.R;
import com.welrafen.yrktp.adapter.DeviceListAdapter;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.UserBean;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.preferences.AppPreferences;
import com.welrafen.yrktp.ui.MirTestSmartResultActivity;
import com.welrafen.yrktp.utils.JsonUtil;
import com.welrafen.yrktp.utils.LogUtil;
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
import java.util.List;
import java.util.Locale;

/**
 * The view fields are re-bound in several places, and the String fields keep profile and
 * measurement values as text because they are sent unchanged as form parameters and Intent extras.
 */
public class MirTestsmartActivity extends BaseActivity {


    RecyclerView mRecyclerView;
    IndicateDotView mIndicateDotView;
    WaterColumnView mWvcTarget;
    WaterColumnView mWvcTest;
    TextView mTvSearchDevice;
    TextView mTvConnectState;
    TextView mTvResult;

    TextView mTvTargetPef;
    TextView mCurDevice;
    TextView mEndTestBtn;

    DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    TextView title;
    TextView righText;

    private ProgressBar mPbSearchLoading;
    /**
     * Passed to requestCoarseLocationPermission and matched again in onRequestPermissionsResult;
     * no other request code is handled there.
     */
    final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    private DeviceListAdapter mAdapter;
    private DeviceManager mDeviceManager;
    private Patient mPatient;
    private UserBean mUser;
    /**
     * Parses the stored birthday in initPatient; only a year-month-day value joined by dashes
     * parses, and anything else throws and leaves mPatient unset.
     */
    private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Whole-number percentage of the target PEF reached by the last FVC result, used as the peak
     * of the mProgress ramp; e.g. measured 240 against target 300 gives 80.
     */
    private float mRate;
    /**
     * Results received since the last restore; shown as dots by IndicateDotView, and
     * mRunnableUpdateResult uploads once it reaches 3.
     */
    private int mNumber = 0;
    /**
     * Best PEF and FEV1 seen across FVC results, both zeroed again by restore.
     */
    private float mMaxResult = 0;
    private float mMaxResultFEV1 = 0;
    private final int mRequestCode = 100;
    // 序列号
    private String mDeviceName;
    /**
     * Text shown in mTvResult by runUpdateResult; rebuilt by each resultsUpdated overload.
     */
    String result = "";
    /**
     * Target PEF, first from the application user info and later from the edit screen's "pef"
     * extra; sent as target_v.
     */
    String pefString = "0";
    /**
     * Whether it contains "1" decides which parameter names and which result screen getInfomation
     * uses; starts as "0" and is replaced by the "isother" extra.
     */
    String isotherString ="0";
    String weightString;
    String heightString;
    String birthdayString;
    String nationString;
    String sexString;
    /**
     * Latest measured values as text, "0" until a result arrives so the upload always has a value
     * for each parameter.
     */
    String resultPefString = "0";
    String fev1String = "0";
    String fvcString = "0";
    String fev6String = "0";
    String fev1CfvcString = "0";
    String pef2575String = "0";
    int qualityMsgCode;
    int qualityRawCode;

    /**
     * 1 (also the default) selects the FVC test on devices whose name contains "bank"; any other
     * value selects the PEF/FEV1 test on names containing "one".
     */
    int deviceType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mir_testsmart);

        deviceType = getIntent().getIntExtra("typeDevice",1);
        // mUser is only null-checked later in initPatient; the values actually used come from
        // MirApplication's user info.
        String userInfo = AppPreferences.getNewUserInfo();
        if (!TextUtils.isEmpty(userInfo)) {
            mUser = JsonUtil.fromJson(userInfo, UserBean.class);
        }

        Log.d("stast", "onStart: 12222");
        mTvConnectState =  findViewById(R.id.tv_connect_state);
        mTvResult = findViewById(R.id.tv_result);
        mTvSearchDevice =  findViewById(R.id.tv_search_device);
        mCurDevice =  findViewById(R.id.tv_connect_device);
        mWvcTarget =  findViewById(R.id.wcv_target);
        mWvcTest =  findViewById(R.id.wcv_test);
        mTvTargetPef =  findViewById(R.id.tv_target_pef);
        // mTvConnectState is bound a second time here; both lookups return the same view.
        mTvConnectState =  findViewById(R.id.tv_connect_state);
        mRecyclerView =  findViewById(R.id.recyclerView);
        mIndicateDotView =  findViewById(R.id.indicateDotView);
        mDrawerLayout =  findViewById(R.id.drawerLayout);
        mEndTestBtn =  findViewById(R.id.tv_manual);
         mToolbar =  findViewById(R.id.title_toolbar);
        // Seeds the upload fields from the application-wide profile; onActivityResult overwrites
        // them when the edit screen returns OK.
        UserBean bean = MirApplication.getInstance().getUserInfo();
        weightString = bean.data.weight;
        heightString = bean.data.height;
        nationString = bean.data.nation;
        sexString = bean.data.sex;
        birthdayString = bean.data.birthday;
        pefString = bean.data.pef;
        mToolbar.setNavigationIcon(R.mipmap.ic_left_slide);
        title = findViewById(R.id.toolbar_title);
        title.setText("测试");
        righText = findViewById(R.id.title_toolbar_end);
        righText.setText("修改信息");
        // Opens the profile editor with request code 1001, whose returned values onActivityResult
        // copies into the upload fields.
        righText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SmartUserInfoActivity.class);
                startActivityForResult(intent, 1001);
            }
        });

        mToolbar.setNavigationOnClickListener(
                (View v) ->
                        openOrCloseDrawer()
        );

        // Acts as a toggle: with a device connected it stops the test and disconnects, and the
        // SDK's deviceDisconnected then resets the UI through connectDis; otherwise it starts a
        // search.
        mTvSearchDevice.setOnClickListener(v -> {
            Device device = mDeviceManager.getDeviceConnected();
            if (device != null) {
                device.stopTest(mContext);
                mDeviceManager.disconnect();
            } else {
                searchDevice();
            }
        });
        // Stops the test and disconnects only when a device is connected, but closes the screen in
        // every case.
        mEndTestBtn.setOnClickListener(v -> {
            if (mDeviceManager.getDeviceConnected() != null) {
                mDeviceManager.getDeviceConnected().stopTest(mContext);
                mDeviceManager.disconnect();
            }finish();
        });
        // initView runs again in onStart, so the target text is refreshed after returning from the
        // editor.
        initView();
        initAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();
        String userInfo = AppPreferences.getNewUserInfo();
        if (!TextUtils.isEmpty(userInfo)) {
            mUser = JsonUtil.fromJson(userInfo, UserBean.class);

        }
        // A null or empty pef counts as no target; Integer.valueOf throws NumberFormatException on a
        // non-numeric one. A positive target sets up the screen and the patient. Otherwise the user
        // is sent to SmartUserInfoActivity with request code 1001 to enter one. This runs on every
        // onStart, so returning from that screen repeats the check.
        String target = MirApplication.getInstance().getUserInfo().data.pef;
        int pef = TextUtils.isEmpty(target) ? 0 : Integer.valueOf(target);
        if (pef > 0){
            setToolbar();
            initView();
            // The device is looked for once there is a target to test against.
            if (mDeviceManager == null) {
                initDevice();
            }
            initPatient();
        }else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SmartUserInfoActivity.class);
            startActivityForResult(intent, 1001);
        }

    }

    @Override
    protected void setToolbar() {
        // Gives the placeholder toolbar_top the status bar's height on API 19 and above; if the
        // system dimension is not found, getIdentifier returns 0 and the placeholder height stays
        // 0.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = 0;
            if (resourceId > 0) {
                height = getResources().getDimensionPixelSize(resourceId);
            }
            View top =  findViewById(R.id.toolbar_top);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    getWindowManager().getDefaultDisplay().getWidth(), height);
            top.setLayoutParams(layoutParams);
        }
    }

    /**
     * Builds the Patient the flow callbacks need for target percentages. It returns early when no
     * stored user JSON exists. Any exception (unparsable birthday, non-numeric height or weight,
     * missing sex) is caught and printed, leaving mPatient unchanged, so flowUpdated keeps
     * skipping.
     */
    private void initPatient() {
        Log.d("stast", "initView: viepatien");
        if (mUser == null) {
            return;
        }

        try {
            Date birthday = mSdf.parse(MirApplication.getInstance().getUserInfo().data.birthday);
            // Maps the index of the matching ethnic name to a code 18 + index, so the third name
            // gives 20; no match keeps 21. The loop does not stop at a match, so with duplicates
            // the last one wins, and an index past the fifth entry throws and is caught.
            String[] nation = UiUtils.getStringArray(R.array.test_set_ethnic);
            List<Integer> integers = new ArrayList<>();
            integers.add(18);
            integers.add(19);
            integers.add(20);
            integers.add(21);
            integers.add(22);
            int ethnic = 21;
            for (int i = 0; i < nation.length; i++) {
                if (nation[i].equals(MirApplication.getInstance().getUserInfo().data.nation)) {
                    ethnic = integers.get(i);

                }
            }

            // Registers deviceManagerCallback again; this comes after the birthday parse, so a
            // parse failure skips it, but initDevice has usually set the manager already.
            mDeviceManager = DeviceManager.getInstance(this);
            mDeviceManager.setDeviceManagerCallback(deviceManagerCallback);
            // Sex "1" becomes 0 and any other value 1; height and weight go through Float.valueOf.
            mPatient = new Patient(birthday, Float.valueOf(MirApplication.getInstance().getUserInfo().data.height), Float.valueOf(MirApplication.getInstance().getUserInfo().data.weight), MirApplication.getInstance().getUserInfo().data.sex.equals("1") ? 0 : 1, ethnic);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initDevice() {
        //初始化设备管理器实例，添加设备管理详细信息
        mDeviceManager = DeviceManager.getInstance(mContext);
        // The callback is set before discovery starts so every discovered device reaches
        // deviceManagerCallback.
        mDeviceManager.setDeviceManagerCallback(deviceManagerCallback);
        //启动设备搜寻

        mDeviceManager.startDiscovery(mContext);
    }

    private void initAdapter() {
        //配置 recyclerView 并填充数据
        mAdapter = new DeviceListAdapter(R.layout.item_rlv_device_list, new ArrayList<>(), mContext);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter.setEmptyView(UiUtils.getEmptyView(mContext, mRecyclerView, "暂无设备"));

        View footerView = LayoutInflater.from(mContext).inflate(R.layout.layout_device_footer, null);
        LinearLayout llSearchMore = footerView.findViewById(R.id.ll_search_more);
        mPbSearchLoading = footerView.findViewById(R.id.pb_search_loading);
        mPbSearchLoading.setVisibility(View.GONE);
        mAdapter.addFooterView(footerView);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new OnSimpleClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemClick(adapter, view, position);
                // A tap on the already connected device (matched by toString) does nothing.
                // Otherwise the pending auto-connect is cancelled so it cannot connect another
                // device, the tapped one is connected, the drawer closes and the connecting text
                // appears one second later.
                DeviceInfo d = mAdapter.getData().get(position);
                Device device = mDeviceManager.getDeviceConnected();
                if (device != null && device.getDeviceInfo().toString().equals(d.toString())) {
                    return;
                }
                mHandlerAutoConnect.removeCallbacks(mRunnableAutoConnect);
                mDeviceManager.connect(mContext, d);
                mDrawerLayout.closeDrawer(Gravity.START);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectIng();
                    }
                }, 1000);
            }
        });

        // Drops any current connection before restarting discovery; the spinner is hidden again by
        // deviceDiscovered for a new device, deviceConnected or deviceConnectionFailed.
        llSearchMore.setOnClickListener(v -> {
            if (mDeviceManager.getDeviceConnected() != null) {
                mDeviceManager.disconnect();
            }
            mDeviceManager.startDiscovery(mContext);
            mPbSearchLoading.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Sizes the drawer to the full screen, resets the state text and shows the target PEF. A null
     * target or a negative number shows 0, "300" shows "PEF目标值 : 300L/m", and an empty or
     * non-numeric value throws NumberFormatException.
     */
    private void initView() {
        mDrawerLayout =  findViewById(R.id.drawerLayout);
        ViewGroup.LayoutParams layoutParams = mDrawerLayout.getLayoutParams();
        layoutParams.width = WindowUtils.getScreenWidth(getActivity());
        layoutParams.height = WindowUtils.getScreenHeight(getActivity());
        mDrawerLayout.setLayoutParams(layoutParams);
        mTvConnectState.setText("请连接设备");
        String target;
        if(MirApplication.getInstance().getUserInfo().data.pef != null){
            if (Integer.valueOf(MirApplication.getInstance().getUserInfo().data.pef) >= 0){
                target = "PEF目标值 : " + MirApplication.getInstance().getUserInfo().data.pef +"L/m";
            }else {
                target = "PEF目标值 : 0L/m";
            }
        }else {
            target = "PEF目标值 : 0L/m";
        }
        mTvTargetPef.setText(target);
    }

    private void searchDevice() {
        // Does nothing until initDevice or initPatient has created the manager.
        if (mDeviceManager == null) return;
        mDeviceManager.startDiscovery(mContext);
        mTvConnectState.setText("正在搜索设备");
        // After three seconds mRunnableAutoConnect connects to a listed device if the user has not
        // picked one.
        autoConnect();
    }

    private void autoConnect() {
        // Removing first keeps at most one pending auto-connect, so each new search restarts the
        // three-second wait.
        mHandlerAutoConnect.removeCallbacks(mRunnableAutoConnect);
        mHandlerAutoConnect.postDelayed(mRunnableAutoConnect, 3000);
    }

    private void connectIng() {
        mTvConnectState.setText("正在连接中");
    }

    private void connectSuccess(Device device) {
        // A pending auto-connect would drop this link and connect again, even after the screen has closed.
        mHandlerAutoConnect.removeCallbacks(mRunnableAutoConnect);
        mAdapter.notifyDataSetChanged();
        mTvConnectState.setText("连接成功");
        // Replaces the success text at once, so the user sees the breathing prompt.
        mTvConnectState.setText("请快速呼吸");
        // The serial number becomes the connected device's label in the header.
        mDeviceName = device.getDeviceInfo().getSerialNumber();
        mTvSearchDevice.setText("断开连接");
        mCurDevice.setText(mDeviceName);
    }

    /**
     * Runs on disconnect and after every upload response. restore zeroes the result count, so a
     * new round of measurements starts from the first dot.
     */
    private void connectDis() {
        mAdapter.notifyDataSetChanged();
        mTvSearchDevice.setText("搜索设备");
        mTvConnectState.setText("连接中断");
        mTvResult.setText(UiUtils.getString(R.string.lm0));
        mCurDevice.setText("");
        restore();
    }

    /**
     * Resets the same views as connectDis but keeps the result count and the best values.
     */
    private void connectFail() {
        mAdapter.notifyDataSetChanged();
        mTvSearchDevice.setText("搜索设备");
        mTvConnectState.setText("连接失败");
        mTvResult.setText(UiUtils.getString(R.string.lm0));
        mCurDevice.setText("");
    }

    private int mProgress = 0;

    /**
     * Ramps mProgress up one step per message until it reaches mRate, then back down to 0.
     * Messages are sent without delay, so with mRate 80 it takes 80 increments, a switch to
     * message 1, then 80 decrements before returning.
     */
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


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults[0] is the coarse location permission; when granted, discovery is restarted,
        // and when denied a hint is shown.
        if (requestCode == PERMISSION_REQUEST_COARSE_LOCATION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mDeviceManager.startDiscovery(mContext);
            } else {
                ToastUtils.show(mContext, UiUtils.getString(R.string.test_search_not_permissions_hint));
            }
        }
    }

    /**
     * Each UI change is wrapped in runOnUiThread, which runs it at once on the main thread or
     * posts it there otherwise.
     */
    DeviceManagerCallback deviceManagerCallback = new DeviceManagerCallback() {
        @Override
        public void deviceDiscovered(final DeviceInfo deviceInfo) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvConnectState.setText("正在搜索设备");
                    // Devices are matched by toString, so a device reported again by discovery is
                    // not added twice.
                    boolean isExist = false;
                    for (DeviceInfo device : mAdapter.getData()) {
                        if (device.toString().equals(deviceInfo.toString())) {
                            isExist = true;
                        }
                    }
                    if (!isExist) {
                        mIndicateDotView =  findViewById(R.id.indicateDotView);
                        mPbSearchLoading.setVisibility(View.GONE);
                        // Type 1 lists names containing "bank" and hides the dot indicator; any
                        // other type lists names containing "one" (Smartone) and shows it. Both
                        // branches then connect to the first listed entry, which need not be the
                        // device just found, and stop discovery so no further devices arrive.
                        if (deviceType == 1){
                            if (deviceInfo.getName().contains("bank")) {
                                mAdapter.addData(deviceInfo);
                                if (mAdapter.getData().size() > 0) {
                                    mIndicateDotView.setVisibility(View.INVISIBLE);
                                    mDeviceManager.connect(mContext, mAdapter.getData().get(0));
                                    connectIng();
                                    mDeviceManager.stopDiscovery();
                                }
                            }
                        }

                        if (deviceType !=1){
                            if (deviceInfo.getName().contains("one")) {
                                mAdapter.addData(deviceInfo);
                                if (mAdapter.getData().size() > 0) {
                                    mIndicateDotView.setVisibility(View.VISIBLE);
                                    mDeviceManager.connect(mContext, mAdapter.getData().get(0));
                                    connectIng();
                                    mDeviceManager.stopDiscovery();
                                }
                            }
                        }


                    }
                }
            });

        }

        @Override
        public void deviceConnected(final Device device) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the FVC start takes the turbine type and the byte argument; the
                    // PEF/FEV1 start uses the shorter overload.
                    Device.TurbineType turbineType = Device.TurbineType.reusable;
                    mPbSearchLoading.setVisibility(View.GONE);
                    // The device callback is attached before startTest so the first flow packets
                    // and results reach deviceCallback.
                    device.setDeviceCallback(deviceCallback);
                    if (deviceType ==1){
                        device.startTest(getApplicationContext(), Device.TestType.Fvc, (byte) 15, turbineType);
                    }else {
                        device.startTest(getApplicationContext(), Device.TestType.PefFev1);
                    }

                    connectSuccess(device);
                }
            });
        }

        @Override
        public void deviceDisconnected(final Device device) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connectDis();
                }
            });
        }

        @Override
        public void deviceConnectionFailed(DeviceInfo deviceInfo) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPbSearchLoading.setVisibility(View.GONE);
                    connectFail();
                }
            });
        }

        @Override
        public void bluetoothLowEnergieIsNotSupported() {
            //Provide an appropriate message to the end user.
            ToastUtils.show(mContext, UiUtils.getString(R.string.hint_no_bluetooth_min));
        }

        @Override
        public void bluetoothIsPoweredOFF() {
            //Request the user to power it ON
            final Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The system enable-Bluetooth prompt is started without a request code, so no result
            // comes back to this screen.
            mContext.startActivity(intent);
        }

        @Override
        public void accessCoarseLocationPermissionRequired() {
            // The grant or denial arrives in onRequestPermissionsResult with request code 1.
            mDeviceManager.requestCoarseLocationPermission(mContext, PERMISSION_REQUEST_COARSE_LOCATION);
        }
    };

    DeviceCallback deviceCallback = new DeviceCallback() {

        @Override
        public void flowUpdated(final Device device, final float flow, final int volumeStep, final boolean isFirstPackage) {
            // These two percentages drive the two water columns. The view work is posted to
            // mHandlerUpdateTest, whose Handler is created with the activity on the main thread,
            // so the views are only touched there. Without a patient (a stored birthday, height or
            // weight that does not parse) the columns stay as they are.
            if (mPatient == null) {
                return;
            }
            mPredictedPercentageOfTarget = mPatient.predictedPercentageOfTargetWithFlow(flow, volumeStep, isFirstPackage);
            mActualPercentageOfTarget = mPatient.actualPercentageOfTargetWithFlow(flow, volumeStep, isFirstPackage);
            mHandlerUpdateTest.post(mRunnableUpdateTest);
        }

        // The oximetry, flow-monitor and software-update events have empty bodies and do not
        // change this screen.
        @Override
        public void OximetryPletismographicValuesUpdated(double value, int min, int max) {

        }

        @Override
        public void flowFT_MonitorUpdated(float flow) {

        }

        @Override
        public void oximetryValuesUpdated(final int PPG_signal, final int oxygenSaturation, int pulseRate, Device.OximetryWarnings warning, boolean valuesSaseble) {

        }

        @Override
        public void softwareUpdateProgress(float progress, Device.UpdateStatus status, String statusMsg) {

        }
        // Created while the activity is constructed, so it posts to the main thread. The switch
        // has only a default branch, so every quality code shows the text in result.
        Handler handleUpdateResult = new Handler();

        Runnable runUpdateResult =new Runnable() {
            @Override
            public void run() {
                switch (qualityMsgCode) {
                    default:
                        mTvResult.setText(result);
                        Log.d("resultsss", "run: 结果"+result);
                }
            }
        };
        @Override
        public void resultsUpdated(ResultsPefFev1 results) {
            Log.d("Results PEF ", String.valueOf(results.getPef_cLs() / 100.0F) + " L/s");
            result = "PEF: " + String.valueOf(results.getPef_cLs() * 60 /100.0F) +" L/m | "+"FEV1: " + String.valueOf(results.getFev1_cL() / 100.0F) + " L \n"
                    + "PefTime: " + String.valueOf(results.getPefTime_msec()) + " ms" + " | "+"Evol: " + String.valueOf(results.geteVol_mL()) + " ml";
            Log.d("Results PEF ", String.valueOf(results.getPef_cLs() / 100.0F) + " L/s");
            Log.d("Results PEFaaa ", "bank"+ result);
            resultPefString = String.valueOf(results.getPef_cLs() *60 /100.0F);
            fev1String = String.valueOf(results.getFev1_cL() / 100.0F);
            mNumber++;
            // Zeroed percentages empty both columns once a test result is in.
            mPredictedPercentageOfTarget = 0F;
            mActualPercentageOfTarget = 0F;
            mHandlerUpdateTest.post(mRunnableUpdateTest);
            mHandleUpdateProgress.sendEmptyMessage(0);
            mHandlerUpdateResult.post(mRunnableUpdateResult);
            handleUpdateResult.post(runUpdateResult);
        }

        @Override
        public void resultsUpdated(ResultsFvc results) {

            result = "PEF: " + String.valueOf(results.getPef_cLs() *60 /100.0F) + " L/m | "+"FEV1: " + String.valueOf(results.getFev1_cL() / 100.0F) + " L "
                    + "\nFVC: " + String.valueOf(results.getFvc_cL() / 100.0F) + " L"+" | "+"FEV1/FVC: "+String.valueOf(Math.round(results.getFev1_Fvc_pcnt() * 100.0F) / 100.0F) +"% \n"
                    + "FEV6: " + String.valueOf(results.getFev6_cl() / 100.0F) + " L"+" | "+"FEF2575: " + String.valueOf(results.getFef2575_cLs() / 100.0F) + " L/s";
            Log.d("Results2222", "restlyPEF" + result);
            resultPefString = String.valueOf(results.getPef_cLs() *60 /100.0F);
            fev1String = String.valueOf(results.getFev1_cL() / 100.0F);
            fvcString = String.valueOf(results.getFvc_cL() / 100.0F);
            fev6String = String.valueOf( results.getFev6_cl() / 100.0F);
            // Rounds to two decimals by rounding the value times 100 and dividing by 100: 78.456
            // becomes 7846 and then 78.46.
            fev1CfvcString = String.valueOf(Math.round(results.getFev1_Fvc_pcnt() * 100.0F) / 100.0F);
            pef2575String = String.valueOf(results.getFef2575_cLs() / 100.0F);
            mResultPef = String.valueOf(results.getPef_cLs() * 60 /100)+" L/m";
            // Parsed again on each result; a non-numeric stored target throws inside this
            // callback.
            int mTargetPef = Integer.parseInt(MirApplication.getInstance().getUserInfo().data.pef);
            float mPef = results.getPef_cLs() * 60 /100;
            float mFevOne = results.getFev1_cL() / 100.0F;
            int mFevOnePercent = results.getFev1_cL();
            float mFevOnePercentParse = Math.round(results.getFev1_Fvc_pcnt() * 100.0F);
            float mFev6 = results.getFev6_cl();
            float mFev2575 = results.getFef2575_cLs();

            // e.g. mPef 240 and target 300: 240 / 300 * 100 = 80, cast to 80.
            mRate = (int) (mPef / mTargetPef * 100f);
            mNumber++;
            if (mPef > mMaxResult) {
                mMaxResult = mPef;

            }
            if (mFevOne > mMaxResultFEV1) {
                mMaxResultFEV1 = mFevOne;
            }

            mPredictedPercentageOfTarget = 0F;
            mActualPercentageOfTarget = 0F;
            mHandlerUpdateTest.post(mRunnableUpdateTest);
            mHandleUpdateProgress.sendEmptyMessage(0);
            handleUpdateResult.post(runUpdateResult);
            getInfomation();

        }

        @Override
        public void resultsUpdated(ResultsOxy results) {
        }

        @Override
        public void testRestarted(Device device) {
            mHandlerUpdateTest.post(mRunnableUpdateTest);
        }

        @Override
        public void testStopped(Device device) {
            Log.d("Results", "5678" );
        }

        @Override
        public void testStarted(Device device) {
            mHandlerUpdateTest.post(mRunnableUpdateTest);
        }
    };

    /**
     * Written by flowUpdated and the result callbacks and read by mRunnableUpdateTest.
     */
    private Float mPredictedPercentageOfTarget = 0.0f;
    private Float mActualPercentageOfTarget = 0.0f;
    /**
     * Set only by the FVC result callback and shown by mRunnableUpdateResult.
     */
    private String mResultPef;
    private Float nFEV6 = 0.0f;
    private Float FEF2575 = 0.0f;
    private Float FEV1cFVC = 0.0f;
    private Float FEVone = 0.0f;
    private Float nFVC = 0.0f;

    /**
     * Created with the activity on the main thread, so mRunnableUpdateTest touches views only
     * there.
     */
    private Handler mHandlerUpdateTest = new Handler();
    private Runnable mRunnableUpdateTest = new Runnable() {

        @Override
        public void run() {
            Log.d("Results", "run:kaishishuaxci " );
            // The views are looked up again on each run, and the dot count comes from mNumber.
            mIndicateDotView =  findViewById(R.id.indicateDotView);
            mWvcTarget =  findViewById(R.id.wcv_target);
            mWvcTest =  findViewById(R.id.wcv_test);
            mIndicateDotView.setNumber(mNumber);
            mWvcTarget.setProgress(mPredictedPercentageOfTarget);
            mWvcTest.setProgress(mActualPercentageOfTarget);
            Log.d("TAG", "run----number " + mNumber);
            Log.d("TAG", "run----目标值 " + mPredictedPercentageOfTarget);
            Log.d("TAG", "run---- 测试值" + mActualPercentageOfTarget);
            Log.d("TAG", "run---- mResultPef" + mResultPef);
        }
    };

    private Handler mHandlerUpdateResult = new Handler();
    private Runnable mRunnableUpdateResult = new Runnable() {
        @Override
        public void run() {
            // Shows mResultPef, which stays null until an FVC result has arrived.
            mTvResult.setText(mResultPef);
            if (mNumber >= 3) {
                getInfomation();
            }
        }
    };

    /**
     * Used only for mRunnableAutoConnect; each manual tap and each connect success removes its
     * pending run.
     */
    private Handler mHandlerAutoConnect = new Handler();
    // 连接之前连接过的设备，如果列表中没有该设备，则连接搜索到的第一个设备
    private Runnable mRunnableAutoConnect = new Runnable() {
        @Override
        public void run() {
            // With nothing listed after three seconds, the prompt goes back to asking for a
            // connection.
            List<DeviceInfo> devInfoList = mAdapter.getData();
            if (devInfoList.size() > 0) {
                DeviceInfo mLastConnectedDeviceInfo = mDeviceManager.getLastConnectedDeviceInfo(mContext);
                if (mLastConnectedDeviceInfo != null) {
                    boolean isDevExist = false;
                    for (DeviceInfo info : devInfoList) {
                        // The previous device is recognised by toString. When it is found, the
                        // stored DeviceInfo object is connected rather than the list entry.
                        if (info.toString().equals(mLastConnectedDeviceInfo.toString())) {
                            isDevExist = true;
                        }
                    }
                    connectIng();
                    if (isDevExist) {
                        mDeviceManager.connect(mContext, mLastConnectedDeviceInfo);
                    } else {
                        mDeviceManager.connect(mContext, devInfoList.get(0));
                    }
                } else {
                    connectIng();
                    mDeviceManager.connect(mContext, devInfoList.get(0));
                }
            } else {
                mTvConnectState.setText("请连接设备");
            }
        }
    };

    /**
     * Clears the count, dots, result text and best values; mRate and the stored result strings
     * keep their last values.
     */
    public void restore() {
        mNumber = 0;
        mIndicateDotView.setNumber(mNumber);
        mTvResult.setText(UiUtils.getString(R.string.lm0));
        mMaxResult = 0;
        mMaxResultFEV1 = 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("huidiao", "onActivityResult: cesihuidiao");
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                heightString = String.valueOf(data.getIntExtra("height_a", 0));
                weightString = String.valueOf(data.getIntExtra("weight_a", 0));
                pefString = data.getStringExtra("pef");
                birthdayString = data.getStringExtra("birthday");
                nationString = data.getStringExtra("nation");
                sexString = data.getStringExtra("sex");
                isotherString = data.getStringExtra("isother");
                mTvTargetPef.setText("PEF目标值 : " + pefString + "L/m");

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void collectCard() {
    }

    /**
     * Returns true only when it actually closed an open drawer, so a caller can tell whether the
     * event was used.
     */
    public boolean closeDrawerLayout() {
        if (mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
                return true;
            }
        }
        return false;
    }

    /**
     * Toolbar navigation toggles the start drawer that holds the device list.
     */
    public void openOrCloseDrawer() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Posts the current measurement and profile fields to the scheme endpoint. When isotherString
     * contains "1", height and weight go as height_a and weight_a with isother "1" and success
     * opens SmartTestRelutActivity; otherwise they go as height and weight with isother "0" and
     * success opens MirTestSmartResultActivity. Success needs isSuccess and code 0, and either
     * response calls connectDis, which zeroes the result count.
     */
    private void getInfomation(){
        String deviceType = "0";
        if (this.deviceType==1){
            deviceType = "1";
        }
        // The local string shadows the field, and this final copy lets the response lambdas put it
        // into the "device" extra.
        final String device = deviceType;
        if (isotherString.contains("1")){
            new HttpService(getActivity(), HttpMethod.POST)
                    .addUrl("https://pft-service.example/api/Scheme/pft")
                    .addParam("token", MirApplication.getInstance().getToken())
                    .addParam("height_a", heightString.trim())
                    .addParam("weight_a", weightString.trim())
                    .addParam("pef", resultPefString.trim())
                    .addParam("fev1", fev1String.trim())
                    .addParam("fvc", fvcString.trim())
                    .addParam("fev6", fev6String.trim())
                    .addParam("fev1/fvc", fev1CfvcString.trim())
                    .addParam("pef2575", pef2575String.trim())
                    .addParam("isother", "1")
                    .addParam("target_v", pefString.trim())
                    .addParam("device", deviceType)
                    .addResponseInfoClass(UserBean.class)
                    .execute((isSuccess, code, errorType, info) -> {
                        if (isSuccess && code == 0) {
                            // The UI is reset before the result screen opens, so the next
                            // measurements start a new round of three.
                            connectDis();
                            LogUtil.e("getDeviceDetails", "sss" + info.toString() );
                            Intent intent = new Intent();
                            intent.putExtra("pef", resultPefString);
                            intent.putExtra("fev1", fev1String);
                            intent.putExtra("fvc", fvcString);
                            intent.putExtra("fev6", fev6String);
                            intent.putExtra("fev1cfvc", fev1CfvcString);
                            intent.putExtra("pef2575", pef2575String);
                            intent.putExtra("isother", "1");
                            intent.putExtra("device", device);
                            intent.setClass(getActivity(), SmartTestRelutActivity.class);
                            startActivity(intent);
                        } else {
                            // On failure or a non-zero code, only the UI reset and a log happen;
                            // no retry is made.
                            connectDis();
                            LogUtil.e("getDeviceDetails", "" + info.toString());
                        }
                    });
            }else {
                new HttpService(getActivity(), HttpMethod.POST)
                        .addUrl("https://pft-service.example/api/Scheme/pft")
                        .addParam("token", MirApplication.getInstance().getToken())
                        .addParam("height", heightString.trim())
                        .addParam("weight", weightString.trim())
                        .addParam("pef", resultPefString.trim())
                        .addParam("fev1", fev1String.trim())
                        .addParam("fvc", fvcString.trim())
                        .addParam("fev6", fev6String.trim())
                        .addParam("fev1/fvc", fev1CfvcString.trim())
                        .addParam("pef2575", pef2575String.trim())
                        .addParam("isother", "0")
                        .addParam("target_v", pefString.trim())
                        .addParam("device", deviceType)
                        .addResponseInfoClass(UserBean.class)
                        .execute((isSuccess, code, errorType, info) -> {
                            if (isSuccess && code == 0) {
                                connectDis();
                                LogUtil.e("getDeviceDetails", "sss" + info.toString() );
                                Intent intent = new Intent();
                                intent.putExtra("pef", resultPefString);
                                intent.putExtra("fev1", fev1String);
                                intent.putExtra("fvc", fvcString);
                                intent.putExtra("fev6", fev6String);
                                intent.putExtra("fev1cfvc", fev1CfvcString);
                                intent.putExtra("pef2575", pef2575String);
                                intent.putExtra("isother", "0");
                                intent.putExtra("device", device);
                                intent.setClass(getActivity(), MirTestSmartResultActivity.class);
                                startActivity(intent);
                            } else {
                                connectDis();
                                LogUtil.e("getDeviceDetails", "" + info.toString());
                            }
                        });


            }




    }
}
