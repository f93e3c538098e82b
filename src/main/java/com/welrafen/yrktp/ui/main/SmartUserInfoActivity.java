/*
 * Edits the signed-in user's profile (birthday, sex, ethnicity, height, weight and a yes/no choice
 * shown as "选择是否是本人") and previews a predicted peak flow. onCreate fills the labels from the user
 * cached in MirApplication, seeds the numeric fields from it, and makes each label open a bottom
 * picker. Each picker confirmation writes its choice into a field and a label, then calls
 * calculationPef, which builds a zalsaren Patient and shows the predicted PEF, rounded down, in
 * the CircleView. The finish button copies label text into fields and validates them with
 * checkInput. getInfomation then posts the edit, and on success getMyInfo refreshes the cached
 * user and token, returns the values with RESULT_OK and closes.
 */
package com.welrafen.yrktp.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.welrafen.yrktp.R;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.UserBean;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.utils.LogUtil;
import com.welrafen.yrktp.utils.ToastUtils;
import com.welrafen.yrktp.utils.UiUtils;
import com.welrafen.yrktp.widget.CircleView;
import com.zalsaren.spirobanksmartsdk.Patient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class SmartUserInfoActivity extends BaseActivity {
    /**
     * Same pattern used to parse the cached birthday, so a date chosen in the picker round-trips
     * through the label unchanged.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Last date chosen in the time picker, formatted as yyyy-MM-dd.
     */
    private String mDate;
    private TimePickerView mTimePickerView;

    private OptionsPickerView mOptionsWeightView;
    private OptionsPickerView mOptionsHeightView;

    private OptionsPickerView mSexView;
    private OptionsPickerView mOtherView;

    private OptionsPickerView mOptionsEthnicView;

    /**
     * Picker backing lists: a wheel index returned by a picker is used directly as an index into
     * the matching list.
     */
    private ArrayList<String> mHeights = new ArrayList<>();
    private ArrayList<String> mWeights = new ArrayList<>();
    private ArrayList<String> mSexs = new ArrayList<>();

    /**
     * Two entries, "是" at index 0 and "否" at index 1; getInfomation decides the request shape by
     * which of them the label contains.
     */
    private ArrayList<String> mOthers = new ArrayList<>();

    /**
     * Labels shown in the ethnicity picker; mArrayEthnics holds the code for the label at the same
     * index, so both must keep the same length and order.
     */
    private String[] mEthnics;
    private ArrayList<Integer> mArrayEthnics = new ArrayList<>();

    /**
     * -1 means not known yet: calculationPef falls back to the cached profile or the label text,
     * and checkInput rejects a height or weight still at -1.
     */
    private int mGender = -1;
    private int mHeight = -1;
    private int mWeight = -1;
    private int mEthnic = -1;
    private int mSex = 1;
    /**
     * Rebuilt on every calculationPef call from the current field values.
     */
    private Patient mPatient;
    Button startBtn;
    TextView sexText;
    TextView nationText;
    TextView heightText;
    TextView weightText;
    TextView ubrithDayText;
    CircleView mCircleView;
    private String mUsex;
    /**
     * Ethnicity label text, sent as "nation" and returned to the caller.
     */
    private String mEthnicStr;
    private Toolbar mToolbar;
    TextView title;
    private UserBean mUserBean;
    TextView otherText;
    /**
     * Birthday string sent to the server; starts as the cached value and is replaced by each date
     * picked.
     */
    private String userBrithday;
    private String mUother;
    private String mUbrithday;
    /**
     * Parsed birthday; stays null if the label text does not parse, and calculationPef then skips
     * the prediction.
     */
    private Date mBirthDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setToolbar looks up views in this layout, so it must run after setContentView.
        setContentView(R.layout.activity_smart_user_info);
        setToolbar();

        title = findViewById(R.id.toolbar_title);
        title.setText("修改个人信息");

        mToolbar = findViewById(R.id.title_toolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartUserInfoActivity.this.finish();
            }
        });

        // The builders only register listeners; the labels those listeners touch are looked up
        // below, before any picker can be shown.
        initOptionsPickerView();
        initDateView();

        ubrithDayText = findViewById(R.id.ubrithday);
        sexText = findViewById(R.id.usex);
        nationText = findViewById(R.id.text_ethnic);
        heightText = findViewById(R.id.text_height);
        weightText = findViewById(R.id.text_weight);
        startBtn = findViewById(R.id.btn_finish);
        mCircleView = findViewById(R.id.circleView);
        otherText = findViewById(R.id.isother);

        // Labels start from the cached user; height and weight get their unit suffix here,
        // matching what the pickers write.
        ubrithDayText.setText(MirApplication.getInstance().getUserInfo().data.birthday);
        heightText.setText(MirApplication.getInstance().getUserInfo().data.height + "cm");
        weightText.setText(MirApplication.getInstance().getUserInfo().data.weight + "kg");
        nationText.setText(MirApplication.getInstance().getUserInfo().data.nation);
        // Holds the server's sex value for now; the finish button overwrites it with the label
        // text before validation.
        mUsex = MirApplication.getInstance().getUserInfo().data.sex;
        mEthnicStr = MirApplication.getInstance().getUserInfo().data.nation;
        userBrithday = MirApplication.getInstance().getUserInfo().data.birthday;

        // Parse the cached birthday now so the first picker confirmation can predict without a
        // date being picked; a ParseException leaves it null.
        if (mBirthDay == null) {
            SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                mBirthDay=mDateFormat.parse(ubrithDayText.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        // The cached height may be fractional: "170.5" parses to 170.5f and is cast to 170. On a
        // parse failure it stays -1.
        if (mHeight ==-1) {
            UserBean userInfo = MirApplication.getInstance().getUserInfo();
            try {
                mHeight =(int)Float.valueOf(userInfo.data.height).floatValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (mWeight ==-1) {
            UserBean userInfo = MirApplication.getInstance().getUserInfo();
            try {
                mWeight =(int)Float.valueOf(userInfo.data.weight).floatValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The cached sex is a numeric string: 2 shows "女", any other number shows "男". A
        // non-numeric value makes Integer.valueOf throw.
        if (Integer.valueOf(MirApplication.getInstance().getUserInfo().data.sex).intValue() == 2){
            sexText.setText("女");
        }else {
            sexText.setText("男");
        }

        // Until a picker confirms, the circle shows the PEF stored on the server, not a fresh
        // calculation.
        mCircleView.setStr(MirApplication.getInstance().getUserInfo().data.pef);

        // Each profile label opens its own picker; the picker's confirm button writes the label
        // back.
        ubrithDayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimePickerView.show();
            }
        });

        sexText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSexView.show();
            }
        });

        nationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOptionsEthnicView.show();
            }
        });

        heightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOptionsHeightView.show();
            }
        });
        weightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOptionsWeightView.show();
            }
        });
        otherText.setOnClickListener(v -> mOtherView.show());
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The labels are the source of truth at submit time, because every picker writes
                // its choice into its label.
                mEthnicStr = nationText.getText().toString();
                mUsex = sexText.getText().toString();
                mUbrithday = ubrithDayText.getText().toString();

                // Nothing is sent unless every required field passes checkInput.
                if (checkInput()){
                    getInfomation();
                }
            }
        });

    }

    /**
     * Launches this screen with a plain startActivity.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SmartUserInfoActivity.class));
    }

    @Override
    protected void setToolbar() {
        // Only above API 18, the top strip is sized to the status bar height so the toolbar
        // content sits below it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Looks up the platform status-bar dimension; if the resource is missing the
            // identifier is 0 and the strip gets height 0.
            int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = 0;
            if (identifier > 0) {
                height = getResources().getDimensionPixelSize(identifier);
            }

            LinearLayout topToolbar = findViewById(R.id.toolbar_top);
            // Full display width by status-bar height.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    getWindowManager().getDefaultDisplay().getWidth(), height);
            topToolbar.setLayoutParams(lp);
        }
    }

    /**
     * Builds all five option pickers. Each uses the same custom layout, a title, a cancel button
     * that only dismisses, and a finish button that dismisses and then calls returnData.
     */
    private void initOptionsPickerView() {

        mOthers.add("是");
        mOthers.add("否");
        // Yes/no picker: the chosen string goes to mUother and the label, then the prediction is
        // refreshed.
        mOtherView = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                mUother = mOthers.get(options1);
                otherText.setText(mUother);
                calculationPef();
            }
        })
                .setLayoutRes(R.layout.layout_pickerview_custom_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView textTitle = v.findViewById(R.id.text_title);
                        textTitle.setText("选择是否是本人");

                        v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOtherView.dismiss();
                            }
                        });
                        v.findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData passes the wheel's current selection to the
                                // OnOptionsSelectListener above, which updates the label and
                                // recalculates.
                                mOtherView.dismiss();
                                mOtherView.returnData();
                            }
                        });
                    }
                })
                .isDialog(false)
                .build();
        mOtherView.setPicker(mOthers);
        // Preselects index 0, "是".
        mOtherView.setSelectOptions(0);

        mSexs.add("男");
        mSexs.add("女");
        mSexView = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Stores the label text ("男" or "女"), not a numeric code; calculationPef later
                // reads the gender from the label.
                mUsex = mSexs.get(options1);
                sexText.setText(mUsex);
                calculationPef();
            }
        })
                .setLayoutRes(R.layout.layout_pickerview_custom_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView textTitle = v.findViewById(R.id.text_title);
                        textTitle.setText("选择性别");

                        v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSexView.dismiss();
                            }
                        });
                        v.findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSexView.dismiss();
                                mSexView.returnData();
                            }
                        });
                    }
                })
                .isDialog(false)
                .build();
        mSexView.setPicker(mSexs);
        mSexView.setSelectOptions(0);

        // Ethnicity labels come from a string-array resource, in the same order as the codes added
        // below.
        mEthnics = UiUtils.getStringArray(R.array.test_set_ethnic);

        // Ethnicity codes passed to the zalsaren SDK's Patient, in the order of test_set_ethnic
        mArrayEthnics.add(18);
        mArrayEthnics.add(19);
        mArrayEthnics.add(20);
        mArrayEthnics.add(21);
        mArrayEthnics.add(22);
        // On confirm, the wheel index picks both the code for mEthnic and the label text for
        // nationText.
        mOptionsEthnicView = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                mEthnic = mArrayEthnics.get(options1);
                nationText.setText(mEthnics[options1]);
                calculationPef();
            }
        })
                .setLayoutRes(R.layout.layout_pickerview_custom_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView textTitle = v.findViewById(R.id.text_title);
                        textTitle.setText("选择族裔");

                        v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOptionsEthnicView.dismiss();
                            }
                        });
                        v.findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOptionsEthnicView.dismiss();
                                mOptionsEthnicView.returnData();
                            }
                        });
                    }
                })
                .isDialog(false)
                .build();
        mOptionsEthnicView.setPicker(Arrays.asList(mEthnics));
        // Preselects index 3, the fourth label, whose code in mArrayEthnics is 21.
        mOptionsEthnicView.setSelectOptions(3);

        // Heights 30 through 250 cm inclusive, 221 entries, stored as strings for the wheel.
        for (int index = 30; index < 251; index++) {
            mHeights.add("" + index);
        }
        mOptionsHeightView = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Parses the selected string back to an int, e.g. index 0 gives 30.
                mHeight = Integer.valueOf(mHeights.get(options1));
                heightText.setText(mHeight + "cm");
                calculationPef();
            }
        })
                .setLayoutRes(R.layout.layout_pickerview_custom_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView textTitle = v.findViewById(R.id.text_title);
                        textTitle.setText("选择身高 cm");

                        v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOptionsHeightView.dismiss();
                            }
                        });
                        v.findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOptionsHeightView.dismiss();
                                mOptionsHeightView.returnData();
                            }
                        });
                    }
                })
                .isDialog(false)
                .build();
        mOptionsHeightView.setPicker(mHeights);
        // 221 / 2 - 20 = 110 - 20 = 90, so the wheel opens on index 90, which is 120 cm.
        mOptionsHeightView.setSelectOptions(mHeights.size() / 2 - 20);

        // Weights 1 through 349 kg inclusive, 349 entries.
        for (int index = 1; index < 350; index++) {
            mWeights.add("" + index);
        }
        mOptionsWeightView = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                mWeight = Integer.valueOf(mWeights.get(options1));
                weightText.setText(mWeight + "kg");
                calculationPef();
            }
        })
                .setLayoutRes(R.layout.layout_pickerview_custom_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView textTitle = v.findViewById(R.id.text_title);
                        textTitle.setText("选择体重 kg");

                        v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOptionsWeightView.dismiss();
                            }
                        });
                        v.findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOptionsWeightView.dismiss();
                                mOptionsWeightView.returnData();
                            }
                        });
                    }
                })
                .isDialog(false)
                .build();
        mOptionsWeightView.setPicker(mWeights);
        // 349 / 6 - 29 = 58 - 29 = 29, so the wheel opens on index 29, which is 30 kg.
        mOptionsWeightView.setSelectOptions(mWeights.size() / 6 - 29);
    }

    /**
     * Fills any field still unknown from the cache or the labels, builds a Patient, and writes the
     * predicted PEF into the circle. Every picker calls it after updating its own field.
     */
    private void calculationPef() {
        // Gender comes from the label text: 1 when it contains "女", otherwise 0.
        if (sexText.getText().toString().contains("女")){
            mGender = 1;
        }else {
            mGender = 0;
        }

        // These are the same fallbacks as in onCreate. They run again here because they are
        // skipped once a value is known, and a parse failure there leaves the sentinel in place.
        if (mBirthDay == null) {
            SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                mBirthDay=mDateFormat.parse(ubrithDayText.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        if (mHeight ==-1) {
            UserBean userInfo = MirApplication.getInstance().getUserInfo();
            try {
                mHeight =(int)Float.valueOf(userInfo.data.height).floatValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (mWeight ==-1) {
            UserBean userInfo = MirApplication.getInstance().getUserInfo();
            try {
                mWeight =(int)Float.valueOf(userInfo.data.weight).floatValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // With no ethnicity picked yet, map the label text to the same codes 18 to 22 used by the
        // picker. Text matching none of them leaves mEthnic at -1.
        if (mEthnic == -1) {
            if (nationText.getText().toString().contains("高加索人(欧洲、美洲、澳洲)")){
                mEthnic = 18;
            }else if (nationText.getText().toString().contains("非裔美国人")){
                mEthnic = 19;
            }else if (nationText.getText().toString().contains("蒙古裔")){
                mEthnic = 20;
            }else if (nationText.getText().toString().contains("华裔或韩裔")){
                mEthnic = 21;
            }else if (nationText.getText().toString().contains("其他族裔")){
                mEthnic = 22;
            }
        }

        // Without a parsed birthday no Patient is built, and the circle keeps its previous value.
        if (mBirthDay == null) return;
        // Argument order is birthday, height, weight, gender, ethnicity code.
        mPatient = new Patient(mBirthDay,mHeight,mWeight,mGender,mEthnic);
        double pefPredicted_Lm = mPatient.getPefPredicted_Lm();
        mPatient.getFev1Predicted_L();
        // A negative prediction is shown as 0.
        if (pefPredicted_Lm < 0) {
            pefPredicted_Lm = 0;
        }

        // The int cast truncates, e.g. 412.9 L/min shows as "412".
        mCircleView.setStr(String.valueOf((int) pefPredicted_Lm));
    }

    /**
     * Checks fields in a fixed order and shows a toast for the first one that fails, returning
     * false. Birthday, ethnicity and sex are checked for empty text; height and weight for the -1
     * sentinel.
     */
    private boolean checkInput() {

        // mUbrithday, mEthnicStr and mUsex are refreshed from the labels by the finish button just
        // before this runs.
        if (TextUtils.isEmpty(mUbrithday)) {
            ToastUtils.show(mContext, UiUtils.getString(R.string.hint_input_user_briday));
            return false;
        }

        if (TextUtils.isEmpty(mEthnicStr)) {
            ToastUtils.show(mContext, UiUtils.getString(R.string.hint_select_user_ethnic));
            return false;
        }

        if (TextUtils.isEmpty(mUsex)) {
            ToastUtils.show(mContext, UiUtils.getString(R.string.hint_input_user_sex));
            return false;
        }

        // Height is still -1 only if the cached value failed to parse and no height was picked.
        if (mHeight == -1) {
            ToastUtils.show(mContext, UiUtils.getString(R.string.hint_select_user_height));
            return false;
        }

        if (mWeight == -1) {
            ToastUtils.show(mContext, UiUtils.getString(R.string.hint_select_user_weight));
            return false;
        }

        return true;
    }

    /**
     * Builds the birthday time picker. Confirming stores the Date for the prediction and the
     * formatted string for the label and the request.
     */
    private void initDateView() {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(2020, 1, 12);
        mTimePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                mDate = mDateFormat.format(date);
                // Setting mBirthDay here means calculationPef uses the picked date rather than
                // reparsing the label.
                mBirthDay = date;
                userBrithday = mDate;
                ubrithDayText.setText(mDate);
                calculationPef();
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                    }
                })
                .isDialog(false)
                .build();
        // The bottom alignment and slide animation apply only when the picker returns a dialog.
        Dialog mDialog = mTimePickerView.getDialog();
        if (mDialog != null) {
            // Full width, anchored to the bottom of the dialog container.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            mTimePickerView.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                dialogWindow.setGravity(Gravity.BOTTOM);
            }
        }
    }
    /**
     * Sends the edited profile. The yes/no label picks which parameter names carry height and
     * weight, and any success triggers getMyInfo.
     */
    private void getInfomation() {
        mUother = otherText.getText().toString();
        // Sex is sent as label text, "女" when the label contains it, otherwise "男".
        String sex = "男";
        if (sexText.getText().toString().contains("女")) {
            sex = "女";
        }
        // "是" sends isother "0" with plain height and weight keys. The pef value is whatever the
        // circle currently shows.
        if (mUother.contains("是")) {
            new HttpService(getActivity(), HttpMethod.POST).addUrl("https://api.example/api/users/editInfo")
                    .addParam("token", MirApplication.getInstance().getToken())
                    .addParam("pef", mCircleView.getStr().trim())
                    .addParam("isother", "0")
                    .addParam("height", String.valueOf(mHeight).trim())
                    .addParam("weight", String.valueOf(mWeight).trim())
                    .addParam("birthday", userBrithday.trim())
                    .addParam("nation", mEthnicStr.trim())
                    .addParam("sex", sex.trim())
                    .addResponseInfoClass(UserBean.class)
                    .execute((success, code, message, data) -> {
                        // Only a successful call with code 0 refreshes the profile; any other
                        // result is just logged.
                        if (success && code == 0) {
                            LogUtil.e("getDeviceDetails", "sss" + data.toString());
                            getMyInfo();

                        } else {
                            LogUtil.e("getDeviceDetails", "" + data.toString());
                        }
                    });

        } else {
            sex = "男";
            if (sexText.getText().toString().contains("女")) {
                sex = "女";
            }
            // "否" sends isother "1" with height and weight under the _a keys. A label containing
            // neither word sends no request.
            if (mUother.contains("否")) {
                new HttpService(getActivity(), HttpMethod.POST).addUrl("https://api.example/api/users/editInfo")
                        .addParam("token", MirApplication.getInstance().getToken())
                        .addParam("pef", mCircleView.getStr().trim())
                        .addParam("isother", "1")
                        .addParam("height_a", String.valueOf(mHeight).trim())
                        .addParam("weight_a", String.valueOf(mWeight).trim())
                        .addParam("birthday", userBrithday.trim())
                        .addParam("nation", mEthnicStr.trim())
                        .addParam("sex", sex.trim())
                        .addResponseInfoClass(UserBean.class)
                        .execute((success, code, message, data) -> {
                            if (success && code == 0) {
                                LogUtil.e("getDeviceDetails", "sss" + data.toString());
                                getMyInfo();

                            } else {
                                LogUtil.e("getDeviceDetails", "" + data.toString());
                            }
                        });

            }
        }

    }

    /**
     * Reloads the user after a successful edit. It replaces the cached profile and token, then
     * returns the edited values to the caller and closes; a failed response does nothing.
     */
    private void getMyInfo() {
        new HttpService(getActivity(), HttpMethod.GET).addUrl("https://api.example/api/Users/getUserInfo?")
                .addParam("token", MirApplication.getInstance().getToken())
                .addResponseInfoClass(UserBean.class)
                .execute((success, code, message, data) -> {
                    if (success && code == 0) {
                        UserBean userBean = (UserBean) data;
                        // Stores null first and then the new bean, so the cached profile is fully
                        // replaced by the server's copy.
                        MirApplication.getInstance().saveOrUpdateUserData(null);
                        MirApplication.getInstance().saveOrUpdateUserData(userBean);
                        // Takes the token from the refreshed profile, then calls reSaveToken.
                        MirApplication.getInstance().saveOrUpdateToken(userBean.data.token);
                        MirApplication.getInstance().reSaveToken();

                        // Result extras carry the values as sent, using the _a keys for height and
                        // weight in both cases.
                        Intent intent = new Intent();

                        intent.putExtra("height_a",mHeight);
                        intent.putExtra("weight_a",mWeight);
                        intent.putExtra("pef",mCircleView.getStr());
                        intent.putExtra("birthday",userBrithday);
                        intent.putExtra("nation",mEthnicStr);
                        intent.putExtra("sex",mUsex);

                        // Same mapping as the request: "是" gives isother "0", anything else "1".
                        if (otherText.getText().toString().contains("是")){
                            intent.putExtra("isother","0");
                        }else {
                            intent.putExtra("isother","1");
                        }
                        // The result must be set before finish so the caller receives RESULT_OK
                        // with these extras.
                        setResult(RESULT_OK,intent);


                        finish();
                    }
                });
    }
}
