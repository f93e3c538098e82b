/*
 * Lists day-by-day medication records for a plan and date range, loaded from the server in pages.
 * getData posts the current page with type 3, appends the returned items to list and hands the
 * whole list to DrugTodatAdapter; a page with fewer than 10 items marks the adapter as over. The
 * adapter triggers loadMoreListener, which advances page and fetches unless over is set.
 * Pull-to-refresh resets list, page and the over flag, then fetches page 1 again.
 */
package com.welrafen.yrktp.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.adapter.DrugTodatAdapter;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.DrugBean;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.i.OnLoadMoreListener;
import com.welrafen.yrktp.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DrugTodayActivity extends BaseActivity {

    private static final String TODAY_ID = "today_id";
    private static final String TODAY_START_TIME = "today_start_time";
    private static final String TODAY_END_TIME = "today_end_time";

    private Toolbar mToolbar;
    private TextView title;
    private SwipeRefreshLayout refresh;

    private RecyclerView recycler;
    private LinearLayoutManager manager;

    private DrugTodatAdapter adapter;
    /**
     * Page number, starting at 1 and sent with every request; load-more increments it and refresh
     * sets it back to 1.
     */
    private int page = 1;
    /**
     * Collects every page fetched since the last refresh; the adapter receives this whole list on
     * each success, not just the new page.
     */
    private List<DrugBean.DataBean.ListBean> list=new ArrayList<>();

    private String planId;
    private String startTime;
    private String endTime;

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // page advances before the over check, so once over is set the counter still moves but
            // nothing is fetched; the next refresh sets it back to 1.
            page++;
            if (!adapter.getOver()) {
                getData();
            }
        }
    };


    private void getData() {

        new HttpService(this, HttpMethod.POST)
                .addUrl("https://service.example/api/Center/useMedicineDetail?")
                .addParam("token", MirApplication.getInstance().getToken())
                .addParam("type",3)
                .addParam("planid",planId)
                .addParam("sdate",startTime)
                .addParam("edate",endTime)
                .addParam("page",page)
                .addResponseInfoClass(DrugBean.class)
                .execute((isSuccess, returnCode, returnMsg, response) -> {
                    // Stops the refresh spinner on every callback, whether it succeeded or failed.
                    refresh.setRefreshing(false);
                    if (isSuccess&&returnCode==0){
                        list.addAll(((DrugBean)response).data.list);
                        // The list is hidden only when nothing has accumulated; only the refresh
                        // handler makes it visible again.
                        if (list.size()<=0){
                            recycler.setVisibility(View.GONE);
                        }
                        // A page with fewer than 10 items means there are no more pages; for
                        // example, pages of 10, 10 and 4 items stop further loading after the
                        // third page.
                        if (((DrugBean)response).data.list.size()<10){
                            adapter.setOver(true);
                        }
                        adapter.setData(list,planId);

                    } else {
                        ToastUtil.show(this,returnMsg);
                    }
                });
    }

    /**
     * planId, startDate and endDate are sent unchanged as planid, sdate and edate.
     */
    public static void start(Context context,String planId,String startDate,String endDate){
        Intent intent=new Intent(context,DrugTodayActivity.class);
        intent.putExtra(TODAY_ID,planId);
        intent.putExtra(TODAY_START_TIME,startDate);
        intent.putExtra(TODAY_END_TIME,endDate);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_today);
        planId=getIntent().getStringExtra(TODAY_ID);
        startTime=getIntent().getStringExtra(TODAY_START_TIME);
        endTime=getIntent().getStringExtra(TODAY_END_TIME);
        setToolbar();
        initView();
        // initView must run first, because the callback uses refresh, recycler and adapter.
        getData();
    }

    private void initView() {
        title=findViewById(R.id.toolbar_title);
        mToolbar = findViewById(R.id.title_toolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        refresh=findViewById(R.id.drug_today_refresh);

        recycler=findViewById(R.id.drug_today_recycler);
        manager=new LinearLayoutManager(this);
        recycler.setLayoutManager(manager);

        adapter=new DrugTodatAdapter(this,loadMoreListener);
        recycler.setAdapter(adapter);

        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recycler.setVisibility(View.VISIBLE);
                // Clearing list, resetting page and clearing over must all happen before getData;
                // otherwise the fresh page 1 would be appended to the old items or blocked by the
                // over flag.
                list.clear();
                page=1;
                adapter.setOver(false);
                getData();
            }
        });
    }
}
