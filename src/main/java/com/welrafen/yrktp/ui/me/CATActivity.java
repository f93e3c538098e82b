/*
 * Runs an eight-question questionnaire, one RadioGroup per question, and posts the answers with
 * their total score. Each group's change listener calls getFraction, which reads the checked
 * button's text as the score, replaces any earlier CatUploadBean for that question id in list, and
 * stores the text in the matching field from one to eight. On submit the eight fields are summed;
 * with fewer than eight beans in list a toast asks the user to finish, otherwise SubmissionJson
 * serialises list and the result is sent with the score. A successful response opens
 * CATResultActivity with the total.
 */
package com.welrafen.yrktp.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.BaseResponse;
import com.welrafen.yrktp.bean.CatUploadBean;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.utils.SubmissionJson;
import com.welrafen.yrktp.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 慢性阻塞性肺疾病评估测试（CAT）
 */
public class CATActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    private Button btn;
    private TextView title;
    private RadioGroup radioOne,radioTwo,radioThree,radioFour,radioFive,radioSix,
            radioSeven,radioEight;
    private RadioButton radioButton;
    /**
     * Scores held as text, "0" until answered, so the sum can be computed before every question
     * has an answer; each must hold integer text because onClick parses it.
     */
    private String one = "0",two = "0",three = "0",
            four = "0",five = "0",six = "0",seven = "0",eight = "0";
    /**
     * Total of the eight scores, set on each submit tap and sent to the server and to the result
     * screen.
     */
    private int number;
    private CatUploadBean bean;
    /**
     * One bean per answered question, keyed by qid "1" to "8"; its size decides whether submit
     * goes ahead.
     */
    private List<CatUploadBean> list = new ArrayList<>();
    /**
     * Set in onClick just before subQuestion and sent as the result parameter.
     */
    private String jsonString;

    public static void start(Context context) {
        Intent starter = new Intent(context, CATActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat);
        setToolbar();
        initView();
    }

    private void initView() {
        title = findViewById(R.id.toolbar_title);
        mToolbar = findViewById(R.id.title_toolbar);
        title.setText(getResources().getString(R.string.cat_title));
        mToolbar.setNavigationIcon(R.mipmap.ic_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn = findViewById(R.id.cat_btn);
        btn.setOnClickListener(this);
        radioOne = findViewById(R.id.cat_one);
        radioTwo = findViewById(R.id.cat_two);
        radioThree = findViewById(R.id.cat_three);
        radioFour = findViewById(R.id.cat_four);
        radioFive = findViewById(R.id.cat_five);
        radioSix = findViewById(R.id.cat_six);
        radioSeven = findViewById(R.id.cat_seven);
        radioEight = findViewById(R.id.cat_eight);
        // Each group passes its own qid string, "1" to "8", which ties it to its entry in list and
        // to one score field.
        radioOne.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                one = getFraction(group,"1");
            }
        });
        radioTwo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                two = getFraction(group,"2");
            }
        });
        radioThree.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                three = getFraction(group,"3");
            }
        });
        radioFour.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                four = getFraction(group,"4");
            }
        });
        radioFive.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                five = getFraction(group,"5");
            }
        });
        radioSix.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                six = getFraction(group,"6");
            }
        });
        radioSeven.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                seven = getFraction(group,"7");
            }
        });
        radioEight.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                eight = getFraction(group,"8");
            }
        });
    }

    private String getFraction(RadioGroup group,String qid) {
        // Looks up the checked button by id in the whole activity layout, using the id the group
        // reports as checked.
        radioButton = findViewById(group.getCheckedRadioButtonId());
        // Drops this question's earlier answer; since each add follows such a removal, list holds
        // at most one bean per qid, so re-selecting an answer never grows it.
        for (int i = 0; i < list.size(); i++) {
            if (qid.equals(list.get(i).qid))
                list.remove(i);
        }
        bean = new CatUploadBean();
        bean.qid = qid;
        // The button label serves as both the answer sent and the score, e.g. a button labelled
        // "3" adds 3 to the total.
        bean.options = radioButton.getText().toString();
        list.add(bean);
        return radioButton.getText().toString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cat_btn) {
            // Summed on every tap, even for an incomplete form; e.g. answers 1, 2, 0, 3, 4, 1, 2,
            // 5 give 18. A non-numeric label would make parseInt throw NumberFormatException.
            number = Integer.parseInt(one.trim())+Integer.parseInt(two.trim())+
                    Integer.parseInt(three.trim())+Integer.parseInt(four.trim())+
                    Integer.parseInt(five.trim())+Integer.parseInt(six.trim())+
                    Integer.parseInt(seven.trim())+Integer.parseInt(eight.trim());

            // Completion is judged by list size: eight distinct qids means every question was
            // answered.
            if (list.size() < 8) {
                ToastUtil.show(this,"请选择后再次提交");
            } else {
                try {
                    // If serialisation throws, the stack trace is printed and the request is still
                    // sent with whatever jsonString already held.
                    jsonString = SubmissionJson.subCatJson(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                subQuestion();
            }
        }
    }

    private void subQuestion() {
        // Posts the token, the answers JSON, the fixed title "CAT" and the total score.
        new HttpService(this, HttpMethod.POST)
                .addUrl("https://app.example/api/Center/sub_questionnaire?")
                .addParam("token",MirApplication.getInstance().getToken())
                .addParam("result",jsonString)
                .addParam("title","CAT")
                .addParam("score",number)
                .addResponseInfoClass(BaseResponse.class)
                .execute((success, code, message, response) -> {
                    if (success && code == 0) {
                        // number is the sum computed on the tap that sent this request.
                        CATResultActivity.start(CATActivity.this,number);
                    } else {
                        ToastUtil.show(CATActivity.this,message);
                    }
                });
    }
}
