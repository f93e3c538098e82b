/*
 * Shows a lung-function test result screen. On creation it titles the toolbar and appends PEF,
 * FEV1, FVC, FEV6, FEV1/FVC and FEF2575 to a text view, each read as a string extra of the
 * starting intent and followed by its unit. setToolbar sizes the top bar to the system status bar
 * height. getresultInfo posts a query to the scheme endpoint and only logs the reply.
 */
package com.welrafen.yrktp.ui.main;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.UserBean;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.utils.LogUtil;

public class SmartTestRelutActivity extends BaseActivity {

    private Toolbar mToolbar;
    private String FVCOtring;
    private String FEVSString;
    private String FVEOCFVC;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_test_relut);
        title = findViewById(R.id.toolbar_title);
        // Each value below comes from a string extra; a missing key yields null, which the string
        // concatenation prints as the text null.
        title.setText("测试结果");
        ((TextView) findViewById(R.id.relut_values)).append("\n\nPEF: " + getIntent().getStringExtra("pef") + " L/min\nFEV1: "
                + getIntent().getStringExtra("fev1") + " L\nFVC: " + getIntent().getStringExtra("fvc") + " L\nFEV6: "
                + getIntent().getStringExtra("fev6") + " L\nFEV1/FVC: " + getIntent().getStringExtra("fev1cfvc")
                + " %\nFEF2575: " + getIntent().getStringExtra("pef2575") + " L/s");
    }

    //重设状态栏
    @Override
    protected void setToolbar() {
        // Runs on API 19 and above. It reads the platform dimen status_bar_height, and if that
        // resource is not found the height stays 0.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int result = 0;
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout view = findViewById(R.id.toolbar_top);
            // The bar spans the full display width at the status bar height; these params assume
            // the view's parent is a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), result);
            view.setLayoutParams(layoutParams);
        }
    }



    /**
     * Posts the token with isother 0, page 1 and device 1, parses the reply as UserBean, and logs
     * both success and failure under the same tag.
     */
    public void getresultInfo() {
        new HttpService(getActivity(), HttpMethod.POST)
                .addUrl("https://service.example/api/Scheme/pft")
                .addParam("token", MirApplication.getInstance().getToken())
                .addParam("isother", "0")
                .addParam("page", "1")
                .addParam("device", "1")
                .addResponseInfoClass(UserBean.class)
                .execute((isSuccess, state, msg, t) -> {
                    if (isSuccess && state == 0) {
                        LogUtil.e("getDeviceDetails", "sss" + t.toString());
                    } else {
                        LogUtil.e("getDeviceDetails", "" + t.toString());
                    }
                });
    }



}
