/*
 * Shows a portrait splash screen with a countdown label, then opens LoginActivity. onCreate first
 * checks connectivity; with no network it jumps to login at once and finishes, so the rest of
 * setup is skipped. On API 23 and above the permission check runs first, and the countdown starts
 * either when every permission is already granted or when the request result arrives, granted or
 * not; older versions start the countdown directly. Tapping the label skips ahead, and the shared
 * timeStatu flag keeps the delayed jump from opening a second login screen. onDestroy cancels both
 * the timer and any pending handler posts.
 */
package com.welrafen.yrktp.ui.main;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.ui.login.LoginActivity;
import com.welrafen.yrktp.utils.NetUtil;
import com.welrafen.yrktp.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SplashScreenActivity extends Activity {
    private TextView time;
    private MyCountDownTimer countDownTimer;
    private final int mRequestCode = 100;
    /**
     * Cleared when the user taps the countdown label, so the delayed runnable posted in
     * startCountDown does nothing afterwards.
     */
    private boolean timeStatu = true;// 倒计时和前进逻辑并发的时候使用
    private Handler handler = new Handler();
    /**
     * Permissions still ungranted at the last check; only its size is used to decide whether a
     * request is made.
     */
    private List<String> mPermissionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splashscreen);
        initView();
        initNetWork();
        // initNetWork may already have finished the activity when offline; returning here avoids
        // creating the timer or asking for permissions on a screen that is closing.
        if (isFinishing()) {
            return;
        }
        // 3000 ms in total with a 1000 ms tick; each tick shows the remaining time in whole
        // seconds.
        countDownTimer = new MyCountDownTimer(3 * 1000, 1000);
        // Runtime permissions exist only from Android 6.0 (API 23); below that they are granted at
        // install, so the countdown can start right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initPermission();
        } else {
            startCountDown();
        }

    }

    /**
     * When offline it goes straight to login and finishes this screen; when online it does
     * nothing.
     */
    private void initNetWork() {
        if (!NetUtil.isNetworkConnected(this)) {
            startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
            finish();
        }
    }

    private void initPermission() {
        mPermissionList.clear();//清空没有通过的权限
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
        //逐个判断权限是否被授予，没有通过的权限加入mPermissionList中
        for (int i = 0; i < permissions.length; i++) {
            // Each permission is checked on its own, and only the ungranted ones are collected.
            if (ContextCompat.checkSelfPermission(this, permissions[i]) !=
                    PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        //申请权限
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            // The full permissions array is passed here, not mPermissionList, and the countdown
            // waits for onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        } else {
            //权限全部通过，进行事务处理
            startCountDown();
        }
    }

    /**
     * 查看手机的蓝牙使用情况
     */
    private void bleCheck() {
        // 检测蓝牙是否可用，未开启则请求开启
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        // A null adapter and a disabled one are handled alike: both launch the system prompt to
        // turn Bluetooth on, with request code 1.
        if (mBluetoothAdapter==null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }
    }

    /**
     * 开始计时
     */
    private void startCountDown() {
        // Requires countDownTimer, which onCreate creates first; the timer and the delayed post
        // both last 3000 ms, so the label finishes about when navigation happens.
        countDownTimer.start();
        //3秒后执行跳转逻辑
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // False means the user already tapped skip and login was already started.
                if (timeStatu) {
                    Intent intent = new Intent(SplashScreenActivity.this,LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        },3 * 1000);
    }

    private void initView() {
        time = findViewById(R.id.navigation_time);
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before login starts so the still-pending delayed runnable will not open
                // login a second time.
                timeStatu = false;
                Intent intent = new Intent(SplashScreenActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made in initPermission is handled here.
        if (mRequestCode == requestCode) {
            boolean hasPermissionDismiss = false;//有权限没有通过
            // One denied entry is enough to set the flag; an empty grantResults, as returned for a
            // cancelled request, leaves it false.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            // Both branches start the countdown; a denial only adds a toast, so the app continues
            // either way.
            if (hasPermissionDismiss) {//如果有没有被允许的权限
                ToastUtil.show(SplashScreenActivity.this, "权限被阻止,可能会影响硬件的使用。");
                startCountDown();
            } else {
                //全部权限通过，可以进行下一步操作。。。
                startCountDown();
            }

        }
    }


    /**
     * 定义计时器
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            time.setText(getResources().getString(R.string.splashscreen_time_intent));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, e.g. 1999 ms left shows "1" followed by the
            // suffix string.
            time.setText(millisUntilFinished / 1000 + getResources().getString(R.string.splashscreen_time));
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable, so the delayed navigation cannot fire after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null);
        // Null when onCreate returned early because the device was offline.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

}
