/*
 * Builds the "me" tab: it shows the signed-in user's avatar, name, sex, ID, birthday, height and
 * weight, plus a red dot for unread messages, and opens a screen for each menu row. Views are
 * looked up and wired in onViewCreated. Then every onResume sends two token-authenticated GET
 * requests. The profile request stores the returned user record and token in the MirApplication
 * singleton and then calls setView. setView reads back from that singleton rather than from the
 * response, so the screen shows whatever record the application holds. The red-point request
 * toggles the dot directly.
 */
package com.welrafen.yrktp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrafen.yrktp.R;
import com.welrafen.yrktp.base.BaseFragment;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.UserBean;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.ui.main.WebActivity;
import com.welrafen.yrktp.ui.me.BespokeActivity;
import com.welrafen.yrktp.ui.me.DrugActivity;
import com.welrafen.yrktp.ui.me.InfamationActivity;
import com.welrafen.yrktp.ui.me.MeWebViewActivity;
import com.welrafen.yrktp.ui.me.MedicineActivity;
import com.welrafen.yrktp.ui.me.MessageActivity;
import com.welrafen.yrktp.ui.me.MyDoctorActivity;
import com.welrafen.yrktp.ui.me.NurseActivity;
import com.welrafen.yrktp.ui.me.PatientEditDataActivity;
import com.welrafen.yrktp.ui.me.QuestionnaireActivity;
import com.welrafen.yrktp.ui.me.SettingActivity;
import com.welrafen.yrktp.utils.GlideCircleTransform;
import com.welrafen.yrktp.utils.LogUtil;

