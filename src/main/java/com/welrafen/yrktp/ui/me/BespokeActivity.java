/*
 * Lists the user's appointment records in a RecyclerView with swipe-to-refresh and paging. getData
 * fetches the page for the current page number, appends it to the shared list and passes the whole
 * list to BespokeAdapter; a page with fewer than 10 entries marks the adapter as over, which stops
 * further page requests. The adapter's load-more callback advances page and fetches, a refresh
 * clears the list and starts again from page 1, and onResume loads only while the list is empty
 * and the adapter is not over. An empty result or a failed request replaces the list with the
 * empty-state view.
 */
package com.welrafen.yrktp.ui.me;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.adapter.BespokeAdapter;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.BespokeBean;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.i.OnLoadMoreListener;
import com.welrafen.yrktp.utils.LogUtil;
import com.welrafen.yrktp.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约记录界面
 */
public class BespokeActivity extends BaseActivity{

    private Toolbar mToolbar;
    private TextView title;
    private RecyclerView recycler;
    private SwipeRefreshLayout refresh;
    private LinearLayout linearState;
    /**
     * Page numbers start at 1; loadMoreListener advances this and a refresh resets it.
     */
    private int page = 1;
    private BespokeAdapter adapter;
    private LinearLayoutManager manager;
    /**
     * Read once when the activity is created, so a later token change is not seen by this screen.
     */
    private String token = MirApplication.getInstance().getToken();
    /**
     * Holds every page loaded so far and is passed whole to adapter.setData after each response.
     */
    private List<BespokeBean.DataBean.ListBean> list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bespoke);
        setToolbar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter exists because initView runs in onCreate; returning to the screen with records
        // already loaded does not refetch, and an empty first result sets over, which also blocks
        // refetching.
        if (list.isEmpty() && !adapter.getOver()) {
            getData();
        }
    }

    private void getData() {
        new HttpService(this,HttpMethod.GET)
                .addUrl("https://app.example/api/Center/appointmentRec?")
                .addParam("token",token)
                .addParam("page",page)
                .addResponseInfoClass(BespokeBean.class)
                .execute((success, code, message, response) -> {
                    // Stops the refresh spinner whether the request succeeded or not.
                    refresh.setRefreshing(false);
                    if (success && code == 0) {
                        list.addAll(((BespokeBean) response).data.list);
                        LogUtil.e("BespokeActivity",list.toString());
                        // Checks the combined list, so an empty later page keeps the earlier
                        // records visible.
                        if (list.size() <= 0) {
                            linearState.setVisibility(View.VISIBLE);
                            recycler.setVisibility(View.GONE);
                        }
                        // A page of 7 sets over to true; a page of exactly 10 allows another load,
                        // which may return 0 entries and then set over.
                        if (((BespokeBean) response).data.list.size() < 10) {
                            adapter.setOver(true);
                        } else {
                            adapter.setOver(false);
                        }
                        adapter.setData(list);
                    } else {
                        ToastUtil.show(BespokeActivity.this,message);
                        // A failure hides the list even when earlier pages were shown.
                        linearState.setVisibility(View.VISIBLE);
                        recycler.setVisibility(View.GONE);
                    }
                });
    }

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The page number advances before the check, so getData asks for the next page.
            page += 1;
            if (!adapter.getOver()) {
                getData();
            }
        }
    };

    private void initView() {
        mToolbar = findViewById(R.id.title_toolbar);
        title = findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.bespoke_title));
        mToolbar.setNavigationIcon(R.mipmap.ic_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recycler = findViewById(R.id.bespoke_recycle);
        refresh = findViewById(R.id.bespoke_refresh);
        linearState = findViewById(R.id.bespoke_state);
        manager  = new LinearLayoutManager(this);
        recycler.setLayoutManager(manager);
        adapter = new BespokeAdapter(this,loadMoreListener);
        recycler.setAdapter(adapter);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Brings the list back in case the empty state was showing, then restarts from
                // page 1 with an empty list.
                linearState.setVisibility(View.GONE);
                recycler.setVisibility(View.VISIBLE);
                list.clear();
                page = 1;
                getData();
            }
        });
    }
}
