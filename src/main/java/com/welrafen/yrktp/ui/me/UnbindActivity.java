/*
 * Shows the bound ring's details and lets the user unbind it. onCreate requests ring info, and
 * only a successful response with non-null data fills bean and the text views. A set bean is what
 * allows the unbind button to proceed, and the application's ringRunning flag must also be false.
 * After the confirm dialog, a POST with type 2 is sent. On success it clears the user info's
 * device fields and the ring MAC, sets ringBound false and bindRing true, then closes the screen.
 */
package com.welrafen.yrktp.ui.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.DeviceStateBean;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.preferences.AppPreferences;
import com.welrafen.yrktp.utils.DialogUtil;
import com.welrafen.yrktp.utils.ToastUtil;
import com.welrafen.yrktp.utils.UiUtils;

/**
 * 解除绑定
 */
public class UnbindActivity extends BaseActivity {
    private Toolbar mToolbar;
    private TextView title;
    private TextView mac;  //MAC地址
    private TextView sn;  //系列码
    private TextView size;   //适半码
    private TextView fir_version;  //固件版本
    private TextView hw_version;  //硬件版本
    /**
     * Last ring-info response that carried data; it stays null until one arrives, and the button
     * checks it before unbinding.
     */
    private DeviceStateBean bean;
    private Button mButton;
    /**
     * Opens this screen with no extras; everything shown comes from the request made in onCreate.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UnbindActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind);
        setToolbar();
        initView();
        // Called after initView so the text views exist before setView fills them.
        getDeviceDetails();
    }

    private void getDeviceDetails() {
        HttpService service = new HttpService(getActivity(), HttpMethod.GET);
        service.addUrl("https://api.example/api/Users/getRingInfo?").
                addParam("token", MirApplication.getInstance().getToken()).addResponseInfoClass(DeviceStateBean.class).execute((success, code, message, result) -> {
            if (success && code == 0 && ((DeviceStateBean) result).data != null) {  //信息获取成功且有绑定的戒指
                bean = ((DeviceStateBean) result);
                setView();
            } else {
                // A failure, a nonzero code or missing ring data all show the server message and
                // leave bean as it was.
                ToastUtil.show(getContext(), message);
            }
        });
    }

    /**
     * Reads bean.data without a null check, so it is reached only from the branch that already
     * checked data is non-null.
     */
    private void setView() {
        size.setText(bean.data.size);
        sn.setText(bean.data.sn);
        mac.setText(bean.data.mac);
        fir_version.setText(bean.data.fir_version);
        hw_version.setText(bean.data.hw_version);
    }

    private void initView() {
        mToolbar = findViewById(R.id.title_toolbar);
        title = findViewById(R.id.toolbar_title);
        title.setText("我的戒指");
        mToolbar.setNavigationIcon(R.mipmap.ic_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mac = findViewById(R.id.unbind_mac);
        sn = findViewById(R.id.unbind_sn);
        size = findViewById(R.id.unbind_size);
        fir_version = findViewById(R.id.unbind_fir_version);
        hw_version = findViewById(R.id.unbind_hw_version);
        mButton = findViewById(R.id.unbing_button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean == null) {  //戒指信息未返回或获取失败
                    ToastUtil.shortToast(UnbindActivity.this, "未获取到戒指信息");
                } else if (!MirApplication.getInstance().ringRunning) {  //未下发暂停
                    unbinding();
                } else {
                    ToastUtil.shortToast(UnbindActivity.this, "您需要暂停戒指！");
                }
            }
        });
    }

//   解除绑定
    private void unbinding() {
        // Only the confirm button leads on to requestUnbind; the cancel listener is empty, so
        // cancelling just closes the dialog.
        DialogUtil.showDialog(getContext(), "", "设备:" + bean.data.mac + " 已有绑定用户,是否要继续解绑?", UiUtils.getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestUnbind();
                    }
                }, UiUtils.getString(R.string.cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, false);
    }

    private void requestUnbind() {
        HttpService service = new HttpService(getActivity(), HttpMethod.POST);
        // The token and type 2 are posted to ringBinding for the unbind.
        service.addUrl("https://api.example/api/Users/ringBinding?").
                addParam("token", MirApplication.getInstance().getToken()).addParam("type", 2).
                addResponseInfoClass(DeviceStateBean.class).execute((success, code, message, result) -> {
            if (success && code == 0) {  //信息获取成功
                ToastUtil.show(getContext(), UiUtils.getString(R.string.setting_unbind_toast_success));
                // Device token and MAC are nulled on the cached user info before reSaveUserInfo,
                // so the save runs on the changed object.
                MirApplication.getInstance().getUserInfo().data.device_token = null;
                MirApplication.getInstance().getUserInfo().data.device_mac = null;
                MirApplication.getInstance().reSaveUserInfo();
                AppPreferences.setUnbind();
                MirApplication.getInstance().bindRing = true;
                MirApplication.getInstance().RingMAC = null;
                // Setting ringBound false here makes SettingActivity's unbind row show the
                // not-bound toast until its own onResume request returns.
                MirApplication.ringBound = false;
                finish();
                } else {
                ToastUtil.show(getContext(), message);
            }
        });
    }
}
