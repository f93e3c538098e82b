/*
 * Settings screen: it wires each settings row to one click handler, shows the cache-size text, and
 * refreshes the shared MirApplication.ringBound flag from the ring-info request each time the
 * screen resumes. onClick dispatches by view id. Some rows open other screens, and cache cleaning
 * recomputes the size text. Sign-out and a successful account cancellation both clear the stored
 * user, token and ring data, then go to LoginActivity. The unbind row only reads ringBound, so its
 * answer depends on the latest getDeviceDetails response, or on the flag's earlier value while
 * that request is still pending.
 */
package com.welrafen.yrktp.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.DeviceStateBean;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.ui.login.LoginActivity;
import com.welrafen.yrktp.utils.ActivityUtils;
import com.welrafen.yrktp.utils.DataCleanManager;
import com.welrafen.yrktp.utils.LogUtil;
import com.welrafen.yrktp.utils.ToastUtil;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    private TextView title;
    private Button signOut;  //退出登陆
    private LinearLayout password, phone, clean,common, about,unbind,cancellation,privacyPolicy;  //修改密码,换绑手机，清理缓存，关于,设备解绑
    private TextView cacheNumber;
    /**
     * Shared by several onClick branches and the cancellation callback; each branch builds a fresh
     * Intent before starting it.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setToolbar();
        initView();
        // The size is computed here and again only after a clean; the catch keeps a failure in the
        // size lookup from aborting onCreate, leaving the label as laid out.
        try {
            cacheNumber.setText(DataCleanManager.getTotalCacheSize(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so ringBound catches up with an unbind done in
        // UnbindActivity before the unbind row is tapped again.
        getDeviceDetails();
    }
    private void initView() {
        mToolbar = findViewById(R.id.title_toolbar);
        title = findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.me_item_setting_text));
        mToolbar.setNavigationIcon(R.mipmap.ic_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        signOut = findViewById(R.id.setting_sign_out);
        signOut.setOnClickListener(this);
        password = findViewById(R.id.setting_change_password);
        phone = findViewById(R.id.setting_change_phone);
        common = findViewById(R.id.setting_common);
        about = findViewById(R.id.setting_about_us);
        password.setOnClickListener(this);
        phone.setOnClickListener(this);
        common.setOnClickListener(this);
        about.setOnClickListener(this);
        cacheNumber = findViewById(R.id.setting_cache_number);
        clean = findViewById(R.id.setting_clean_cache);
        clean.setOnClickListener(this);
        unbind = findViewById(R.id.setting_unbind);
        unbind.setOnClickListener(this);
        cancellation = findViewById(R.id.setting_cancellation);
        cancellation.setOnClickListener(this);
    }
    /**
     * Sends the stored token to getRingInfo; ringBound ends true only for success, code 0 and
     * non-null data, while a failed call, a nonzero code or null data all set it false.
     */
    private void getDeviceDetails() {
        HttpService service = new HttpService(getActivity(), HttpMethod.GET);
        service.addUrl("https://api.example/api/Users/getRingInfo?").
                addParam("token", MirApplication.getInstance().getToken()).addResponseInfoClass(DeviceStateBean.class).execute((success, code, message, result) -> {
            if (success && code == 0) {  //信息获取成功
                LogUtil.e("getDeviceDetails", "sss" + result.toString());
                if (((DeviceStateBean) result).data!=null){  //判断实体null，兼容解除绑定状态跳转
                    MirApplication.ringBound = true;
                } else {
                    MirApplication.ringBound = false; // 未绑定(如解绑后或换了账号)时不留上次的 true
                }

            } else {
                MirApplication.ringBound = false;
                LogUtil.e("getDeviceDetails", "失败了" + message);
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_about_us:  //关于我们
                AboutUsActivity.start(getContext(),3);
                break;
            case R.id.setting_change_password:  //修改密码
                intent = new Intent(SettingActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_change_phone: //换绑手机
                intent = new Intent(SettingActivity.this, ChangePhoneActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_clean_cache:  //清理缓存
                // Clear first, then read the size again, so the label shows what is left after
                // clearing.
                DataCleanManager.clearAllCache(getContext());
                try {
                    cacheNumber.setText(DataCleanManager.getTotalCacheSize(getContext()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.setting_common:  //通用
                AboutUsActivity.start(getContext(),6);
                break;
            case R.id.setting_sign_out:   //退出登录
                // Order matters: stored account data is cleared, then open screens are closed,
                // then login is started and this activity finished, so nothing left behind still
                // holds the old token.
                MirApplication.getInstance().saveOrUpdateUserData(null);
                MirApplication.getInstance().saveOrUpdateToken(null);
                MirApplication.getInstance().saveOrUpdateRingData(null);
                ActivityUtils.getInstance().exitSystem(); // 关闭主界面等, 登录界面返回键不再回到已退出的账号
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.setting_unbind:     //解除绑定
                // The value comes from the most recent getDeviceDetails response, not from a
                // request made on this tap.
                if (MirApplication.ringBound){
                    UnbindActivity.start(getContext());
                }else {
                    ToastUtil.show(getContext(),"您未绑定指环");
                }
                break;
            case R.id.setting_cancellation:  //注销账号
                // The cancellation request is sent straight from the tap.
                setCancellation(null);
                break;
            default:;
        }
    }

    /**
     * Success with code 0 clears the same stored data as sign-out, returns to LoginActivity and
     * shows the server message; any other result leaves the screen unchanged and shows nothing.
     */
    private void setCancellation(String s) {
        HttpService service = new HttpService(getActivity(), HttpMethod.GET);
        service.addUrl("https://api.example/api/users/cancellation").
                addParam("token", MirApplication.getInstance().getToken()).addResponseInfoClass(DeviceStateBean.class).execute((success, code, message, result) -> {
            if (success && code == 0) {  //信息获取成功
                MirApplication.getInstance().saveOrUpdateUserData(null);
                MirApplication.getInstance().saveOrUpdateToken(null);
                MirApplication.getInstance().saveOrUpdateRingData(null);
                ActivityUtils.getInstance().exitSystem();
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                ToastUtil.shortToast(this, message);
            }
        });
    }
}
