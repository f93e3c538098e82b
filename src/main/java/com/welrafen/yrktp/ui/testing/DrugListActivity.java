/*
 * Window that lists the routine drugs returned by getRoutine and offers two actions. The eat
 * button posts takeMedicine with type "0" and closes the window only on success. The finish button
 * closes it without any request. The back key is overridden with an empty handler, so these two
 * buttons are the only way out.
 */
package com.welrafen.yrktp.ui.testing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.adapter.TestDrugListAdapter;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.BaseResponse;
import com.welrafen.yrktp.bean.GeneralDrugsBean;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.utils.LogUtil;
import com.welrafen.yrktp.utils.ToastUtil;

/**
 * 通用药品服用窗口
 */
public class DrugListActivity extends Activity implements View.OnClickListener {
    private RecyclerView recycler;
    private LinearLayoutManager manger;
    private TestDrugListAdapter adapter;
    private TextView finish, eating;
    /**
     * Last successful getRoutine response; only its data is handed to the adapter.
     */
    private GeneralDrugsBean bean;
    public static void start(Context context){
        Intent intent = new Intent(context,DrugListActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_list);
        initView();
        // initView runs first so the adapter exists when the response callback calls setData.
        getData();
    }

    private void getData() {
        new HttpService(this, HttpMethod.GET).addUrl("https://api.example/api/scheme/getRoutine?").
                addParam("token", MirApplication.getInstance().getToken()).
                addResponseInfoClass(GeneralDrugsBean.class).execute((success, code, message, o) -> {
           if (success && code==0){
               bean = ((GeneralDrugsBean) o);
               LogUtil.e("DrugListActivity", bean.toString());
               adapter.setData(bean.data);
           }else {
               ToastUtil.show(this,message);
           }
        });
    }

    private void initView() {
        recycler = findViewById(R.id.drug_list);
        manger = new LinearLayoutManager(this);
        recycler.setLayoutManager(manger);
        recycler.setNestedScrollingEnabled(false);
        adapter = new TestDrugListAdapter(this);
        recycler.setAdapter(adapter);
        finish = findViewById(R.id.drug_list_finish);
        eating = findViewById(R.id.drug_list_eat);
        finish.setOnClickListener(this);
        eating.setOnClickListener(this);
    }

    private void eatDrug() {
        new HttpService(this, HttpMethod.POST).addUrl("https://api.example/api/scheme/takeMedicine?").
                addParam("token", MirApplication.getInstance().getToken()).addParam("type", "0")
                .addResponseInfoClass(BaseResponse.class).execute((success, code, message, o) -> {
           if (success && code==0){
               // Success shows the server message and closes; failure shows the message and keeps
               // the window open for another try or for finish.
               ToastUtil.show(this, message);
               finish();
           }else {
               ToastUtil.show(this,message);
           }
        });
    }

    /**
     * Left empty so the back key does not close this window.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        // Any other id falls through with no action.
        switch (v.getId()){
            case R.id.drug_list_eat:
                eatDrug();
                break;
            case R.id.drug_list_finish:
                finish();
                break;
        }
    }
}
