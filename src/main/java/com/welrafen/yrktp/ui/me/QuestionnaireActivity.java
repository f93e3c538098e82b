/*
 * Shows the questionnaire menu under a toolbar whose back icon closes the screen, with one entry
 * that opens CATActivity.
 */
package com.welrafen.yrktp.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.base.BaseActivity;

public class QuestionnaireActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    private TextView title;
    private Intent intent;
    private LinearLayout cat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire);
        setToolbar();
        initView();
    }

    private void initView() {
        mToolbar = findViewById(R.id.title_toolbar);
        title = findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.me_item_questionnaire_text));
        mToolbar.setNavigationIcon(R.mipmap.ic_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cat = findViewById(R.id.questionnaire_cat);
        cat.setOnClickListener(this);
    }

    /**
     * Only the questionnaire_cat view is registered with this listener; any other id falls through
     * the switch with no action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.questionnaire_cat:
               CATActivity.start(getContext());
                break;
        }

    }
}
