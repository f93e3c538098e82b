/*
 * Shows the user's messages as a paged list in two categories, switched by two tabs, with
 * pull-to-refresh and load-more on scroll. The fields page, type and list are shared state:
 * getData requests the current page of the current type, appends the result to list and hands the
 * whole list to the adapter. Tab clicks and pull-to-refresh clear the list, reset page to 1 and
 * clear the adapter's end flag before fetching, so a new sequence always starts from the first
 * page. The adapter's end flag is set when a page returns fewer than 10 items, and load-more and
 * onResume stop fetching once it is set.
 */
package com.welrafen.yrktp.ui.me;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.adapter.MeMessageAdapter;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.MessageBean;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.i.OnLoadMoreListener;
import com.welrafen.yrktp.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * using：个人中心的消息页面
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private TextView title;
    // 控件
    private View doctorView, settingView;
    /**
     * The two tab labels; each has an underline view (doctorView, settingView) that is shown only
     * while its tab is selected.
     */
    private TextView doctorMesssage,systemMessage;
    private RecyclerView recycler;
    private SwipeRefreshLayout refresh;
    /**
     * Built in initView with loadMoreListener, so the adapter triggers the next page fetch while
     * scrolling.
     */
    private MeMessageAdapter adapter;
    private LinearLayoutManager manager;
    // 整形
    private int page = 1, type = 1;
    // 集合
    private List<MessageBean.DataBean.ListBean> list = new ArrayList<>();

    // 定义接口回调事件
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        // Fires when the adapter reaches the end of the list; it moves to the next page and
        // fetches it only if the adapter has not yet been marked as having no more data.
        @Override
        public void onLoadMore() {
            // The page number is advanced before the end check, so getData always receives the
            // number of the page that follows those already appended.
            page += 1;
            if (!adapter.getOver())
                getData(type);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setToolbar();
        initView();
    }

    /**
     * On first display list is empty and the end flag is clear, so this performs the initial load
     * of type 1. It also retries after a failed load, which leaves list empty without setting the
     * end flag. A load that succeeded with no messages sets the flag, and no further fetch happens
     * here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 尚未加载到数据时查询数据
        if (list.isEmpty() && !adapter.getOver())
            getData(type);
    }

    private void initView() {
        mToolbar = findViewById(R.id.title_toolbar);
        title = findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.message_title));
        mToolbar.setNavigationIcon(R.mipmap.ic_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageActivity.this.finish();
            }
        });

        doctorView = findViewById(R.id.me_message_doctor_view);
        doctorMesssage = findViewById(R.id.me_message_doctor);
        systemMessage = findViewById(R.id.me_message_setting);
        settingView = findViewById(R.id.me_message_setting_view);
        doctorMesssage.setOnClickListener(this);
        systemMessage.setOnClickListener(this);

        // 获取控件
        recycler = findViewById(R.id.me_message_recycler);
        refresh = findViewById(R.id.me_message_refresh);

        // 设置布局【线性】
        manager = new LinearLayoutManager(this);
        recycler.setLayoutManager(manager);
        // The adapter must exist before onResume runs, because onResume reads its end flag.
        adapter = new MeMessageAdapter(getContext(), loadMoreListener);
        recycler.setAdapter(adapter);

        // 下拉刷新
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing and notifying before the request avoids appending page 1 to stale
                // items; the recycler is made visible again because an earlier empty or failed
                // result may have hidden it.
                list.clear();
                adapter.notifyDataSetChanged();
                recycler.setVisibility(View.VISIBLE);
                page = 1;
                adapter.setOver(false);
                getData(type);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both tabs run the same reset sequence as pull-to-refresh: set the type, clear the list,
        // return to page 1, clear the end flag, fetch, then swap underline visibility and text
        // colours.
        switch (v.getId()) {
            case R.id.me_message_doctor:
                type = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                adapter.setOver(false);
                getData(type);
                doctorView.setVisibility(View.VISIBLE);
                doctorMesssage.setTextColor(getResources().getColor(R.color.colorMainTabTextSeleted));
                settingView.setVisibility(View.GONE);
                systemMessage.setTextColor(getResources().getColor(R.color.colorMeItemTitle));
                break;
            case R.id.me_message_setting:
                type = 2;
                list.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                adapter.setOver(false);
                getData(type);
                doctorView.setVisibility(View.GONE);
                doctorMesssage.setTextColor(getResources().getColor(R.color.colorMeItemTitle));
                systemMessage.setTextColor(getResources().getColor(R.color.colorMainTabTextSeleted));
                settingView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The type argument and the current page go out as query parameters together with the stored
     * token. The callback runs when the request finishes, and it relies on the caller having
     * already cleared list for page 1.
     */
    private void getData(int type) {
        new HttpService(this, HttpMethod.GET)
                .addUrl("https://app.example/api/Center/myMsg?")
                .addParam("token", MirApplication.getInstance().getToken())
                .addParam("type", type)
                .addParam("page", page)
                .addResponseInfoClass(MessageBean.class)
                .execute((status, httpCode, message, response) -> {
                    // The refresh spinner is stopped for success and failure alike, so a
                    // pull-to-refresh never stays spinning.
                    refresh.setRefreshing(false);
                    if (status && httpCode == 0) {
                        MessageBean messageBean = (MessageBean) response;
                        // New items are appended, not replacing earlier ones, which is what lets
                        // later pages extend the list.
                        list.addAll(messageBean.data.list);
                        recycler.setVisibility(View.VISIBLE);
                        // Only an empty accumulated list hides the recycler. For example, an empty
                        // page 3 after two full pages keeps the 20 items visible and shows no
                        // toast.
                        if (list.size() <= 0) {
                            recycler.setVisibility(View.GONE);
                            ToastUtil.show(MessageActivity.this, "暂时没有消息");
                        }
                        // A short page marks the end. For example, 7 items on page 3 set the flag,
                        // so the next onLoadMore call increments page but does not fetch.
                        if (messageBean.data.list.size() < 10)
                            adapter.setOver(true);
                        // The full accumulated list is passed each time, not only the new page.
                        adapter.setData(list);
                    } else {
                        // On failure the list is hidden and the server message is toasted. Items
                        // already loaded stay in list and reappear once a later fetch succeeds.
                        recycler.setVisibility(View.GONE);
                        ToastUtil.show(MessageActivity.this, message);
                    }
                });
    }
}
