/*
 * Shows the user's assigned doctor with a profile and a seven-column visit schedule of morning and
 * afternoon slots, and lets the user request an open slot. initView registers every slot view as a
 * click target but leaves it unclickable. getData then fetches the doctor and, when a doctor id is
 * present, hides the placeholder and calls setView. setVisitDay fills each column and turns a slot
 * green, and clickable only when it is offered and its status is "0". A click sends that column's
 * date and a half-day code (1 morning, 2 afternoon), and on success the slot's label changes to
 * the in-progress text.
 */
package com.welrafen.yrktp.ui.me;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrafen.yrktp.R;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.BaseResponse;
import com.welrafen.yrktp.bean.MyDoctorBean;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.utils.GlideCircleTransform;
import com.welrafen.yrktp.utils.LogUtil;
import com.welrafen.yrktp.utils.ToastUtil;
import com.welrafen.yrktp.utils.UiUtils;

/**
 * using：个人中心的我的医生
 */
public class MyDoctorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Placeholder shown when the request fails or the response has no doctor id, and hidden when a
     * doctor is displayed.
     */
    private LinearLayout background;
    private ImageView nameImg;
    private TextView doctorName, doctorId, doctorHospital, doctorPosition, doctorExpertise, doctorInformation;

    private Toolbar mToolbar;
    private TextView title,
            weekOne, oneMorning, oneAfter,
            weekTwo, twoMorning, twoAfter,
            weekThree, threeMorning, threeAfter,
            weekFour, fourMorning, fourAfter,
            weekFive, fiveMorning, fiveAfter,
            weekSix, sixMorning, sixAfter,
            weekSeven, sevenMorning, sevenAfter,
            titleEnd;
    /**
     * Response data from getData, read by setView and by onClick to find each column's date.
     */
    private MyDoctorBean.DataBean dataBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_doctor);
        setToolbar();
        initView();
        getData();
    }

    // 设置控件
    private void setView() {
        Glide.with(this).load(dataBean.avator).transform(new GlideCircleTransform(this))
                .into(nameImg);
        doctorName.setText(dataBean.rname);
        // The id is written to the view but kept hidden.
        doctorId.setVisibility(View.GONE);
        doctorId.setText(dataBean.uid);
        doctorHospital.setText(dataBean.hospital);
        doctorExpertise.setText(dataBean.expertin);
        doctorInformation.setText(dataBean.introduce);
        // Department and title are joined with two spaces into one line.
        doctorPosition.setText(dataBean.depart+"  "+dataBean.title);
        // 判断是否有出诊信息
        if (dataBean.visitDay == null) {
            // With no visit list the schedule views keep their layout content and every slot stays
            // unclickable.
            return;
        }
        // Columns are filled in order from visitDay entries 0 to 6. A shorter list throws at the
        // first missing index and the catch ends filling there; for example, 5 entries fill
        // columns one to five and leave six and seven untouched.
        try {
            setVisitDay(weekOne, oneMorning, oneAfter, dataBean.visitDay.get(0));
            setVisitDay(weekTwo, twoMorning, twoAfter, dataBean.visitDay.get(1));
            setVisitDay(weekThree, threeMorning, threeAfter, dataBean.visitDay.get(2));
            setVisitDay(weekFour, fourMorning, fourAfter, dataBean.visitDay.get(3));
            setVisitDay(weekFive, fiveMorning, fiveAfter, dataBean.visitDay.get(4));
            setVisitDay(weekSix, sixMorning, sixAfter, dataBean.visitDay.get(5));
            setVisitDay(weekSeven, sevenMorning, sevenAfter, dataBean.visitDay.get(6));
        } catch (IndexOutOfBoundsException e) {
        }
    }

    /**
     * Maps "0", "1" and "2" to the unbooked, in-progress and success labels; any other non-null
     * code gets the failure label. A null code would throw in the String switch, but setVisitDay
     * calls this only with non-empty values.
     */
    private String getStatus(String status) {
        switch (status) {
            // 未约
            case "0":
                return getResources().getString(R.string.my_doctor_state);
            // 约诊中
            case "1":
                return getResources().getString(R.string.item_bespoke_being);
            // 成功
            case "2":
                return getResources().getString(R.string.item_bespoke_success);
            default:
                return getResources().getString(R.string.item_bespoke_fail);
        }
    }

    private void getData() {
        new HttpService(this, HttpMethod.GET)
                .addUrl("https://app.example/api/Center/myDoctor?")
                .addParam("token", MirApplication.getInstance().getToken())
                .addResponseInfoClass(MyDoctorBean.class)
                .execute((status, httpCode, message, response) -> {
                    if (status && httpCode == 0) {
                        dataBean = ((MyDoctorBean) response).data;
                        // Logs the whole response data at error level.
                        LogUtil.e("MyDoctorActivity", dataBean.toString());
                        // 判断是否有医生信息
                        if (!(dataBean.uid == null)) {
                            // A non-null doctor id is the test for having an assigned doctor; only
                            // then are the profile and schedule filled.
                            background.setVisibility(View.GONE);
                            setView();
                        } else {
                            background.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A failed request also shows the placeholder, and no toast is shown.
                        background.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void initView() {
        background = findViewById(R.id.my_doctor_background);
        doctorName = findViewById(R.id.my_doctor_name);
        doctorId = findViewById(R.id.my_doctor_id);
        doctorHospital = findViewById(R.id.my_doctor_hospital);
        doctorPosition = findViewById(R.id.my_doctor_position);
        doctorExpertise = findViewById(R.id.my_doctor_expertise);
        doctorInformation = findViewById(R.id.my_doctor_information);
        nameImg = findViewById(R.id.my_doctor_img);

        // 返回键
        mToolbar = findViewById(R.id.title_toolbar);
        title = findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.my_doctor_title));
        mToolbar.setNavigationIcon(R.mipmap.ic_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDoctorActivity.this.finish();
            }
        });

        // 初始化控件
        weekOne = findViewById(R.id.my_doctor_week_one);
        weekTwo = findViewById(R.id.my_doctor_week_two);
        weekThree = findViewById(R.id.my_doctor_week_three);
        weekFour = findViewById(R.id.my_doctor_week_four);
        weekFive = findViewById(R.id.my_doctor_week_five);
        weekSix = findViewById(R.id.my_doctor_week_six);
        weekSeven = findViewById(R.id.my_doctor_week_seven);

        // 星期一
        oneMorning = findViewById(R.id.my_doctor_week_morning_one);
        // Registering a click listener makes a view clickable on Android, so setClickable(false)
        // must follow it. Each slot then stays inert until setVisitDay enables it.
        oneMorning.setOnClickListener(this);
        oneMorning.setClickable(false);
        // 星期二
        twoMorning = findViewById(R.id.my_doctor_week_morning_two);
        twoMorning.setOnClickListener(this);
        twoMorning.setClickable(false);
        // 星期三
        threeMorning = findViewById(R.id.my_doctor_week_morning_three);
        threeMorning.setOnClickListener(this);
        threeMorning.setClickable(false);
        // 星期四
        fourMorning = findViewById(R.id.my_doctor_week_morning_four);
        fourMorning.setOnClickListener(this);
        fourMorning.setClickable(false);
        // 星期五
        fiveMorning = findViewById(R.id.my_doctor_week_morning_five);
        fiveMorning.setOnClickListener(this);
        fiveMorning.setClickable(false);
        // 星期六
        sixMorning = findViewById(R.id.my_doctor_week_morning_six);
        sixMorning.setOnClickListener(this);
        sixMorning.setClickable(false);
        // 星期日
        sevenMorning = findViewById(R.id.my_doctor_week_morning_seven);
        sevenMorning.setOnClickListener(this);
        sevenMorning.setClickable(false);

        // 星期一
        oneAfter = findViewById(R.id.my_doctor_week_after_one);
        // The afternoon slots follow the same register-then-disable order as the morning ones.
        oneAfter.setOnClickListener(this);
        oneAfter.setClickable(false);
        // 星期二
        twoAfter = findViewById(R.id.my_doctor_week_after_two);
        twoAfter.setOnClickListener(this);
        twoAfter.setClickable(false);
        // 星期三
        threeAfter = findViewById(R.id.my_doctor_week_after_three);
        threeAfter.setOnClickListener(this);
        threeAfter.setClickable(false);
        // 星期四
        fourAfter = findViewById(R.id.my_doctor_week_after_four);
        fourAfter.setOnClickListener(this);
        fourAfter.setClickable(false);
        // 星期五
        fiveAfter = findViewById(R.id.my_doctor_week_after_five);
        fiveAfter.setOnClickListener(this);
        fiveAfter.setClickable(false);
        // 星期六
        sixAfter = findViewById(R.id.my_doctor_week_after_six);
        sixAfter.setOnClickListener(this);
        sixAfter.setClickable(false);
        // 星期日
        sevenAfter = findViewById(R.id.my_doctor_week_after_seven);
        sevenAfter.setOnClickListener(this);
        sevenAfter.setClickable(false);

    }

    @Override
    public void onClick(View v) {
        // Each slot id selects a column index (0 for column one up to 6 for column seven) and a
        // half-day code, 1 for morning and 2 for afternoon. Only slots made clickable by
        // setVisitDay reach here, and setVisitDay ran only for columns that have a visitDay entry.
        switch (v.getId()) {
            case R.id.my_doctor_week_morning_one:
                // For example, an open morning slot in column three calls appointmentDoctor with
                // visitDay.get(2).dates and 1.
                appointmentDoctor(dataBean.visitDay.get(0).dates, 1, oneMorning);
                break;
            case R.id.my_doctor_week_morning_two:
                appointmentDoctor(dataBean.visitDay.get(1).dates, 1, twoMorning);
                break;
            case R.id.my_doctor_week_morning_three:
                appointmentDoctor(dataBean.visitDay.get(2).dates, 1, threeMorning);
                break;
            case R.id.my_doctor_week_morning_four:
                appointmentDoctor(dataBean.visitDay.get(3).dates, 1, fourMorning);
                break;
            case R.id.my_doctor_week_morning_five:
                appointmentDoctor(dataBean.visitDay.get(4).dates, 1, fiveMorning);
                break;
            case R.id.my_doctor_week_morning_six:
                appointmentDoctor(dataBean.visitDay.get(5).dates, 1, sixMorning);
                break;
            case R.id.my_doctor_week_morning_seven:
                appointmentDoctor(dataBean.visitDay.get(6).dates, 1, sevenMorning);
                break;
            case R.id.my_doctor_week_after_one:
                appointmentDoctor(dataBean.visitDay.get(0).dates, 2, oneAfter);
                break;
            case R.id.my_doctor_week_after_two:
                appointmentDoctor(dataBean.visitDay.get(1).dates, 2, twoAfter);
                break;
            case R.id.my_doctor_week_after_three:
                appointmentDoctor(dataBean.visitDay.get(2).dates, 2, threeAfter);
                break;
            case R.id.my_doctor_week_after_four:
                appointmentDoctor(dataBean.visitDay.get(3).dates, 2, fourAfter);
                break;
            case R.id.my_doctor_week_after_five:
                appointmentDoctor(dataBean.visitDay.get(4).dates, 2, fiveAfter);
                break;
            case R.id.my_doctor_week_after_six:
                appointmentDoctor(dataBean.visitDay.get(5).dates, 2, sixAfter);
                break;
            case R.id.my_doctor_week_after_seven:
                appointmentDoctor(dataBean.visitDay.get(6).dates, 2, sevenAfter);
                break;
        }
    }

    /**
     * Posts the slot's date and half-day code with the token and a uid. That uid is the stored
     * user info's doctorid, not the uid from dataBean. On success only the clicked view's text
     * changes; on failure the server message is toasted.
     */
    private void appointmentDoctor(String date, int apm, TextView item) {
        // Logs the stored user info before the request; this dereferences its data field, as the
        // uid parameter below also does.
        LogUtil.e("appointmentDoctor:uid", MirApplication.getInstance().getUserInfo().data.toString());
        new HttpService(this, HttpMethod.POST)
                .addUrl("https://app.example/api/Appiontment/appiontmentDoctor?")
                .addParam("token", MirApplication.getInstance().getToken())
                .addParam("date", date)
                .addParam("apm", apm)
                .addParam("uid", MirApplication.getInstance().getUserInfo().data.doctorid)
                .addResponseInfoClass(BaseResponse.class)
                .execute((status, httpCode, message, response) -> {
                    // 判断是否成功
                    if (status && httpCode == 0) {
                        // 显示约诊中
                        item.setText(UiUtils.getString(R.string.item_bespoke_being));
                    } else {
                        ToastUtil.show(MyDoctorActivity.this, message);
                    }
                });
    }

    /**
     * Turns a three-letter lowercase day code such as "mon" into the localized day name. An
     * unknown code gives an empty string, and a null code would throw in the switch.
     */
    private String getWeekName(String week) {
        // 设置星期
        switch (week) {
            case "mon":
                return UiUtils.getString(R.string.week_one);
            case "tue":
                return UiUtils.getString(R.string.week_two);
            case "wed":
                return UiUtils.getString(R.string.week_three);
            case "thu":
                return UiUtils.getString(R.string.week_four);
            case "fri":
                return UiUtils.getString(R.string.week_five);
            case "sat":
                return UiUtils.getString(R.string.week_six);
            case "sun":
                return UiUtils.getString(R.string.week_seven);
        }
        return "";
    }

    /**
     * Fills one schedule column. The day label is the day name and the date on two lines, and the
     * morning and afternoon slots each get a status label and possibly a green, clickable state.
     */
    private void setVisitDay(TextView weekTV, TextView morningTV, TextView afternoonTV, MyDoctorBean.DataBean.VisitDay visitDay) {
        // 设置日期
        weekTV.setText(getWeekName(visitDay.week)+"\n"+visitDay.date);
        // 设置状态
        if (!TextUtils.isEmpty(visitDay.amstatus))
            morningTV.setText(getStatus(visitDay.amstatus));
        // An empty or null status leaves the slot's current text unchanged and keeps getStatus
        // from receiving null.
        if (!TextUtils.isEmpty(visitDay.pmstatus))
            afternoonTV.setText(getStatus(visitDay.pmstatus));
        // 设置背景
        if ("1".equals(visitDay.isam)) {
            // isam "1" marks the morning as offered and turns it green; it becomes clickable only
            // if its status is also "0". For example, isam "1" with amstatus "1" gives a green
            // slot labelled in-progress that cannot be clicked.
            morningTV.setBackground(UiUtils.getDrawable(R.drawable.shape_gray_background_green));
            if ("0".equals(visitDay.amstatus))
                morningTV.setClickable(true);
        }
        if ("1".equals(visitDay.ispm)) {
            // The afternoon uses the same rule with ispm and pmstatus.
            afternoonTV.setBackground(UiUtils.getDrawable(R.drawable.shape_gray_background_green));
            if ("0".equals(visitDay.pmstatus))
                afternoonTV.setClickable(true);
        }
    }
}
