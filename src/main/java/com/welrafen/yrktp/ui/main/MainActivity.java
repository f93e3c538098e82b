/*
 * Hosts the main screen, where a radio group switches between a gauging fragment and a "me"
 * fragment in one container. Each fragment is added on first use under a tag equal to its button
 * id, and the previous fragment is then hidden. On creation the activity refreshes the stored user
 * data and token from the server and binds the local service, calling init on its binder once it
 * connects. It also keeps the screen on and asks the server for the latest version code so it can
 * offer an update dialog. The dialog is kept in a field so that an install-permission result can
 * be passed on to it, and the binding is released in onDestroy.
 */
package com.welrafen.yrktp.ui.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.UpdataBean;
import com.welrafen.yrktp.bean.UserBean;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.jobscheduler.IntentWrapper;
import com.welrafen.yrktp.preferences.BasePreferences;
import com.welrafen.yrktp.service.MainService;
import com.welrafen.yrktp.ui.dialog.AppUpdateDialog;
import com.welrafen.yrktp.ui.fragment.GaugingFragment;
import com.welrafen.yrktp.ui.fragment.MeFragment;
import com.welrafen.yrktp.utils.APKVersionCodeUtils;
import com.welrafen.yrktp.utils.ActivityUtils;
import com.welrafen.yrktp.utils.ToastUtil;

public class MainActivity extends BaseActivity {

    private RadioGroup mRadioGroup;
    private RadioButton gaugingbutton, mebutton;
    private FragmentManager manager;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first press always exceed the 5000 ms window.
     */
    private long exitTime = 0;
    /**
     * -1 means no fragment is shown yet, so the first switch skips the hide step.
     */
    private int currentFragmentID = -1;
    private TextView timingDot;
    private BasePreferences preferenes;
    private AppUpdateDialog mAppUpdateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        getMyInfo();
        // The manager must be set before any fragment switch; initView runs earlier but fires no
        // listener, so nothing touches the manager before this.
        manager = getSupportFragmentManager();
        // Shows the gauging tab explicitly, because checking its button in initView happened
        // before the listener existed.
        changeFragmentById(R.id.main_gauging);

