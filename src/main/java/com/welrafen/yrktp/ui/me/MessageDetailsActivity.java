/*
 * Shows a single message's text, time and optional image grid. start() places the message id in
 * the launch intent; onCreate reads it back, builds the views and sends a POST for that id. On
 * success the response data is stored in bean and setView fills the views; on failure only a toast
 * is shown.
 */
package com.welrafen.yrktp.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.MessageDetailsBean;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.utils.ToastUtil;
import com.welrafen.yrktp.utils.UiUtils;
import com.welrafen.yrktp.widget.nine.NineLayout;

/**
 * using：消息的详情
 */
public class MessageDetailsActivity extends BaseActivity {

    // control
    private Toolbar mToolbar;
    private NineLayout imgLayout;
    private TextView title, content, time;
    // data
    private static final String MESSAGE_ID = "message_id";
    /**
     * Read once from the launch intent in onCreate; it is null if the activity was started without
     * the MESSAGE_ID extra.
     */
    private String msgId;
    /**
     * Set only by a successful response, then read by setView.
     */
    private MessageDetailsBean.DataBean bean;

    /**
     * 跳转这个界面
     */
    public static void start(Context context, String msgId) {
        // The id travels as an intent extra under MESSAGE_ID, the same key onCreate reads.
        Intent intent = new Intent(context, MessageDetailsActivity.class);
        intent.putExtra(MESSAGE_ID, msgId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);
        msgId = getIntent().getStringExtra(MESSAGE_ID);
        setToolbar();
        initView();
        // The request is sent after initView because its callback writes to the views that
        // initView looks up.
        getData();
    }

    private void getData() {
        new HttpService(this, HttpMethod.POST)
                .addUrl("https://app.example/api/Center/msgDetails?")
                .addParam("token", MirApplication.getInstance().getToken())
                .addParam("msgid", msgId)
                .addResponseInfoClass(MessageDetailsBean.class)
                .execute((status, httpCode, message, response) -> {
                    if (status && httpCode == 0) {
                        bean = ((MessageDetailsBean) response).data;
                        // setView is called only here, after bean has been assigned, so it never
                        // runs with bean still null.
                        setView();
                    } else {
                        ToastUtil.show(MessageDetailsActivity.this, message);
                    }
                });
    }

    // 设置数据
    private void setView() {
        // 显示消息内容、时间
        content.setText(bean.txt);
        time.setText(bean.ctime);
        // 显示图片【九宫格】
        if (bean.imgpath == null) {
            // A null image list hides the grid entirely; otherwise the grid is shown and given the
            // image URLs.
            imgLayout.setVisibility(View.GONE);
        } else {
            imgLayout.setVisibility(View.VISIBLE);
            imgLayout.setIsShowAll(false);
            imgLayout.setUrlList(bean.imgpath);
        }
    }

    private void initView() {
        title = findViewById(R.id.toolbar_title);
        title.setText(UiUtils.getString(R.string.message_details_title));
        // 返回键
        mToolbar = findViewById(R.id.title_toolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDetailsActivity.this.finish();
            }
        });
        // 控件
        imgLayout = findViewById(R.id.message_details_img);
        content = findViewById(R.id.message_details_content);
        time = findViewById(R.id.message_details_time);
    }
}