public class MeFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout bespoke;
    private LinearLayout nurse;
    private LinearLayout guide;
    private ImageView message;
    private LinearLayout doctor;
    private LinearLayout medicine;
    private LinearLayout drug;
    private LinearLayout medicalrecord;
    private LinearLayout qr;
    private LinearLayout questionnaire;
    private LinearLayout setting;
    private Intent intent;
    private ImageView img;
    private ImageView red;
    private TextView name, height, weight, age, sex, userID;
    private LinearLayout myInfamation;
    /**
     * Only getMesData assigns this field; getMyDetails uses a local variable of the same name, so
     * the field always holds the latest red-point response.
     */
    private UserBean userBean;

    /**
     * Attaches an empty Bundle so getArguments() returns a non-null object even though no
     * arguments are passed.
     */
    public static MeFragment newInstance() {
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * Both requests run on every resume, not only on first display, so profile edits or read
     * messages from screens opened below show up when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        getMyDetails();
        getMesData();
    }


    /**
     * Asks the server for the hint count. A successful reply with error code 0 decides the red
     * dot's visibility, and any other reply leaves the dot as it was.
     */
    private void getMesData() {
        new HttpService(getContext(), HttpMethod.GET)
                .addUrl("https://api.service.example/api/Center/redPointHint?")
                .addParam("token", MirApplication.getInstance().getToken())
                .addResponseInfoClass(UserBean.class)
                .execute((isSuccess, errCode, errMsg, response) -> {
                    if (isSuccess && errCode == 0) {
                        userBean = (UserBean) response;
                        // The count comes back as text in data.msg. For example, "3" parses to 3,
                        // which is above 0, so the dot is shown; "0" hides it with GONE.
                        if (Integer.valueOf(userBean.data.msg) > 0) {
                            red.setVisibility(View.VISIBLE);
                        } else {
                            red.setVisibility(View.GONE);
                        }
                    }
                });

    }

    /**
     * 获得详细信息
     */
    private void getMyDetails() {
        // On success, this replaces the stored user record and token with the server's copy and
        // then renders. On failure, it still calls setView, so the screen falls back to the record
        // the application already holds.
        new HttpService(getActivity(), HttpMethod.GET)
                .addUrl("https://api.service.example/api/Users/getUserInfo?")
                .addParam("token", MirApplication.getInstance().getToken())
                .addResponseInfoClass(UserBean.class)
                .execute((isSuccess, errCode, errMsg, response) -> {
                    if (isSuccess && errCode == 0) {
                        UserBean userBean = (UserBean) response;
                        LogUtil.e("sssssss", userBean.toString());
                        // Passes null first and then the fresh bean, so the stored record is
                        // handed the new data in two calls rather than one.
                        MirApplication.getInstance().saveOrUpdateUserData(null);
                        MirApplication.getInstance().saveOrUpdateUserData(userBean);
                        // Reads the token from the profile response, so the token sent with later
                        // requests is the one the server just returned.
                        MirApplication.getInstance().saveOrUpdateToken(userBean.data.token);
                        MirApplication.getInstance().reSaveToken();
                        setView();
                    } else {
                        setView();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Runs before onResume in the fragment lifecycle, so the views that the request callbacks
        // write to are already bound when those callbacks fire.
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * 设置获得的人员信息和头像
     */
    private void setView() {
        if (!isAdded()) return;  //请求返回前已离开页面
        Glide.with(getActivity())
                .load(MirApplication.getInstance().getUserInfo().data.avator)
                .transform(new GlideCircleTransform(getActivity()))
                .into(img);
        name.setText(MirApplication.getInstance().getUserInfo().data.rname);
        // Sex arrives as a code: "1" maps to the man string and "2" to the woman string. Anything
        // else, including a null field, falls through to unknown, because "1".equals(null) is
        // false.
        if ("1".equals(MirApplication.getInstance().getUserInfo().data.sex)) {
            sex.setText(getResources().getString(R.string.man));
        } else if ("2".equals(MirApplication.getInstance().getUserInfo().data.sex)) {
            sex.setText(getResources().getString(R.string.woman));
        } else {
            sex.setText(getResources().getString(R.string.unknown));
        }
        userID.setText("ID:" + MirApplication.getInstance().getUserInfo().data.uid);
        age.setText(MirApplication.getInstance().getUserInfo().data.birthday);
        // A unit is appended only when a value exists. For example, height "170" shows "170cm".
        // With an empty or null height, the text view keeps whatever text it already had.
        if (!TextUtils.isEmpty(MirApplication.getInstance().getUserInfo().data.height)) {
            height.setText(MirApplication.getInstance().getUserInfo().data.height + "cm");
        }
        if (!TextUtils.isEmpty(MirApplication.getInstance().getUserInfo().data.weight)) {
            weight.setText(MirApplication.getInstance().getUserInfo().data.weight + "kg");
        }
    }

    /**
     * Binds the header and menu views. Every view given this listener must have its id handled in
     * onClick, or a tap on it does nothing.
     */
    private void initView(View view) {
        myInfamation = view.findViewById(R.id.myfragment_infomatino_lin);
        red = view.findViewById(R.id.me_item_message_red);
        userID = view.findViewById(R.id.me_userid);
        img = view.findViewById(R.id.me_user_img);
        message = view.findViewById(R.id.me_item_message);
        name = view.findViewById(R.id.me_name);
        age = view.findViewById(R.id.me_age_text);
        sex = view.findViewById(R.id.me_sex_text);
        weight = view.findViewById(R.id.me_weight_text);
        height = view.findViewById(R.id.me_height_text);
        bespoke = view.findViewById(R.id.me_item_bespoke);
        nurse = view.findViewById(R.id.me_item_nurse);
        guide = view.findViewById(R.id.me_item_guide);
        doctor = view.findViewById(R.id.me_item_doctor);
        medicine = view.findViewById(R.id.me_item_medicine);
        drug = view.findViewById(R.id.me_item_drug);
        medicalrecord = view.findViewById(R.id.me_item_medicalrecord);
        qr = view.findViewById(R.id.me_item_qr);
        questionnaire = view.findViewById(R.id.me_item_questionnaire);
        setting = view.findViewById(R.id.me_item_setting);
        bespoke.setOnClickListener(this);
        nurse.setOnClickListener(this);
        guide.setOnClickListener(this);
        message.setOnClickListener(this);
        doctor.setOnClickListener(this);
        medicine.setOnClickListener(this);
        drug.setOnClickListener(this);
        medicalrecord.setOnClickListener(this);
        qr.setOnClickListener(this);
        questionnaire.setOnClickListener(this);
        setting.setOnClickListener(this);
        myInfamation.setOnClickListener(this);
        img.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. Most rows start a native activity through the shared
        // intent field. The guide, medical record and questionnaire rows open web pages instead.
        switch (v.getId()) {
            case R.id.myfragment_infomatino_lin:
                intent = new Intent(getContext(), PatientEditDataActivity.class);
                startActivity(intent);
                break;
            case R.id.me_item_bespoke:
                intent = new Intent(getContext(), BespokeActivity.class);
                startActivity(intent);
                break;
            case R.id.me_item_nurse:
                intent = new Intent(getContext(), NurseActivity.class);
                startActivity(intent);
                break;
            case R.id.me_item_guide:
                WebActivity.start(getContext(), "https://api.service.example/Api/Page/ringGuide.html", null);
                break;
            case R.id.me_item_message:
                intent = new Intent(getContext(), MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.me_item_doctor:
                intent = new Intent(getContext(), MyDoctorActivity.class);
                startActivity(intent);
                break;
            case R.id.me_item_medicine:
                intent = new Intent(getContext(), MedicineActivity.class);
                startActivity(intent);
                break;
            case R.id.me_item_drug:
                intent = new Intent(getContext(), DrugActivity.class);
                startActivity(intent);
                break;
            case R.id.me_item_medicalrecord:
                // Embeds the current token in the page path, so a token "abc" yields
                // ".../mMRC/token/abc.html". It also passes the site root as a second argument,
                // which the questionnaire row leaves null.
                MeWebViewActivity.start(getContext(), "https://api.service.example/Api/Page/mMRC/token/" + MirApplication.getInstance().getToken() + ".html", "https://api.service.example/");
                break;
            // The QR row opens QuestionnaireActivity, while the questionnaire row below opens a
            // tokenized web page instead.
            case R.id.me_item_qr:
                intent = new Intent(getContext(), QuestionnaireActivity.class);
                startActivity(intent);
                break;
            case R.id.me_item_questionnaire:
                MeWebViewActivity.start(getContext(), "https://api.service.example/Api/Page/questionnaire/token/" + MirApplication.getInstance().getToken() + ".html", null);
                break;
            case R.id.me_user_img:
                intent = new Intent(getContext(), InfamationActivity.class);
                startActivity(intent);
                break;
            case R.id.me_item_setting:
                intent = new Intent(getContext(), SettingActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreateFragment(@Nullable Bundle savedInstanceState) {

    }

    /**
     * Returns the same layout that onCreateView inflates.
     */
    @Override
    public int getLayout() {
        return R.layout.fragment_me;
    }
}
