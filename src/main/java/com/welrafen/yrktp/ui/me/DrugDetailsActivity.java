/*
 * Shows a medication-record summary for one plan over a date range. The plan id and the start and
 * end dates arrive as Intent extras; onCreate stores them, fills three fixed labels into
 * totalName, wires the views in initView and then calls getData with the Intent dates. On success
 * getData writes two day counts into tv1 and tv2, gives the acute-medicine list to urgentAdapter
 * (hiding its heading and list when that list is empty) and gives the scheme list to the guide
 * list adapter. Tapping a date label opens a picker whose choice rewrites that label and
 * re-requests with the text of both labels. The toolbar end text opens DrugTodayActivity.
 */
package com.welrafen.yrktp.ui.me;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.adapter.AcuteDrugNumBean;
import com.welrafen.yrktp.adapter.DrugDetailsAdapter;
import com.welrafen.yrktp.adapter.DrugNumAdapter;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.utils.ToastUtil;
import com.welrafen.yrktp.utils.UiUtils;
import com.welrafen.yrktp.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DrugDetailsActivity extends BaseActivity implements View.OnClickListener {

    public static final String RECORD_DRUG_DETAILS_ID = "record_drug_details_id";
    public static final String RECORD_DRUG_DETAILS_START = "record_drug_details_start";
    public static final String RECORD_DRUG_DETAILS_END = "record_drug_details_end";


    private float[] acuteData;//急性用药数据

    private TextView title;//title
    private Button btn;//用药日详情

    private Toolbar mToolbar;

    private TextView details;//用药详情
    private TextView startShow;//时间选择-开始
    private TextView endShow;//时间选择-结束

    private NoScrollListView listView;//指导用药说明

    private DrugDetailsAdapter adapter;//适配器
    private DrugNumAdapter urgentAdapter;
    /**
     * Response from the last successful getData, replaced on each success, so it always reflects
     * the most recently requested range.
     */
    private AcuteDrugNumBean drugBean;

    private TextView tv1;
    private TextView tv2;

    private RecyclerView urgentRecycler;

    /**
     * Plan id from the Intent, sent as planid on every request and passed on to DrugTodayActivity.
     */
    private String drugID;
    private String startTime;//时间选择-开始
    private String endTime;//时间选择-结束

    private ScrollView scrollView;

    private TextView chareTwo;
    private TextView endTitle;

    private List<String> totalName=new ArrayList<>();


    private List<String> acuteName=new ArrayList<>();
    private float[] totalData;//总用药数据


    /**
     * planId is sent as planid. startDate must have at least 10 characters, because both the start
     * label and the day-detail link take substring(0, 10) of it. endDate is used as given.
     */
    public static void start(Context context, String planId, String startDate, String endDate) {
        Intent intent = new Intent(context, DrugDetailsActivity.class);
        intent.putExtra(RECORD_DRUG_DETAILS_ID, planId);
        intent.putExtra(RECORD_DRUG_DETAILS_START, startDate);
        intent.putExtra(RECORD_DRUG_DETAILS_END, endDate);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_details);
        drugID = getIntent().getStringExtra(RECORD_DRUG_DETAILS_ID);
        startTime = getIntent().getStringExtra(RECORD_DRUG_DETAILS_START);
        endTime = getIntent().getStringExtra(RECORD_DRUG_DETAILS_END);
        // add(index, …) on the empty list appends in order, so the three labels end up at
        // positions 0, 1 and 2.
        totalName.add(0,"部分用药占比");
        totalName.add(1,"未用药占比");
        totalName.add(2,"完全用药占比");

        // initView must run before getData, because the response callback writes to tv1, tv2, both
        // adapters, chareTwo, urgentRecycler and scrollView, which initView assigns.
        setToolbar();
        initView();
        getData(startTime,endTime);
    }

    /**
     * 请求数据
     *
     * @param startDate 开始日期
     * @param endDate 结束日期
     */
    private void getData(String startDate, String endDate) {
        // The dates are sent exactly as passed: from onCreate they are the Intent strings, and
        // from the picker they are label text in year-month-day form with no zero padding.
        new HttpService(this, HttpMethod.POST)
                .addUrl("https://service.example/api/center/useMedicineRec?")
                .addParam("token", MirApplication.getInstance().getToken())
                .addParam("type", 2)
                .addParam("planid", drugID)
                .addParam("sdate", startDate)
                .addParam("edate", endDate)
                .addResponseInfoClass(AcuteDrugNumBean.class)
                .execute((isSuccess, returnCode, returnMsg, response) -> {
                    // Both a successful transport and a returnCode of 0 are required; otherwise
                    // returnMsg is toasted and the views keep whatever the previous response put
                    // there.
                    if (isSuccess && returnCode == 0) {

                        drugBean = (AcuteDrugNumBean) response;
                        // untotal goes to tv1 and already goes to tv2, each followed by a day
                        // suffix.
                        tv1.setText(drugBean.data.untotal+" 天");
                        tv2.setText(drugBean.data.already+" 天");

                        urgentAdapter.setData(drugBean.data.acuteMedicine);

                        // An empty acute-medicine list hides its heading and its list; a non-empty
                        // one shows them again, so a later range can restore what an earlier range
                        // hid.
                        if (drugBean.data.acuteMedicine.size()==0){
                            chareTwo.setVisibility(View.GONE);
                            urgentRecycler.setVisibility(View.GONE);
                        } else {
                            chareTwo.setVisibility(View.VISIBLE);
                            urgentRecycler.setVisibility(View.VISIBLE);
                        }
                        adapter.setData(drugBean.data.scheme);
                        // Scrolls to vertical offset 20 once both lists have been refilled.
                        scrollView.smoothScrollTo(0,20);

                    } else {
                        ToastUtil.show(this, returnMsg);
                    }
                });
    }

    private void initView() {
        tv1=findViewById(R.id.details_tv1);
        tv2=findViewById(R.id.details_tv2);
        endTitle=findViewById(R.id.title_toolbar_end);
        endTitle.setText("用药详情");
        endTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes startTime and endTime from the Intent, not the picked labels, so after
                // the user changes dates this still opens the original range; startTime is cut to
                // its first 10 characters.
                DrugTodayActivity.start(getContext(),drugID,startTime.substring(0,10),endTime);
            }
        });
        scrollView=findViewById(R.id.drug_details_scroll);
        title = findViewById(R.id.toolbar_title);
        btn = findViewById(R.id.drug_details_btn);
        btn.setOnClickListener(this);

        mToolbar = findViewById(R.id.title_toolbar);
        title.setText(UiUtils.getString(R.string.drug_details_title));

        mToolbar.setNavigationIcon(UiUtils.getDrawable(R.mipmap.ic_back_white));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //日历标题
        details = findViewById(R.id.drug_details);
        details.setOnClickListener(this);
        //日期选择控件
        startShow = findViewById(R.id.drug_details_starttime_show);
        endShow = findViewById(R.id.drug_details_endtime_show);

        startShow.setOnClickListener(this);
        endShow.setOnClickListener(this);

        //列表+标题
        urgentRecycler = findViewById(R.id.drug_details_two);
        chareTwo=findViewById(R.id.drug_details_two_title);

        listView = findViewById(R.id.drug_details_list);
        adapter=new DrugDetailsAdapter(this);
        listView.setAdapter(adapter);

        urgentRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        urgentAdapter=new DrugNumAdapter(getContext());
        urgentRecycler.setAdapter(urgentAdapter);


        // The start label shows only the first 10 characters of the Intent start date, and the end
        // label shows the end date unchanged; a later date pick sends these label texts back to
        // getData.
        startShow.setText(startTime.substring(0, 10));
        endShow.setText(endTime);
    }

    @Override
    public void onClick(View v) {
        // Only the two date labels are handled here; each opens the picker bound to the label that
        // was tapped.
        switch (v.getId()) {
            case R.id.drug_details_starttime_show:
                setTimeShow(startShow);
                break;
            case R.id.drug_details_endtime_show:
                setTimeShow(endShow);
                break;
            default:
                break;
        }
    }

    /**
     * 时间选择
     *
     * @param view 显示所选日期的控件
     */
    public void setTimeShow(TextView view) {
        // The picker always opens on the current date, not on the date already in the label.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1; for example, month 0 and
                        // day 7 produce year-1-7, with no zero padding.
                        view.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                        switch (view.getId()){
                            case R.id.drug_details_starttime_show:
                                break;
                            case R.id.drug_details_endtime_show:
                                break;
                        }
                        // Re-queries with the text of both labels, so the label that was not
                        // changed keeps its earlier value in the new range.
                        getData(startShow.getText().toString(),endShow.getText().toString());
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        dialog.show();
    }
}
