/*
 * Signs the user in, either with phone plus password or with phone plus an SMS code. If the
 * application already holds a stored user record, the activity forwards at once to either the
 * details form or the main screen. A CountDownButton requests an SMS code: it reveals a captcha
 * overlay, and only a passed captcha sends the request, which then starts the countdown. Both
 * sign-in requests store the returned token and user record in the MirApplication singleton. They
 * then route by the response: a missing data object or a missing idcard leads to
 * WriteDetailsActivity, and otherwise MainActivity opens. The activity then finishes, so Back does
 * not return to this screen.
 */
package com.welrafen.yrktp.ui.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrafen.yrktp.R;
import com.welrafen.yrktp.base.BaseActivity;
import com.welrafen.yrktp.base.MirApplication;
import com.welrafen.yrktp.bean.LoginBean;
import com.welrafen.yrktp.bean.UserBean;
import com.welrafen.yrktp.http.HttpMethod;
import com.welrafen.yrktp.http.service.HttpService;
import com.welrafen.yrktp.listener.EditChangedListener;
import com.welrafen.yrktp.ui.main.MainActivity;
import com.welrafen.yrktp.ui.main.WebActivity;
import com.welrafen.yrktp.utils.NetUtil;
import com.welrafen.yrktp.utils.ToastUtil;
import com.welrafen.yrktp.utils.YZcode.Captcha;
import com.welrafen.yrktp.widget.CountDownButton;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView register;
    private TextView agreement;
    private TextView modeChange;
    private TextView retrieve;
    private LinearLayout password;
    private LinearLayout identifyindCode;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText identifyindCodeEdit;
    private Button login;
    private CountDownButton sendCode;
    private Intent intent;
    private ImageView codeDelete;
    private ImageView phoneDelete;
    private ImageView passwordDelete;
    private Captcha captcha;
    /**
     * Holds the container for the captcha overlay. The send-code tap shows it, and the captcha
     * callbacks hide it.
     */
    LinearLayout captchBackView;
    private UserBean userBean;
    private String verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // A stored user record skips sign-in entirely. A record without an idcard still needs the
        // details form, so it goes to WriteDetailsActivity instead of MainActivity.
        if (MirApplication.getInstance().getUserInfo() != null) {
            if (MirApplication.getInstance().getUserInfo().data.idcard == null) {
                intent = new Intent(LoginActivity.this, WriteDetailsActivity.class);
                startActivity(intent);
            } else {
                intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);

            }
            // finish() only schedules closing, so the rest of onCreate below still runs and sets
            // up the views.
            finish();
        }
        whiteStatus();
        initView();
        captchBackView = findViewById(R.id.captchBack);
        captcha = findViewById(R.id.captCha);
        // The strings these callbacks return are the text the captcha widget displays for each
        // outcome.
        captcha.setCaptchaListener(new Captcha.CaptchaListener() {
            @Override
            public String onAccess(long time) {
                //返回验证结果，验证通过时显示"验证通过"
                captchBackView.setVisibility(View.GONE);
                // The code is requested only after the captcha passes, so the send button alone
                // never triggers an SMS.
                sendVerificationCode(4);
                return "验证通过";
            }

            @Override
            public String closeCode() {
                captchBackView.setVisibility(View.GONE);
                return "关闭";
            }

            @Override
            public String onFailed(int failCount) {
                return "验证失败,请点击刷新按钮，刷新验证码";
            }
        });
    }

    private void initView() {
        register = findViewById(R.id.login_register);
        register.setOnClickListener(this);
        password = findViewById(R.id.login_password);
        identifyindCode = findViewById(R.id.login_identifyind_code);
        phoneEdit = findViewById(R.id.login_phone_edit);
        passwordEdit = findViewById(R.id.login_password_edit);
        identifyindCodeEdit = findViewById(R.id.login_identifyind_code_edit);
        login = findViewById(R.id.login_btn);
        login.setOnClickListener(this);

        passwordDelete = findViewById(R.id.login_password_delete);
        passwordDelete.setOnClickListener(this);
        codeDelete = findViewById(R.id.login_code_delete);
        codeDelete.setOnClickListener(this);
        phoneDelete = findViewById(R.id.login_phone_delete);
        phoneDelete.setOnClickListener(this);

        sendCode = findViewById(R.id.login_send_code);
        sendCode.setOnClickListener(this);
        agreement = findViewById(R.id.login_agreement);
        agreement.setOnClickListener(this);

        modeChange = findViewById(R.id.login_mode_change);
        modeChange.setOnClickListener(this);
        retrieve = findViewById(R.id.login_retrieve_password);
        retrieve.setOnClickListener(this);

        passwordEdit.addTextChangedListener(new EditChangedListener(passwordDelete));
        phoneEdit.addTextChangedListener(new EditChangedListener(phoneDelete));
        identifyindCodeEdit.addTextChangedListener(new EditChangedListener(codeDelete));
    }

    @Override
    public void onClick(View v) {
        // The mode label names the mode the user can switch to, not the current one.
        switch (v.getId()) {
            case R.id.login_mode_change:
                setModeChange();
                break;
            case R.id.login_btn:
                // Checks connectivity before either login request, so an offline tap shows a toast
                // instead of sending anything.
                if (!NetUtil.isNetworkConnected(this)) {
                    ToastUtil.showLongToast(this, "没有网络，请您稍后重试。");
                    return;
                }
                // When the label reads the password mode, the code fields are the ones showing, so
                // quickCode runs; otherwise the password fields are showing, so login runs.
                if (getResources().getString(R.string.login_mode_password).equals(modeChange.getText())) {
                    quickCode();
                } else {
                    login();
                }
                break;
            case R.id.login_register:
                intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.login_send_code:
                // Accepts only a phone field of exactly 11 characters. For example, 10 characters
                // show the error toast, and the overlay stays hidden.
                if (phoneEdit.getText().length() == 11) {
                    captchBackView.setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.show(this, "请输入正确的手机号码");
                }
                break;
            case R.id.login_retrieve_password:
                intent = new Intent(this, RetrievePassWordActivity.class);
                startActivity(intent);
                // Closes sign-in while the retrieve-password screen opens.
                finish();
                break;
            case R.id.login_password_delete:
                passwordEdit.getText().clear();
                break;
            case R.id.login_code_delete:
                identifyindCodeEdit.getText().clear();
                break;
            case R.id.login_phone_delete:
                phoneEdit.getText().clear();
                break;
            case R.id.login_agreement:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra(WebActivity.WEB_VIEW_KEY, "https://api.service.example/api/page/gvrp.html");
                startActivity(intent);
                break;
        }
    }


    /**
     * 快捷登录
     */
    private void quickCode() {
        // Rejects locally, without a request, unless the phone has exactly 11 characters and the
        // code field is non-empty.
        if (phoneEdit.getText().length() != 11 || TextUtils.isEmpty(identifyindCodeEdit.getText())) {
            ToastUtil.show(this, "账号或验证码有误");
            return;
        }
        new HttpService(this, HttpMethod.POST)
                .addUrl("https://api.service.example/api/Users/quick_login?")
                .addParam("phone", phoneEdit.getText())
                .addParam("vcode", identifyindCodeEdit.getText())
                .addParam("operat_system", "android")
                .addParam("mobile_brand", Build.BRAND)
                .addParam("app_version", 13)
                .addProgressing()
                .addResponseInfoClass(UserBean.class)
                .execute((isSuccess, errCode, errMsg, response) -> {
                    // Routes on the response. With a null data object, the token is read from msg
                    // and the user is sent to the details form. With data present, both the record
                    // and its token are stored, and idcard decides between the main screen and the
                    // details form.
                    if (isSuccess && errCode == 0) {
                        userBean = (UserBean) response;
                        if (userBean.data == null) {
                            // Stores the token from msg here, because there is no data object to
                            // read it from.
                            MirApplication.getInstance().saveOrUpdateToken(userBean.msg);
                            intent = new Intent(this, WriteDetailsActivity.class);
                            startActivity(intent);
                        } else if (userBean.data.idcard != null) {
                            MirApplication.getInstance().saveOrUpdateUserData(userBean);
                            MirApplication.getInstance().saveOrUpdateToken(userBean.data.token);
                            intent = new Intent(this, MainActivity.class);
                            startActivity(intent);
                        } else {
                            MirApplication.getInstance().saveOrUpdateUserData(userBean);
                            MirApplication.getInstance().saveOrUpdateToken(userBean.data.token);
                            intent = new Intent(this, WriteDetailsActivity.class);
                            startActivity(intent);
                        }
                        // Runs after any of the three successful branches; a failed request stays
                        // on this screen with the server's error message.
                        finish();
                    } else {
                        ToastUtil.show(this.getContext(), errMsg);
                    }
                });

    }

    /**
     * 登录
     */
    private void login() {
        // Runs the same 11-character phone check as quickCode, but requires the password field
        // instead of the code field.
        if (phoneEdit.getText().length() != 11 || TextUtils.isEmpty(passwordEdit.getText())) {
            ToastUtil.show(this, "账号或密码错误");
            return;
        }
        new HttpService(this, HttpMethod.POST)
                .addUrl("https://api.service.example/api/Users/login?")
                .addParam("phone", phoneEdit.getText())
                .addParam("password", passwordEdit.getText())
                .addParam("operat_system", "android")
                .addParam("mobile_brand", Build.BRAND)
                .addParam("app_version", 13)
                .addProgressing()
                .addResponseInfoClass(UserBean.class)
                .execute((isSuccess, errCode, errMsg, response) -> {
                    if (isSuccess & errCode == 0) {
                        userBean = (UserBean) response;

                        // Mirrors quickCode's routing. The difference is that the no-data branch
                        // also calls reSaveToken after storing the token taken from msg.
                        if (userBean.data != null) {
                            MirApplication.getInstance().saveOrUpdateUserData(userBean);
                            MirApplication.getInstance().saveOrUpdateToken(userBean.data.token);
                            if (userBean.data.idcard != null) {
                                intent = new Intent(this, MainActivity.class);
                                startActivity(intent);
                            } else {
                                intent = new Intent(this, WriteDetailsActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            MirApplication.getInstance().saveOrUpdateToken(userBean.msg);
                            MirApplication.getInstance().reSaveToken();
                            intent = new Intent(this, WriteDetailsActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        ToastUtil.show(this.getContext(), errMsg);
                    }
                });
    }


    /**
     * 请求验证码
     */
    private void sendVerificationCode(int type) {

        // Requests an SMS code for the trimmed phone number. Only a success reply with error code
        // 0 starts the countdown, and any other reply shows a generic error toast.
        new HttpService(this, HttpMethod.GET)
                .addUrl("https://api.service.example/api/Users/sendcode?")
                .addParam("phone", phoneEdit.getText().toString().trim())
                .addParam("type", type)
                .addProgressing()
                .addResponseInfoClass(LoginBean.class)
                .execute((isSuccess, errCode, errMsg, response) -> {
                    if (isSuccess && errCode == 0) {
                        // Starts the countdown only if it is not already running, so a second
                        // success during the countdown does not restart it.
                        if (sendCode.isFinish()) {
                            sendCode.start();
                        }
                    } else {
                        ToastUtil.show(LoginActivity.this, "数据返回错误！请稍后");
                    }
                });
    }

    /**
     * 切换模式
     */
    private void setModeChange() {
        // Swaps the label and flips which input group is visible. Label and visible group always
        // change together, which keeps the check in onClick in step with what the user sees.
        if (getResources().getString(R.string.login_mode_password).equals(modeChange.getText())) {
            modeChange.setText(R.string.login_mode_identifyind_code);
            password.setVisibility(View.VISIBLE);
            identifyindCode.setVisibility(View.GONE);
        } else {
            modeChange.setText(R.string.login_mode_password);
            password.setVisibility(View.GONE);
            identifyindCode.setVisibility(View.VISIBLE);
        }
    }

    private String createVerifyCode() {
        final String data = "0123456789";
        char[] rands = new char[6];
        for (int i = 0; i < 4; i++) {
            rands[i] = data.charAt((int) (Math.random() * 10));
        }
        return new String(rands);
    }
}
