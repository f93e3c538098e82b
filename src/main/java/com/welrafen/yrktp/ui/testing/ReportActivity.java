/*
 * Shows one measurement report: blood-oxygen and pulse figures, two chart images, the time and
 * share of the reading at four SpO2 levels, and the measurement's start and end times. onCreate
 * binds the views and sends a first GET with no rid and no shift. The left and right arrows resend
 * it with the current report's rid and a shift of -1 or 1. The network callback either stores the
 * returned ReportBean in mReportBean and fills the screen through setView, or shows the "no data"
 * view. mReportBean is the only report state, and paging works only once a request has filled it.
 */
package com.welrafen.yrktp.ui.testing;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrafen.yrktp.R;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.ReportBean;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.utils.DateUtil;
import com.welrafen.yrktp.utils.LogUtil;
import com.welrafen.yrktp.utils.ToastUtil;

/**
 * Implements OnClickListener so the two paging arrows share one onClick handler.
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener{
    private TextView endTime;
    private TextView startTime;
    private Toolbar mToolbar;
    private TextView title;
    private TextView time,bolldShow,bolldAverage,bolldMinimum,
                     pulseHighest,pulseAverage,pulseMinimum,time95,
                    time90,time85,time80,proportion90,proportion85,proportion80,proportion95;
    private ImageView left, right,bolld,pulse;
    private ReportBean mReportBean;                 //ReportBean 实例
    private LinearLayout background;                //暂无数据视图
    private String lastDate;                        //上一次的日期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        setToolbar();
        initView();
        // No report is loaded yet, so the request carries null rid and shift, and the arrows do
        // nothing until this call succeeds.
        getData(null,null);
    }

    /**
     * 网络请求方法
     * @param rid       对应整个json中data下的rid
     * @param shift     偏移量
     */
    private void getData(final String rid,String shift) {
        new HttpService(this, HttpMethod.GET)
                .addUrl("https://reports.example/api/scheme/myreport?")
                .addParam("token", MirApplication.getInstance().getToken())
                .addParam("rid", rid)
                .addParam("shift", shift)
                .addResponseInfoClass(ReportBean.class)
                .execute((isSuccess, ecode, message, data) -> {
                    // A successful response whose data is null is treated as running past the last
                    // report. It shows a toast and returns, so the report on screen and the
                    // empty-view state both stay as they were.
                    if (isSuccess && ecode == 0) {
                        ReportBean mBean = (ReportBean) data;
                        if(mBean.data == null){
                            ToastUtil.show(getContext(),"已经到尽头了~");
                            return;
                        }
                        mReportBean = mBean;
                        LogUtil.e("ssssss",mReportBean.toString());
                    } else {
                        // On failure mReportBean keeps whatever report was loaded before, so the
                        // arrows can still page from it even though the empty view now covers the
                        // screen.
                        background.setVisibility(View.VISIBLE);
                        ToastUtil.show(ReportActivity.this, message);
                        return;
                    }
                    if (mReportBean.data == null) {
                        background.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Hides the empty view before filling it, because an earlier failure may have
                    // left it visible.
                    background.setVisibility(View.GONE);
                    setView();

                });
    }

    /**
     * 设置布局内容
     */
    private void setView() {
        // Saves the date text currently on screen before setView overwrites it with the new
        // report's time.
        lastDate = time.getText().toString().trim();

        time.setText(DateUtil.timesTwo(mReportBean.data.stime));
        //时间

        bolldShow.setText(mReportBean.data.oxygen_reduction_index);
        //血氧降低是指数
        bolldAverage.setText(mReportBean.data.oxygen_average);
        //平均血氧指数
        bolldMinimum.setText(mReportBean.data.oxygen_lowest);
        //最低血氧指数

        pulseHighest.setText(mReportBean.data.heart_rate_highest);
        //最高脉搏
        pulseAverage.setText(mReportBean.data.heart_rate_average);
        //平均脉搏
        pulseMinimum.setText(mReportBean.data.heart_rate_lowest);
        //最小脉搏

        Glide.with(this).load(mReportBean.data.spo_img).into(bolld);
        //血氧表图片名字

        Glide.with(this).load(mReportBean.data.heart_rate_img).into(pulse);
        //心率表图片名字

        time95.setText(mReportBean.data.spo_duration.get(0).toString());
        // spo_duration must hold at least four entries, in the order 95, 90, 85, 80 percent; a
        // shorter list throws IndexOutOfBoundsException part way through, leaving the screen half
        // updated.
        time90.setText(mReportBean.data.spo_duration.get(1).toString());
        time85.setText(mReportBean.data.spo_duration.get(2).toString());
        time80.setText(mReportBean.data.spo_duration.get(3).toString());
        //对应SPO2的时间

        proportion95.setText(mReportBean.data.spo_rate.get(0).toString());
        // spo_rate follows the same four-entry order as spo_duration and fails the same way when
        // it is shorter.
        proportion90.setText(mReportBean.data.spo_rate.get(1).toString());
        proportion85.setText(mReportBean.data.spo_rate.get(2).toString());
        proportion80.setText(mReportBean.data.spo_rate.get(3).toString());
        //对应spo2的占比

        LogUtil.e("sssssstime:", "" + mReportBean.data.stime);
        LogUtil.e("sssssstime", "" + mReportBean.data.etime);

        // Keeps the formatted date from index 11 to its end; for example, a 16-character result
        // leaves its last 5 characters. A result shorter than 11 characters throws.
        startTime.setText(DateUtil.timedate(mReportBean.data.stime).substring(11,DateUtil.timedate(mReportBean.data.stime).length()));
        //测量开始时间
        endTime.setText(DateUtil.timedate(mReportBean.data.etime).substring(11,DateUtil.timedate(mReportBean.data.etime).length()));
        //测量结束时间
    }

    /**
     * 初始化控件
     */
    private void initView() {
        title = findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.my_report_title));

        mToolbar = findViewById(R.id.title_toolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // left and right are the paging arrows and are wired to this activity's onClick.
        time = findViewById(R.id.my_report_time);
        left = findViewById(R.id.my_report_left);
        right = findViewById(R.id.my_report_right);
        left.setOnClickListener(this);
        right.setOnClickListener(this);

        bolldShow = findViewById(R.id.my_report_bolld_show);
        bolldAverage = findViewById(R.id.my_report_bolld_average_show);
        bolldMinimum = findViewById(R.id.my_report_bolld_minimum_show);
        pulseHighest = findViewById(R.id.my_report_pulse_highest_show);
        pulseAverage = findViewById(R.id.my_report_pulse_average_show);
        pulseMinimum = findViewById(R.id.my_report_pulse_minimum_show);
        bolld = findViewById(R.id.my_report_bolld);
        pulse = findViewById(R.id.my_report_pulse);
        // background is the "no data" view that getData shows or hides.
        background = findViewById(R.id.my_report_background);

        time95 = findViewById(R.id.report_95_time);
        proportion95 = findViewById(R.id.report_95_proportion);
        time90 = findViewById(R.id.report_90_time);
        proportion90 = findViewById(R.id.report_90_proportion);
        time85 = findViewById(R.id.report_85_time);
        proportion85 = findViewById(R.id.report_85_proportion);
        time80 = findViewById(R.id.report_80_time);
        proportion80 = findViewById(R.id.report_80_proportion);

        startTime = findViewById(R.id.my_report_starttime);
        endTime = findViewById(R.id.my_report_endtime);
    }

    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        //尚未加载到报告时无法翻页
        if (mReportBean == null || mReportBean.data == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.my_report_left:
                //上一页
                getData(mReportBean.data.rid,"-1");
                break;
            case R.id.my_report_right:
                //下一页
                getData(mReportBean.data.rid,"1");

                break;
        }
    }
}
