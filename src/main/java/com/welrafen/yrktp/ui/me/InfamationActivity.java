/*
 * Lets the user review and save their profile. initData copies the user info cached in the
 * application into seven text fields, when that info exists. The save button first runs
 * isNoEmptey, which checks the fields in order and toasts the first one that is blank after
 * trimming, and only when all pass does getInfomation post the seven trimmed values with the
 * token. The save response is only logged, on success and failure alike, so the user sees no
 * result message and the screen stays open.
 */
package com.welrafen.yrktp.ui.me;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.UserBean;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.utils.LogUtil;
import com.welrafen.yrktp.utils.ToastUtil;

public class InfamationActivity extends BaseActivity {

    private Button mSaveBtn;

    private TextView mName;
    private TextView mCarId;
    private TextView mCarNumber;
    private TextView mHeight;
    private TextView mWeight;
    private TextView mSmoking_history;
    private TextView mComrbidities;


    private TextView title;
    private Toolbar mToolbar;
    private TextView cacheNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infamation);
        setToolbar();
        initView();
        initData();
    }

    private void initData() {
        // Without cached user info no field is filled here, so a save stops at the first field
        // that is still blank.
        if (MirApplication.getInstance().getUserInfo() != null) {
            UserBean userInfo = MirApplication.getInstance().getUserInfo();
            mName.setText(userInfo.data.rname);
            mCarId.setText(userInfo.data.idcard);
            mCarNumber.setText(userInfo.data.visitid);
            mHeight.setText(userInfo.data.height);
            mWeight.setText(userInfo.data.weight);
            mComrbidities.setText(userInfo.data.comorbidities);
            mSmoking_history.setText(userInfo.data.smoking_history);
        }
    }

    private void initView() {

        mToolbar = findViewById(R.id.title_toolbar);
        title = findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.my_infation));
        mToolbar.setNavigationIcon(R.mipmap.ic_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mName = findViewById(R.id.infa_name);

        mCarId = findViewById(R.id.info_card_id);

        mCarNumber = findViewById(R.id.info_card_number);

        mHeight = findViewById(R.id.infa_height);

        mWeight = findViewById(R.id.info_weight);

        mSmoking_history = findViewById(R.id.info_smoking_history);
        mSmoking_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mComrbidities = findViewById(R.id.info_comorbidities);
        mComrbidities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mSaveBtn = findViewById(R.id.my_info_save_btn);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when every field passes the blank check.
                if (isNoEmptey()) {
                    getInfomation();
                }
            }
        });
    }

    /**
     * The checks run in the order the fields were wired and stop at the first blank one, so a tap
     * shows at most one toast; for example, with name and ID card filled but the visit card number
     * blank, the third message is shown and false is returned.
     */
    private boolean isNoEmptey() {
        if (TextUtils.isEmpty(mName.getText().toString().trim())) {
            ToastUtil.longToast(this, "姓名不能为空");
            return false;
        }
        if (TextUtils.isEmpty(mCarId.getText().toString().trim())) {
            ToastUtil.longToast(this, "身份证不能为空");
            return false;
        }
        if (TextUtils.isEmpty(mCarNumber.getText().toString().trim())) {
            ToastUtil.longToast(this, "就诊卡号不能为空");
            return false;
        }
        if (TextUtils.isEmpty(mHeight.getText().toString().trim())) {
            ToastUtil.longToast(this, "身高不能为空");
            return false;
        }
        if (TextUtils.isEmpty(mWeight.getText().toString().trim())) {
            ToastUtil.longToast(this, "体重不能为空");
            return false;
        }
        if (TextUtils.isEmpty(mSmoking_history.getText().toString().trim())) {
            ToastUtil.longToast(this, "吸烟史不能为空");
            return false;
        }
        if (TextUtils.isEmpty(mComrbidities.getText().toString().trim())) {
            ToastUtil.longToast(this, "并存史不能为空");
            return false;
        }
        return true;
    }
    private void getInfomation() {
        // Each value is trimmed in the same way as in isNoEmptey, so the text that was checked as
        // non-blank is the text that gets sent.
        new HttpService(getActivity(), HttpMethod.POST)
                .addUrl("https://service.example/api/users/editInfo")
                .addParam("token", MirApplication.getInstance().getToken())
                .addParam("idcard",mCarId.getText().toString().trim())
                .addParam("rname",mName.getText().toString().trim())
                .addParam("visitid",mCarNumber.getText().toString().trim())
                .addParam("height",mHeight.getText().toString().trim())
                .addParam("weight",mWeight.getText().toString().trim())
                .addParam("smoking_history",mSmoking_history.getText().toString().trim())
                .addParam("comorbidities",mComrbidities.getText().toString().trim())
                .addResponseInfoClass(UserBean.class)
                .execute((isSuccess, returnCode, returnMsg, response) -> {
                    // Both branches only write to the log. If response is null in the failure
                    // branch, string concatenation logs the word null instead of throwing, whereas
                    // the success branch calls toString on it.
                    if (isSuccess && returnCode == 0) {
                        LogUtil.e("getDeviceDetails", "sss" + response.toString());
                    }else {
                        LogUtil.e("getDeviceDetails", "" + response);
                    }
                });
    }
}
