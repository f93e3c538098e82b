/*
 * Shows a static page with a toolbar titled from string resources and a back arrow that finishes
 * the activity; nothing is loaded or entered here.
 */
package com.welrafen.yrktp.ui.me;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.base.BaseActivity;

/**
 * using：个人中心的护士页面
 */
public class NurseActivity extends BaseActivity {

    private Toolbar mToolbar;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nurse);
        setToolbar();
        // initView must follow setContentView, since it looks up the toolbar views in the inflated
        // layout.
        initView();
    }

    private void initView() {
        mToolbar = findViewById(R.id.title_toolbar);
        title = findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.nurse_title));
        mToolbar.setNavigationIcon(R.mipmap.ic_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NurseActivity.this.finish();
            }
        });
    }
}
