/*
 * Shows one day's medication details for a plan. start passes a plan id and a date string;
 * onCreate reads them, initView shows the date as the toolbar title and sets up a vertical list,
 * and getData posts planid and datestr with type 4, then fills the list from the response's data.
 * The data loads once in onCreate, with no paging and no refresh.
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
import com.welrafen.yrktp.adapter.DrugTodayDetailsAdapter;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.DrugSeeBean;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DrugTodayDetailsActivity extends BaseActivity{
    /**
     * Holds the response items; getData appends to it rather than replacing it, so every
     * successful call adds to what is already shown.
     */
    private List<DrugSeeBean.DataBean> list=new ArrayList<>();

    private static final String PLAN_ID = "plan_id";
    /**
     * Extra key for the date string; its text differs from the constant's name, so both start and
     * onCreate must go through the constant.
     */
    private static final String DATE = "plan_datas";
    private TextView title;
    private Toolbar mToolbar;

    private RecyclerView recycler;
    private LinearLayoutManager manager;

    private DrugTodayDetailsAdapter adapter;
    private String  planid;
    private String  date;

    /**
     * date is sent as datestr and shown in the toolbar, so it needs to be readable as a title.
     */
    public static void start(Context context,String id,String date){
        Intent intent=new Intent(context,DrugTodayDetailsActivity.class);
        intent.putExtra(PLAN_ID,id);
        intent.putExtra(DATE,date);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_today_details);
        planid=getIntent().getStringExtra(PLAN_ID);
        date=getIntent().getStringExtra(DATE);
        setToolbar();
        initView();
        // getData runs after initView, because its callback uses adapter.
        getData();
    }

    private void getData() {

        new HttpService(this, HttpMethod.POST)
                .addUrl("https://service.example/api/Center/useMedicineDetail?")
                .addParam("token", MirApplication.getInstance().getToken())
                .addParam("type",4)
                .addParam("planid",planid)
                .addParam("datestr", date)
                .addResponseInfoClass(DrugSeeBean.class).execute((isSuccess, returnCode, returnMsg, response) -> {
            // On failure returnMsg is toasted and the list keeps its current content, which is
            // empty on the first load.
            if (isSuccess&&returnCode==0){
                list.addAll(((DrugSeeBean)response).data);
                adapter.setData(list);
            } else {
                ToastUtil.show(this,returnMsg);
            }
        });
    }

    private void initView() {
        mToolbar=findViewById(R.id.title_toolbar);
        title=findViewById(R.id.toolbar_title);
        title.setText(date);
        mToolbar.setNavigationIcon(R.mipmap.ic_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recycler=findViewById(R.id.drug_today_details_recycler);
        manager=new LinearLayoutManager(this);
        recycler.setLayoutManager(manager);

        adapter=new DrugTodayDetailsAdapter(this);
        recycler.setAdapter(adapter);
    }
}
