/*
 * Serves two screens from one layout, chosen by an int type passed to start: type 3 shows the app
 * and company introductions, and any other value shows the phone button with the index title. On
 * creation it fetches an AboutBean for that category and stores it in aboutBean; both the web-link
 * row and the call button read that field, so taps before the response arrives either do nothing
 * or show an offline toast. The first list item's URL opens in WebActivity, and the tel field is
 * handed to the dialer.
 */
package com.welrafen.yrktp.ui.me;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.AboutBean;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.ui.main.WebActivity;
import com.welrafen.yrktp.utils.ToastUtil;

/**
 * 常见问题和关于我们界面
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key; an absent value reads as 0, which takes the non-3 branch.
     */
    private static final String ABOUT_US_TYPE = "about_us_type";
    private Button btn;
    private LinearLayout mLinBtn;
    private int type;
    private TextView title;
    private Toolbar mToolbar;
    private LinearLayout mlinSoftIntroduce,mLinCompantIntroduce;
    private AboutBean aboutBean;

    public static void start(Context starter,int type) {
        starter.startActivity(new Intent(starter, AboutUsActivity.class)
                .putExtra(ABOUT_US_TYPE, type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setToolbar();
        type = getIntent().getIntExtra(ABOUT_US_TYPE,0);
        initView();
        // The request is sent before the views are set up; its callback runs later, and until then
        // aboutBean stays null.
        getAboutInfo();
        if (type == 3) {
            btn.setVisibility(View.GONE);
            mlinSoftIntroduce.setVisibility(View.VISIBLE);
            mLinCompantIntroduce.setVisibility(View.VISIBLE);
            title.setText("悠然芯泰介绍");
        } else {
            btn.setVisibility(View.VISIBLE);
            mlinSoftIntroduce.setVisibility(View.GONE);
            mLinCompantIntroduce.setVisibility(View.GONE);
            title.setText("悠然芯泰应用索引");
        }
    }

    private void getAboutInfo() {
        new HttpService(this, HttpMethod.GET)
                .addUrl("https://app.example/api/Center/commponProblem?")
                .addParam("token",MirApplication.getInstance().getToken())
                .addParam("category",type)
                .addResponseInfoClass(AboutBean.class)
                .execute((success, code, message, response) -> {
                    // Needs both transport success and a server code of 0; otherwise aboutBean
                    // keeps its earlier value and the message is shown as a toast.
                    if (success && code == 0) {
                        aboutBean = (AboutBean) response;
                    } else {
                        ToastUtil.show(getContext(), message);
                    }
                });
    }

    private void initView() {
        title = findViewById(R.id.toolbar_title);
        mToolbar = findViewById(R.id.title_toolbar);
        mlinSoftIntroduce = findViewById(R.id.lin_soft_introduce);
        mLinCompantIntroduce = findViewById(R.id.lin_compant_introduce);
        mLinBtn = findViewById(R.id.lin_btn_web);
        mLinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards a null bean, an empty list and an empty first URL; data and data.list are
                // dereferenced directly once a bean exists.
                if (aboutBean != null && !aboutBean.data.list.isEmpty() && !TextUtils.isEmpty(aboutBean.data.list.get(0).url)) {
                    // The type only picks WebActivity's title, and the same first URL opens either
                    // way; that title is also WebActivity's intercept string, so the page closes
                    // if a loaded resource URL contains it.
                    if (type == 3) {
                        WebActivity.start(AboutUsActivity.this,aboutBean.data.list.get(0).url,"关于我们");
                    } else {
                        WebActivity.start(AboutUsActivity.this,aboutBean.data.list.get(0).url,"常见问题");
                    }
                }
            }
        });
        mToolbar.setNavigationIcon(R.mipmap.ic_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn = findViewById(R.id.about_us_tell);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // aboutBean is null when the request failed or has not returned yet; tel is passed on as
        // received.
        if (aboutBean != null) {
            callPhone(aboutBean.data.tel);
        } else {
            ToastUtil.show(getContext(),"未联网，无法获得客服电话号码");
        }
    }

    /**
     * 拨打电话
     * @param phone 电话号码
     */
    public void callPhone(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }
}
