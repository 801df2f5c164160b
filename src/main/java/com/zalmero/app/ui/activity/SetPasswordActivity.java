/*
 * Lets the user set a password after phone-code verification. The launching intent supplies the
 * phone, its country code, a send token and optional hint texts, and two password fields gate the
 * submit button. Text watchers on both fields keep isClickSubmit and the button colour in step,
 * and onClick sends only while that flag is set. A reply with isLogin "1" stores the login data,
 * registers the push id and opens MainActivity as a fresh task, unless the registration reply asks
 * for logout.
 */
package com.zalmero.app.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.shape.view.ShapeButton;
import com.zalmero.app.R;
import com.zalmero.app.bean.LoginBean;
import com.zalmero.app.http.api.login.GetVerifySetApi;
import com.zalmero.app.http.api.login.LoginBySmsApi;
import com.zalmero.app.http.api.login.SetPwdApi;
import com.zalmero.app.http.model.HttpData;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.manager.app.UserConfig;
import com.zalmero.app.ui.base.AppActivity;
import com.zalmero.app.util.AESOperator;

import java.net.URLEncoder;

import okhttp3.Call;

public class SetPasswordActivity extends AppActivity {

    /**
     * Filled from the intent extras in initData and sent unchanged in the request; sendT goes out
     * as the pwdCode field.
     */
    private String phone, phoneCode, sendT;
    private TextView phone_txt;
    private AppCompatEditText passwordEdit, passwordEditTwo;
    /**
     * Holds the hint texts for the two fields; when it is null the layout's own hints stay.
     */
    private GetVerifySetApi.DataBean verifySetBean;
    private ShapeButton submitBtn;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_set_password;
    }

    @Override
    protected void initView() {
        showBackButton();
        passwordEdit = findViewById(R.id.edPassword);
        phone_txt = findViewById(R.id.phone_txt);
        passwordEditTwo = findViewById(R.id.edPasswordTwo);
        submitBtn = findViewById(R.id.btnSubmit);
        // The button stays clickable even with empty fields; the isClickSubmit check in onClick
        // does the gating.
        setOnClickListener(submitBtn);
        // Watchers are attached only after findViewById, because each one reads both fields and
        // the button.
        initButton();
    }

    @Override
    protected void initData() {
        // Precondition: the launching intent must carry extras, since getExtras() returns null
        // otherwise and these calls would throw.
        verifySetBean = (GetVerifySetApi.DataBean) getIntent().getExtras().getSerializable("verifySetBean");
        phone = getIntent().getExtras().getString("phone");
        phoneCode = getIntent().getExtras().getString("phoneCode");
        sendT = getIntent().getExtras().getString("sendT");
        phone_txt.setText(phone);
        if (verifySetBean != null) {
            passwordEdit.setHint(verifySetBean.getPasswordTip1());
            passwordEditTwo.setHint(verifySetBean.getPasswordTip2());
        }
    }
    /**
     * Starts false, so a tap before any typing does nothing; each watcher recomputes it from both
     * fields, not only the one being edited.
     */
    private boolean isClickSubmit = false;

    private void initButton() {
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both fields are tested on every change, so clearing either one sets the light
                // colour and blocks submit again; e.g. "abc" and "" gives false, while "abc" and
                // "x" gives true.
                if (TextUtils.isEmpty(passwordEdit.getText().toString()) || TextUtils.isEmpty(passwordEditTwo.getText().toString())) {
                    isClickSubmit = false;
                    submitBtn.getShapeDrawableBuilder().setSolidColor(getResources().getColor(R.color.color_d4dbff)).intoBackground();
                } else {
                    isClickSubmit = true;
                    submitBtn.getShapeDrawableBuilder().setSolidColor(getResources().getColor(R.color.btn_bg_blue)).intoBackground();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordEditTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the first watcher, so the state is right whichever field changed
                // last.
                if (TextUtils.isEmpty(passwordEdit.getText().toString()) || TextUtils.isEmpty(passwordEditTwo.getText().toString())) {
                    isClickSubmit = false;
                    submitBtn.getShapeDrawableBuilder().setSolidColor(getResources().getColor(R.color.color_d4dbff)).intoBackground();
                } else {
                    isClickSubmit = true;
                    submitBtn.getShapeDrawableBuilder().setSolidColor(getResources().getColor(R.color.btn_bg_blue)).intoBackground();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // A tap with either field empty falls through here and is ignored without any message.
        if (view.getId() == R.id.btnSubmit && isClickSubmit) {
            final String pwd1 = passwordEdit.getText().toString();
            final String pwd2 = passwordEditTwo.getText().toString();
            // Both entries are sent exactly as typed; this code does not compare them before
            // sending.
            SetPwdApi setPwdApi = new SetPwdApi()
                    .setPhone(phone)
                    .setPhoneCode(phoneCode)
                    .setPwdCode(sendT)
                    .setPwd1(pwd1)
                    .setPwd2(pwd2)
                    .setSecretKey(URLEncoder.encode(AESOperator.encrypt(phoneCode + "," + phone, AESOperator.KEY_AEXSETPASSWORD)));
            // The reply is parsed as the SMS-login data type, which supplies the u, uid, avatar
            // and isLogin fields read below.
            EasyHttp.post(this).api(setPwdApi).request(new HttpCallback<HttpData<LoginBySmsApi.DataBean>>(null) {
                @Override
                public void onEnd(Call call) {
                    super.onEnd(call);
                }

                @Override
                public void onSucceed(HttpData<LoginBySmsApi.DataBean> result) {
                    super.onSucceed(result);
                    // Only isLogin equal to "1" acts; any other value leaves the user on this
                    // screen with nothing shown by this callback.
                    if (result.getData().getIsLogin().equals("1")) {
                        //注册成功
                        setResult(RESULT_OK);
                        LoginBean bean = new LoginBean();
                        bean.setU(result.getData().getU());
                        bean.setUid(result.getData().getUid());
                        bean.setAvatar(result.getData().getAvatar());
                        // The login data is persisted under the phone number before push
                        // registration is started.
                        UserConfig.getInstance().saveLoginData(bean, phone);
                        AppConfig.registrationPushId(SetPasswordActivity.this, new OnHttpListener<HttpData>() {
                            @Override
                            public void onSucceed(HttpData result) {//绑定成功
                                // A reply asking for logout stops here and does not open the main
                                // screen.
                                if (result.isTipLogout()) return;
                                Intent intent = new Intent(getContext(), MainActivity.class);
                                // NEW_TASK with CLEAR_TASK removes the login screens from the back
                                // stack, so pressing back in MainActivity does not return here.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
                            }

                            @Override
                            public void onFail(Exception e) {
                                // A failed push registration still opens the main screen, so it
                                // does not block a completed sign-up.
                                Intent intent = new Intent(getContext(), MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
                            }
                        });
                    }
                }
            });
        }
    }
}
