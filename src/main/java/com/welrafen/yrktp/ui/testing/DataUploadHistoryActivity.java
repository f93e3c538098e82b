/*
 * Shows the user's data-upload records as a paged list with pull-to-refresh. getData requests the
 * current page, appends its items to the list field and hands the whole list to the adapter each
 * time. Pull-to-refresh clears the list and resets page to 1. The adapter's load-more listener
 * increments page and requests the next page unless the adapter's over flag is set. That flag is
 * set whenever a page returns fewer items than pageSize.
 */
package com.welrafen.yrktp.ui.testing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.adapter.UploadHistoryAdapter;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.UploadHistoryBean;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.i.OnLoadMoreListener;
import com.welrafen.yrktp.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DataUploadHistoryActivity extends BaseActivity {
    private Toolbar mToolbar;
    private TextView title;  //标题
    private RecyclerView recycler;
    private LinearLayout linearState;
    private UploadHistoryAdapter adapter;
    private SwipeRefreshLayout refresh;
    /**
     * Holds every page loaded so far; only onRefresh clears it.
     */
    private List<UploadHistoryBean.Data.ListBean> list = new ArrayList<>();
    /**
     * Page number sent to the server, starting from 1.
     */
    private int page = 1;
    private OnLoadMoreListener listener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // page is incremented before the over check, so the request made next uses the new
            // value.
            page++;
            if (!adapter.getOver()) {
                getData();
            }
        }
    };

    private void getData() {
        new HttpService(getContext(), HttpMethod.GET).addUrl("https://api.example/api/Users/getReportLog?")
                .addParam("token", MirApplication.getInstance().getToken())
                .addParam("page", page)
                .addResponseInfoClass(UploadHistoryBean.class).execute((success, code, message, o) -> {
            // The spinner is stopped on every response, success or failure.
            refresh.setRefreshing(false);
            if (success && code == 0) {
                // Null data returns early, before the list or the over flag is touched.
                if (((UploadHistoryBean) o).data == null) return;
                list.addAll(((UploadHistoryBean) o).data.list);
                if (list.size() <= 0) {  //如果无数据显示页面
                    linearState.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                }
                // pageSize arrives as a string and is parsed here; for example, with pageSize
                // "10", a page of 7 items gives 7 < 10 and the adapter is marked over, while a
                // page of 10 leaves load-more active.
                if (((UploadHistoryBean) o).data.list.size() < Integer.valueOf(((UploadHistoryBean) o).data.pageSize)) {  //本页不满一页即到底
                    adapter.setOver(true);
                } else {
                    adapter.setOver(false);
                }
                adapter.setData(list);
            } else {
                ToastUtil.show(this, message);
                // A failed request hides the list even when earlier pages loaded; onRefresh shows
                // it again.
                linearState.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.GONE);
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, DataUploadHistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_upload_history);
        setToolbar();
        initView();
        getData();
    }

    private void initView() {
        linearState = findViewById(R.id.upload_history_state);
        mToolbar = findViewById(R.id.title_toolbar);
        title = findViewById(R.id.toolbar_title);
        title.setText("数据上传记录");
        mToolbar.setNavigationIcon(R.mipmap.ic_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recycler = findViewById(R.id.upload_history_recycler);
        refresh = findViewById(R.id.upload_history_refresh);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restores the list view hidden after an empty or failed load, then reloads from
                // page 1 with an empty list.
                linearState.setVisibility(View.GONE);
                recycler.setVisibility(View.VISIBLE);
                list.clear();
                page = 1;
                getData();
            }
        });
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the load-more listener above; it must exist before onCreate's first
        // getData response arrives.
        adapter = new UploadHistoryAdapter(getContext(), listener);
        recycler.setAdapter(adapter);
    }
}
