/*
 * Logs in with phone and password. initData reads phone and phoneCode from the extras and shows
 * the phone; the login click sends them with the password and a secret key to PwdLoginApi. A reply
 * with isLogin "1" sets the result and hands over to enterApp, shared with the registration
 * screen, which stores the session, binds the push id and only then opens MainActivity.
 */
package com.zalmero.app.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.zalmero.app.R;
import com.zalmero.app.bean.LoginBean;
import com.zalmero.app.http.api.login.LoginBySmsApi;
import com.zalmero.app.http.api.login.PwdLoginApi;
import com.zalmero.app.http.model.HttpData;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.manager.app.UserConfig;
import com.zalmero.app.ui.base.AppActivity;
import com.zalmero.app.util.AESOperator;

import java.net.URLEncoder;

/**
 * Password login for the "phone" and "phoneCode" passed in. Success returns RESULT_OK (extra
 * "phone") to the code screen and enters the app; a refused password shows the server's message.
 */
public class PwdLoginActivity extends AppActivity {

    private String phone, phoneCode;
    private EditText passwordEdit;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_pwd_login;
    }

    @Override
    protected void initView() {
        showTitle(R.string.scr_pwd_title);
        showBackButton();
        passwordEdit = findViewById(R.id.edPassword);
        setOnClickListener(R.id.btnLogin);
    }

    @Override
    protected void initData() {
        phone = getString("phone");
        phoneCode = getString("phoneCode");
        ((TextView) findViewById(R.id.phone_txt)).setText(phone);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.btnLogin) return;
        String pwd = passwordEdit.getText().toString();
        // An empty password stops here with a hint and nothing is sent.
        if (TextUtils.isEmpty(pwd)) {
            showToast(R.string.scr_pwd_hint);
            return;
        }
        showLoadingDialog();
        // The secret key is "phoneCode,phone" AES-encrypted with AESOperator's key and
        // URL-encoded, e.g. phoneCode 86 with phone 13800000000 encrypts "86,13800000000".
        PwdLoginApi api = new PwdLoginApi().setPhone(phone).setPhoneCode(phoneCode).setPwd(pwd)
                .setSecretKey(URLEncoder.encode(AESOperator.encrypt(phoneCode + "," + phone, AESOperator.KEY_AEXPWDLOGIN)));
        EasyHttp.post(this).api(api).request(new OnHttpListener<HttpData<LoginBySmsApi.DataBean>>() {
            @Override
            public void onSucceed(HttpData<LoginBySmsApi.DataBean> result) {
                hideLoadingDialog();
                // Any other isLogin value just closes the dialog and stays on this screen.
                if ("1".equals(result.getData().getIsLogin())) {
                    setResult(RESULT_OK, new Intent().putExtra("phone", phone));
                    enterApp(PwdLoginActivity.this, result.getData(), phone);
                }
            }

            @Override
            public void onFail(Exception e) {
                hideLoadingDialog();
                showToast(e.getMessage());
            }
        });
    }

    /**
     * Saves the login, binds the push id and then opens MainActivity on a cleared task, as
     * SetPasswordActivity does (a logout-tip answer stays on the screen).
     */
    static void enterApp(AppActivity activity, LoginBySmsApi.DataBean data, String phone) {
        LoginBean bean = new LoginBean();
        bean.setU(data.getU());
        bean.setUid(data.getUid());
        bean.setAvatar(data.getAvatar());
        // Saved before the push-id request, so the session is stored whatever that request
        // returns.
        UserConfig.getInstance().saveLoginData(bean, phone);
        AppConfig.registrationPushId(activity, new OnHttpListener<HttpData>() {
            @Override
            public void onSucceed(HttpData result) {
                // A success marked isTipLogout leaves the user on the current screen; any other
                // success opens the app.
                if (!result.isTipLogout()) openMain(activity);
            }

            @Override
            public void onFail(Exception e) {
                // A failed binding still opens the app, so login never hinges on push
                // registration.
                openMain(activity);
            }
        });
    }

    private static void openMain(AppActivity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK with CLEAR_TASK drops every screen of the login flow, so back from MainActivity
        // leaves the app instead of returning to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // Replaces the default transition with the fade pair for this switch.
        activity.overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
    }
}