        setStartService();
        //点击屏幕不再休眠
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //更新app
        updata();
    }


    /**
     * 更新个人信息
     */
    private void getMyInfo() {
        // Only a success with state 0 changes anything: stored user data is cleared, replaced by
        // the response, its token saved and then re-saved through reSaveToken. Any other outcome
        // leaves stored data as it was.
        new HttpService(getActivity(), HttpMethod.GET)
                .addUrl("https://service.example/api/Users/getUserInfo?")
                .addParam("token", MirApplication.getInstance().getToken())
                .addResponseInfoClass(UserBean.class)
                .execute((isSuccess, state, msg, t) -> {
                    if (isSuccess && state == 0) {
                        UserBean user_info_bean = (UserBean) t;
                        //重置并保存用户信息
                        MirApplication.getInstance().saveOrUpdateUserData(null);
                        MirApplication.getInstance().saveOrUpdateUserData(user_info_bean);
                        MirApplication.getInstance().saveOrUpdateToken(user_info_bean.data.token);
                        //重置token
                        MirApplication.getInstance().reSaveToken();

                    }
                });
    }

    //开启本地服务
    private void setStartService() {
        Intent intent = new Intent();
        intent.setAction("com.patient.service");
        intent.setPackage(getContext().getPackageName());
        // The package restriction limits the action lookup to this app, and BIND_AUTO_CREATE
        // starts the service if it is not running; the matching unbind is in onDestroy.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private void changeFragmentById(int checkedId) {
        // The tag is the button id as text, so a repeated selection finds the same instance
        // instead of adding a second one.
        Fragment fragment = manager.findFragmentByTag(String.valueOf(checkedId));
        if (fragment == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            switch (checkedId) {
                case R.id.main_gauging://测肺
                    transaction.add(R.id.main_view_pager, GaugingFragment.newInstance(), String.valueOf(checkedId));
                    break;
                case R.id.main_me:
                    transaction.add(R.id.main_view_pager, MeFragment.newInstance(), String.valueOf(checkedId));
                    break;
            }
            transaction.commit();
        }
        // Skipped on the first call, when there is nothing to hide yet.
        if (currentFragmentID != -1) {
            Fragment currentFragment = manager.findFragmentByTag(String.valueOf(currentFragmentID));
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.hide(currentFragment);
            // A fragment added just above is visible by default and stays null here, so show is
            // only needed for an existing, previously hidden one.
            if (fragment != null) {
                transaction.show(fragment);
            }
            // Allowing state loss lets a tab switch go through even after the activity state has
            // been saved.
            transaction.commitAllowingStateLoss();
        }
        currentFragmentID = checkedId;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }

    private void initView() {
        timingDot = findViewById(R.id.main_timing_dot);
        mRadioGroup = findViewById(R.id.main_fragment_radio);
        gaugingbutton = findViewById(R.id.main_gauging);
        mebutton = findViewById(R.id.main_me);


        // Checking the button before registering the listener keeps changeFragmentById from
        // running here while the fragment manager is still unset.
        gaugingbutton.setChecked(true);
        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> changeFragmentById(checkedId));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: the first press finds more than 5000 ms since exitTime 0, shows the hint
            // and records the time; a second press within 5 seconds exits, while a later one shows
            // the hint again. Either way the key is consumed.
            if ((System.currentTimeMillis() - exitTime) > 5000) {
                ToastUtil.show(getContext(), "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                ActivityUtils.getInstance().exitSystem();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Requests the version with type 1 and compares the returned android field as an integer with
     * the installed version code; for example, a server value of 12 against an installed 11 opens
     * the dialog, and an empty value stops early.
     */
    private void updata() {
        new HttpService(this, HttpMethod.GET)
                .addUrl("https://service.example/api/Users/getVersion?")
                .addParam("token", MirApplication.getInstance().getToken())
                .addParam("type", 1)
                .addResponseInfoClass(UpdataBean.class)
                .execute((isSuccess, state, msg, t) -> {
                    if (isSuccess && state == 0) {
                        UpdataBean check_bean = (UpdataBean) t;
                        if (check_bean.data.android.isEmpty()) {
                            return;
                        }
                        Log.d("TAG----UPDATA:", (Integer.valueOf(check_bean.data.android) > APKVersionCodeUtils.getVersionCode(getContext())) +"");
                        if (Integer.valueOf(check_bean.data.android) > APKVersionCodeUtils.getVersionCode(getContext())) {
                            Log.d("TAG----", check_bean.data.filepath);
                            Log.d("TAG", APKVersionCodeUtils.getVersionCode(getContext()) + "");
                            promptDialog(check_bean);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the install-permission request is forwarded, and only if the
        // update dialog was actually created.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case AppUpdateDialog.REQUEST_CODE_INSTALL_PERMISSION:
                    if (mAppUpdateDialog != null) {
                        mAppUpdateDialog.onActivityResult();
                    }
                    break;
            }
        }
    }

    /**
     * 弹出更新提示框
     */
    private void promptDialog(UpdataBean updateBean) {
        // Without a download path there is nothing to install, so no dialog is shown.
        if (updateBean.data.filepath.isEmpty()) {
            return;
        }
        // The second argument is the text showing the current and latest version codes; the dialog
        // is stored so onActivityResult can reach it.
        mAppUpdateDialog = AppUpdateDialog.newInstance(updateBean.data.filepath,
                "当前版本 " + APKVersionCodeUtils.getVersionCode(getContext()) + "，最新版本 " + updateBean.data.android,
                updateBean.data.android,
                true);
        mAppUpdateDialog.show(getSupportFragmentManager());
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("connection", "onServiceConnected");
            // The cast requires the binder to be MainService's own CustomBinder, which holds when
            // the service runs in this process.
            MainService.CustomBinder customBinder = (MainService.CustomBinder) service;
            customBinder.init();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("connection", "onServiceDisconnected");
        }
    };

    @Override
    public void onBackPressed() {
        // Does not call super; back handling is left entirely to IntentWrapper.
        IntentWrapper.onBackPressed(this);
    }
}
