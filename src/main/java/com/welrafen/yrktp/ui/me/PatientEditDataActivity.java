/*
 * Lets the user edit a patient profile and post it to the server. onCreate binds the form, loads a
 * three-level option list from a JSON asset into a picker, prefills fields from the cached user
 * info and builds the comorbidity dialog. The picker and the dialog each write their chosen text
 * into a TextView. The finish button validates the required fields, then posts every field with
 * the session token. Parsing must run in order: initJsonData fills mJsonObj, and initJsonDatas
 * consumes it and then clears it.
 */
package com.welrafen.yrktp.ui.me;

import android.app.Dialog;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.welrafen.yrktp.R;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.UserBean;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.utils.LogUtil;
import com.welrafen.yrktp.utils.ToastUtil;
import com.welrafen.yrktp.utils.UiUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientEditDataActivity extends BaseActivity {
    //        activity_patient_edit_data.xml

    EditText etRname;//        姓名
    EditText etIdcard;//        身份证
    EditText etVisitid;//        住院号
    EditText etHeight;//        身高
    EditText etWeight;//        体重
    TextView tvComorbidities;//           并存史
    TextView tvSmokingHistory;//            吸烟史

    RelativeLayout rlSmoking;
    RelativeLayout rlComorbidities;

    private Toolbar mToolbar;
    private TextView title;
    Button btnFinish; //完成
    private Dialog dialog;

    /**
     * Dialog option views whose tag holds 1 when selected and 0 when not; tv1 is an exclusive
     * choice, tv2 to tv6 can be combined, and tv7 confirms the selection.
     */
    private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7;

    //省
    private ArrayList<String> mListProvince = new ArrayList<>();
    //市
    private ArrayList<ArrayList<String>> mListCity = new ArrayList<>();
    //区
    private ArrayList<ArrayList<ArrayList<String>>> mListArea = new ArrayList<>();

    /**
     * Parsed asset JSON, held only between initJsonData and initJsonDatas, which sets it back to
     * null.
     */
    private JSONObject mJsonObj;
    /**
     * Shows mListProvince, mListCity and mListArea as three linked wheels, where index i of the
     * first list selects row i of the other two.
     */
    private OptionsPickerView mPickerView;

    /**
     * Last picker selection, with its non-empty levels joined by "|".
     */
    private String smoking_history;
    /**
     * Text confirmed in the comorbidity dialog; it stays null until the first confirm and then
     * keeps its last value between dialog openings.
     */
    private String comorbidities;

    /**
     * Must run after setContentView. The comorbidity row shows a dialog that onCreate builds only
     * after this method returns; clicks arrive after onCreate, so the dialog is set by then.
     */
    private void initView() {
        mToolbar = findViewById(R.id.title_toolbar);
        title = findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.set_my_infomatiopn));
        mToolbar.setNavigationIcon(R.mipmap.ic_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnFinish = findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when validation passes; visitid is not checked, so it
                // may be posted empty.
                if (isNoEmptey()) {
                    getInfomation();
                }
            }
        });
        etRname = findViewById(R.id.et_rname);
        etIdcard = findViewById(R.id.et_idcard);
        etVisitid = findViewById(R.id.et_visitid);
        etHeight = findViewById(R.id.et_height);
        etWeight = findViewById(R.id.et_weight);
        tvComorbidities = findViewById(R.id.tv_comorbidities);
        tvSmokingHistory = findViewById(R.id.tv_smoking_history);

        rlSmoking = findViewById(R.id.rl_smoking_history);
        rlSmoking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSmoking();
            }
        });
        rlComorbidities = findViewById(R.id.rl_comorbidities);
        rlComorbidities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
    }

    /**
     * Checks fields in form order and stops at the first trimmed value that is empty, so only one
     * toast is shown. It returns true only when all six fields have text.
     */
    private boolean isNoEmptey() {
        if (TextUtils.isEmpty(etRname.getText().toString().trim())) {
            ToastUtil.longToast(this, "姓名不能为空");
            return false;
        }
        if (TextUtils.isEmpty(etIdcard.getText().toString().trim())) {
            ToastUtil.longToast(this, "身份证不能为空");
            return false;
        }
        if (TextUtils.isEmpty(etHeight.getText().toString().trim())) {
            ToastUtil.longToast(this, "身高不能为空");
            return false;
        }
        if (TextUtils.isEmpty(etWeight.getText().toString().trim())) {
            ToastUtil.longToast(this, "体重不能为空");
            return false;
        }
        if (TextUtils.isEmpty(tvSmokingHistory.getText().toString().trim())) {
            ToastUtil.longToast(this, "吸烟史不能为空");
            return false;
        }
        if (TextUtils.isEmpty(tvComorbidities.getText().toString().trim())) {
            ToastUtil.longToast(this, "并存史不能为空");
            return false;
        }
        return true;
    }


    /**
     * Posts the trimmed text of every form field plus the token; the response is parsed into
     * UserBean.
     */
    private void getInfomation() {
        new HttpService(getActivity(), HttpMethod.POST)
                .addUrl("https://lungs.example/api/users/editInfo")
                .addParam("token", MirApplication.getInstance().getToken())
                .addParam("idcard", etIdcard.getText().toString().trim())
                .addParam("rname", etRname.getText().toString().trim())
                .addParam("visitid", etVisitid.getText().toString().trim())
                .addParam("height", etHeight.getText().toString().trim())
                .addParam("weight", etWeight.getText().toString().trim())
                .addParam("smoking_history", tvSmokingHistory.getText().toString().trim())
                .addParam("comorbidities", tvComorbidities.getText().toString().trim())
                .addResponseInfoClass(UserBean.class)
                .execute((success, code, msg, datas) -> {
                    // The screen closes only when the request succeeded and the server code is 0;
                    // msg is shown as a toast in both branches.
                    if (success && code == 0) {
                        LogUtil.e("getDeviceDetails", "sss" + datas.toString());
                        finish();
                    } else {
                        LogUtil.e("getDeviceDetails", "" + datas);
                    }
                    ToastUtil.shortToast(this, msg);
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_edit_data);
        setToolbar();
        initView();
        // initJsonData must come before initJsonDatas, because the second reads mJsonObj, which
        // the first sets.
        initJsonData();
        initJsonDatas();
        initData();

        // Builds the comorbidity dialog centred over a lightly dimmed screen, with a transparent
        // window background so the layout supplies its own shape.
        dialog = new Dialog(this);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.2f);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_comorbidities);
        tv1 = dialog.findViewById(R.id.tv1);
        tv2 = dialog.findViewById(R.id.tv2);
        tv3 = dialog.findViewById(R.id.tv3);
        tv4 = dialog.findViewById(R.id.tv4);
        tv5 = dialog.findViewById(R.id.tv5);
        tv6 = dialog.findViewById(R.id.tv6);
        tv7 = dialog.findViewById(R.id.tv7);
        // The dialog opens with tv1 selected and every other option cleared.
        tv1.setTag(1);
        tv2.setTag(0);
        tv3.setTag(0);
        tv4.setTag(0);
        tv5.setTag(0);
        tv6.setTag(0);
        tv7.setTag(0);
        // Choosing tv1 paints it blue and clears tags and colours on all other options, so it is
        // never combined with tv2 to tv6.
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv1.setTextColor(UiUtils.getColor(R.color.blue));

                tv2.setTextColor(UiUtils.getColor(R.color.textBlack));
                tv3.setTextColor(UiUtils.getColor(R.color.textBlack));
                tv4.setTextColor(UiUtils.getColor(R.color.textBlack));
                tv5.setTextColor(UiUtils.getColor(R.color.textBlack));
                tv6.setTextColor(UiUtils.getColor(R.color.textBlack));
                tv7.setTextColor(UiUtils.getColor(R.color.textBlack));

                tv1.setTag(1);
                tv2.setTag(0);
                tv3.setTag(0);
                tv4.setTag(0);
                tv5.setTag(0);
                tv6.setTag(0);
                tv7.setTag(0);
            }
        });
        // tv2 to tv6 each mark only themselves and clear only tv1, so several can be selected at
        // once; a second click leaves an option selected.
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv2.setTextColor(UiUtils.getColor(R.color.blue));
                tv1.setTextColor(UiUtils.getColor(R.color.textBlack));
                tv2.setTag(1);
                tv1.setTag(0);
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv3.setTextColor(UiUtils.getColor(R.color.blue));
                tv1.setTextColor(UiUtils.getColor(R.color.textBlack));
                tv3.setTag(1);
                tv1.setTag(0);
            }
        });
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv4.setTextColor(UiUtils.getColor(R.color.blue));

                tv1.setTextColor(UiUtils.getColor(R.color.textBlack));
                tv4.setTag(1);
                tv1.setTag(0);
            }
        });
        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv5.setTextColor(UiUtils.getColor(R.color.blue));
                tv1.setTextColor(UiUtils.getColor(R.color.textBlack));
                tv5.setTag(1);
                tv1.setTag(0);
            }
        });

        tv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv6.setTextColor(UiUtils.getColor(R.color.blue));
                tv1.setTextColor(UiUtils.getColor(R.color.textBlack));
                tv6.setTag(1);
                tv1.setTag(0);
            }
        });
        // Confirm handler, bound through the dialog's view, which is the same view as tv7.
        dialog.findViewById(R.id.tv7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When tv1 is selected, its fixed value replaces any list. Otherwise each selected
                // label is appended with a trailing comma. For example, with tv2 "A" and tv4 "B"
                // selected, the builder holds "A,B,", and the last comma is cut to give "A,B".
                if ((int) tv1.getTag() == 1) {
                    comorbidities = "无";
                } else {
                    StringBuilder builder = new StringBuilder();
                    if ((int) tv2.getTag() == 1) {
                        builder.append(tv2.getText().toString() + ",");
                    }
                    if ((int) tv3.getTag() == 1) {
                        builder.append(tv3.getText().toString() + ",");
                    }
                    if ((int) tv4.getTag() == 1) {
                        builder.append(tv4.getText().toString() + ",");
                    }
                    if ((int) tv5.getTag() == 1) {
                        builder.append(tv5.getText().toString() + ",");
                    }
                    if ((int) tv6.getTag() == 1) {
                        builder.append(tv6.getText().toString() + ",");
                    }
                    // With nothing selected the builder is empty, so comorbidities keeps its
                    // previous value; on a first confirm that value is null, and the toast below
                    // asks for a choice.
                    if (builder.toString().endsWith(",")) {
                        comorbidities = builder.substring(0, builder.toString().length() - 1);

                    }
                }
                if (TextUtils.isEmpty(comorbidities)) {
                    ToastUtil.shortToast(PatientEditDataActivity.this, "请选择并存病");
                } else {
                    dialog.dismiss();
                    tvComorbidities.setText(comorbidities);
                }


            }
        });

        // Runs when the user confirms the picker. It joins the chosen province, city and area
        // texts, skipping empty ones.
        mPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Index bounds are checked on every nested list before reading, so a selection
                // outside the parsed data is ignored and leaves the field unchanged.
                if (mListCity.size() > options1 && mListCity.get(options1).size() > options2 && mListArea.size() > options1 && mListArea.get(options1).size() > options2 && mListArea.get(options1).get(options2).size() > options3) {
                    String province = mListProvince.get(options1);
                    String city = mListCity.get(options1).get(options2);
                    String area = mListArea.get(options1).get(options2).get(options3);
                    StringBuilder str = new StringBuilder();
                    if (!TextUtils.isEmpty(province)) {
                        str.append(province);
                        str.append("|");
                    }
                    if (!TextUtils.isEmpty(city)) {
                        str.append(city);
                        str.append("|");
                    }
                    if (!TextUtils.isEmpty(area)) {
                        str.append(area);
                        str.append("|");
                    }
                    // The trailing separator is cut. For example, "P", "C" and an empty area give
                    // "P|C|", then "P|C". If all three are empty, nothing is written.
                    if (str.toString().endsWith("|")) {
                        smoking_history = str.toString().substring(0, str.length() - 1);
                        tvSmokingHistory.setText(smoking_history);

                    }
                }
            }
        }).setTitleText("吸烟史")
                .build();
        // The lists must already be filled by initJsonDatas, because the picker reads them here.
        mPickerView.setPicker(mListProvince, mListCity, mListArea);
        // Only afterTextChanged is used; the other two callbacks are required by TextWatcher and
        // are left empty.
        etIdcard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit while the text is longer than the 18 characters of an ID
                // number, so the toast repeats as the user keeps typing.
                if (s.length() > 18) {
                    ToastUtil.shortToast(PatientEditDataActivity.this, "请您输入正确的身份证号码");
                }
            }
        });
    }

    /**
     * Prefills the form from the cached user profile. When no profile is cached, every field stays
     * as the layout defines it.
     */
    private void initData() {
        if (MirApplication.getInstance().getUserInfo() != null) {
            UserBean userBean = MirApplication.getInstance().getUserInfo();

            etRname.setText(userBean.data.rname);
            etIdcard.setText(userBean.data.idcard);
            etVisitid.setText(userBean.data.visitid);
            etHeight.setText(userBean.data.height);
            etWeight.setText(userBean.data.weight);
            tvComorbidities.setText(userBean.data.comorbidities);
            tvSmokingHistory.setText(userBean.data.smoking_history);
        }
    }

    /**
     * 将数据保存到jsonobject中
     */
    private void initJsonData() {//解析数据
        String JsonData;
        AssetManager assetManager = getAssets();//获得assets资源管理器
        try {
            InputStream in = assetManager.open("smoking_history.json");//使用IO流读取json文件内容
            // The whole asset is read in one call into a buffer sized by available(). Any
            // exception is only printed and leaves mJsonObj unset.
            byte[] temp = new byte[in.available()];
            in.read(temp);
            JsonData = new String(temp, "UTF-8");
            mJsonObj = new JSONObject(JsonData);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Expects an object whose "citylist" array holds items with "name" and a "city" array; each
     * city has a "name" and an "area" array of strings. The three lists are appended together
     * after each item's inner loops. If a JSONException stops parsing, only items that were fully
     * parsed are kept, and the lists stay aligned by index.
     */
    private void initJsonDatas() {//解析数据
        try {
            JSONArray jsonArray = mJsonObj.getJSONArray("citylist");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject provinceObj = jsonArray.getJSONObject(i);

                //省
                String provinceStr = provinceObj.getString("name");

                //市
                ArrayList<String> arrayList = new ArrayList<>();
                //区
                ArrayList<ArrayList<String>> provinceAreaList = new ArrayList<>();
                JSONArray cityArray = provinceObj.getJSONArray("city");
                for (int j = 0; j < cityArray.length(); j++) {
                    JSONObject city = cityArray.getJSONObject(j);
                    String cityStr = city.getString("name");
                    arrayList.add(cityStr);

                    //区
                    ArrayList<String> areaList = new ArrayList<>();
                    JSONArray areaArray = city.getJSONArray("area");
                    for (int k = 0; k < areaArray.length(); k++) {
                        areaList.add(areaArray.getString(k));
                    }
                    provinceAreaList.add(areaList);
                }
                mListProvince.add(provinceStr);
                mListCity.add(arrayList);
                mListArea.add(provinceAreaList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The parsed object is no longer needed once the lists are built, so the reference is
        // dropped.
        mJsonObj = null;
    }

    /**
     * Opens the three-level picker; its confirm callback writes the result into tvSmokingHistory.
     */
    public void onSmoking() {
        mPickerView.show();
    }
}
