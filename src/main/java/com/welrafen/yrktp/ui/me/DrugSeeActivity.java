/*
 * Shows one record item that is passed in as a serializable extra. onCreate reads the item before
 * initView, which titles the toolbar with the item's ctime and hands its scheme list to a
 * DrugSeeAdapter in a vertical list. No request is made; everything shown comes from the passed
 * item.
 */
package com.welrafen.yrktp.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.adapter.DrugSeeAdapter;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.bean.DrugBean;
import com.welrafen.yrktp.bean.DrugSeeBean;

public class DrugSeeActivity extends BaseActivity {

    private static final String SEE_DATAS = "see_datas";
    private Toolbar mToolbar;
    private TextView title;
    private RecyclerView recycler;
    private LinearLayoutManager manager;

    /**
     * Item carried by the Intent. start puts it in through the serializable putExtra overload, and
     * onCreate casts it back after getSerializableExtra.
     */
    private DrugBean.DataBean.ListBean datas;
    private DrugSeeBean bean;
    private DrugSeeAdapter adapter;

    public static void start(Context context, DrugBean.DataBean.ListBean datas) {
        Intent intent = new Intent(context, DrugSeeActivity.class);
        intent.putExtra(SEE_DATAS, datas);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_see);
        // This must be read before initView, which dereferences datas for the title and the scheme
        // list; if the extra is absent, getSerializableExtra returns null.
        datas = (DrugBean.DataBean.ListBean) getIntent().getSerializableExtra(SEE_DATAS);
        setToolbar();
        initView();
    }

    private void initView() {
        title= findViewById(R.id.toolbar_title);
        title.setText(datas.ctime);
        mToolbar = findViewById(R.id.title_toolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recycler=findViewById(R.id.drug_see_recycler);
        manager=new LinearLayoutManager(this);
        recycler.setLayoutManager(manager);

        adapter=new DrugSeeAdapter(this);
        recycler.setAdapter(adapter);

        adapter.setData(datas.scheme);
    }
}
