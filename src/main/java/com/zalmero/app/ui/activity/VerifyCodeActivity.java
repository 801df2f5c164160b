/*
 * Runs SMS-code login for a phone number passed in the intent. initData reads the phone,
 * verification tokens and an optional settings bean, then postVerify requests an SMS code and
 * starts a resend countdown on success. When the code input is complete, postLoginBySms sends it.
 * Result "1" saves the login and restarts into MainActivity as a fresh task, while "0" hands the
 * catalogue lists to ImproveInformationActivity. Resend goes through getSafetyInfo: either it
 * sends again at once, or it opens SafetyCheckWebActivity, whose returned token, sessionid and sig
 * feed the next send. userType decides where the password link leads, and an OK result from either
 * password screen closes this one.
 */
package com.zalmero.app.ui.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.shape.view.ShapeButton;
import com.zalmero.app.R;
import com.zalmero.app.bean.LoginBean;
import com.zalmero.app.dialog.CommonDialog;
import com.zalmero.app.dialog.XpopupHelper;
import com.zalmero.app.http.api.login.GetVerifySetApi;
import com.zalmero.app.http.api.login.LoginBySmsApi;
import com.zalmero.app.http.api.login.SendSmsApi;
import com.zalmero.app.http.model.HttpData;
import com.zalmero.app.manager.MobStart;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.manager.app.UserConfig;
import com.zalmero.app.manager.permission.PermissionCheckUtil;
import com.zalmero.app.ui.base.AppActivity;
import com.zalmero.app.util.AESOperator;
import com.zalmero.app.widget.view.VerifyCodeInputView;

import java.io.Serializable;
import java.net.URLEncoder;

import okhttp3.Call;

import timber.log.Timber;

@SuppressWarnings("unchecked")
public class VerifyCodeActivity extends AppActivity {

    private VerifyCodeInputView verifyCodeView;
    private TextView tvPwdLogin;
    private TextView promptTxt, phoneTxt;
    private ShapeButton verifyCodeTxt;
    /**
     * The code as last read from the input view, passed on to ImproveInformationActivity when the
     * account still needs details.
     */
    private String code = "";
    private String phone = "";
    private String  phoneCode="";
    /**
     * verify_token, sessionid and sig start from the intent and are replaced by the safety check's
     * results before a re-send.
     */
    private String verify_token="";
    private String sessionid="";
    private String sig="";
    /**
     * Value "t" from the last successful send response, forwarded to the password screens and
     * empty until a send succeeds.
     */
    private String  sendT="";

    private TextView servicePhoneTxt;
    private CountDownTimer timer;
    /**
     * Countdown length in seconds. It stays 0 without a settings bean, and then the countdown
     * finishes at once and resend is enabled straight away.
     */
    private int timeLength=0;
    /**
     * 1 leads the password link to SetPasswordActivity, 2 leads it to PwdLoginActivity, and any
     * other value makes the link do nothing.
     */
    private int userType;
    private GetVerifySetApi.DataBean verifySetBean;
    /**
     * Set true in initData before the first send and never reset, so every successful send clears
     * the input and opens the keyboard.
     */
    private boolean isInit ;
    /**
     * Set once a full code has been entered, which stops the timeout prompt in onFinish from
     * showing.
     */
    private boolean isSendSms;
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    private static final int RESULT_SETPWD =1000;
    private static final int RESULT_PWDLOGIN =2000;
    private static final int RESULT_SafetyCheck =1;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_verifycode;
    }

    @Override
    protected void initView() {
        showBackButton();
        // The resend control does not send directly: getSafetyInfo first decides whether a safety
        // check is needed.
        findViewById(R.id.verify_code_txt).setOnClickListener((view)->{
            getSafetyInfo();
        });
        verifyCodeView = findViewById(R.id.verify_code_view);
        verifyCodeView.setInputCompleteListener(new VerifyCodeInputView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // The flag is set before the login request, so the prompt stays suppressed even if
                // that request fails.
                isSendSms = true;
                MobStart.event(VerifyCodeActivity.this,"InterLgt_DL_SRYZM_C");
                postLoginBySms();
            }
            @Override
            public void invalidContent() {
            }
        });
        tvPwdLogin = findViewById(R.id.tvPwdLogin);
        // The link stays hidden until a send succeeds for userType 2, or until the timeout dialog
        // is answered for userType 1.
        tvPwdLogin.setVisibility(View.GONE);
        tvPwdLogin.setOnClickListener((v)->{
            if(userType ==1){
                Intent intent = new Intent(this, SetPasswordActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("phoneCode", phoneCode);
                intent.putExtra("sendT", sendT);
                intent.putExtra("verifySetBean", verifySetBean);
                startActivityForResult(intent,RESULT_SETPWD);
            }else  if(userType ==2){
                Intent intent = new Intent(this, PwdLoginActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("phoneCode", phoneCode);
                intent.putExtra("sendT", sendT);
                intent.putExtra("verifySetBean", verifySetBean);
                startActivityForResult(intent,RESULT_PWDLOGIN);
            }
        });
        promptTxt = findViewById(R.id.prompt_txt);
        phoneTxt = findViewById(R.id.phone_txt);
        promptTxt.setText(getString(R.string.login_codesend));

        verifyCodeTxt = findViewById(R.id.verify_code_txt);
        verifyCodeTxt.setVisibility(View.GONE);
        servicePhoneTxt = findViewById(R.id.service_phone);
        // The security hint is followed by a clickable service number. Language "cn" uses the
        // service_phone keys, "en" the _en keys, and every other value the _ru keys, and missing
        // keys fall back to the built-in default. Shown and dialed numbers come from separate
        // keys.
        String  text = getString(R.string.login_anquan);
        if(!TextUtils.isEmpty(text)) {
            SpanUtils spanUtils = SpanUtils.with(servicePhoneTxt);
            spanUtils.append(text);
            String service_txt = "";
            if (AppConfig.getLanguageNet().equals("cn")) {
                service_txt = SPUtils.getInstance().getString("service_phone_show", "010-55501234");
            } else if (AppConfig.getLanguageNet().equals("en")) {
                service_txt = SPUtils.getInstance().getString("tell_show_en", "010-55501234");
            } else {
                service_txt = SPUtils.getInstance().getString("tell_show_ru", "010-55501234");
            }
            spanUtils.append(service_txt).setClickSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    MobStart.event(VerifyCodeActivity.this,"InterLgt_DL_SRYZM_KF_C");
                    String tell = "";
                    if (AppConfig.getLanguageNet().equals("cn")) {
                        tell = SPUtils.getInstance().getString("service_phone_call", "010-55501234");
                    } else if (AppConfig.getLanguageNet().equals("en")) {
                        tell = SPUtils.getInstance().getString("tell_call_en", "010-55501234");
                    } else {
                        tell = SPUtils.getInstance().getString("tell_call_ru", "010-55501234");
                    }
                    PermissionCheckUtil.goPhone(getActivity(), tell);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The span keeps the text colour and no underline instead of the default link
                    // style.
                    ds.setColor(ContextCompat.getColor(getActivity(), R.color.color_111111));
                    // 去掉下划线
                    ds.setUnderlineText(false);
                }
            });
            // create() writes the built spans into servicePhoneTxt.
            spanUtils.create();
        }
    }

    @Override
    protected void initData() {
        // The extras bundle is required, and verifySetBean is optional: without it, timeLength and
        // userType stay 0.
        phone = getIntent().getExtras().getString("phone");
        phoneCode = getIntent().getExtras().getString("phoneCode");
        verify_token = getIntent().getExtras().getString("verify_token");
        sessionid = getIntent().getExtras().getString("sessionid");
        sig = getIntent().getExtras().getString("sig");
        verifySetBean = (GetVerifySetApi.DataBean) getIntent().getExtras().getSerializable("verifySetBean");
        phoneTxt.setText(phone);
        if(verifySetBean!=null) {
            // Both settings are numeric strings, and a non-numeric value throws
            // NumberFormatException here.
            timeLength =Integer.parseInt(verifySetBean.getVerifyTime());
            userType =Integer.parseInt(verifySetBean.getUserType());
        }
        isInit =true;
        postVerify();
    }

    public void postVerify() {
        promptTxt.setText(getString(R.string.login_codesend));
        verifyCodeTxt.setVisibility(View.VISIBLE);
        showLoadingDialog();
        SendSmsApi sendSmsApi = new SendSmsApi();
        // The secret key is the AES encryption of "phoneCode,phone" with the send key,
        // URL-encoded. getSafetyInfo builds the same text with a different key.
        sendSmsApi.setPhone(phone).setPhoneCode(phoneCode).
                setSecretKey(URLEncoder.encode(AESOperator.encrypt(phoneCode+","+phone,AESOperator.KEY_AEXSENDMS)))
                .setSessionid(sessionid).setVerify_token(verify_token).setSig(sig);
        // onEnd runs after success or failure, so the loading dialog is always closed.
        EasyHttp.post(this).api(sendSmsApi).request(new HttpCallback<HttpData<SendSmsApi.DataBean>>(null){
            @Override
            public void onEnd(Call call) {
                super.onEnd(call);
                hideLoadingDialog();
            }

            @Override
            public void onSucceed(HttpData<SendSmsApi.DataBean> result) {
                super.onSucceed(result);
                hideLoadingDialog();
                // Every successful send restarts the countdown. initTimer reuses one timer, so a
                // resend starts over from the full length.
                initTimer();
                if(result.getData()!=null){
                    sendT = result.getData().getT();
                    if(userType==2) {
                        tvPwdLogin.setVisibility(View.VISIBLE);
                    }
                }
                if(isInit){
                    verifyCodeView.clearText();
                    verifyCodeView.showSoftInputFromWindow(getActivity(), verifyCodeView.getEditText0());
                }
            }

        });


    }
    /**
     * Sends the code that is in the input view when it reports completion, along with the phone
     * number and country code.
     */
    public void postLoginBySms() {
        code = verifyCodeView.getText().toString();
        EasyHttp.post(this).api(new LoginBySmsApi().setPhone(phone).setPhoneCode(phoneCode).setCode(code))
                .request(new HttpCallback<HttpData<LoginBySmsApi.DataBean>>(null){
                    @Override
                    public void onEnd(Call call) {
                        super.onEnd(call);
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                    }

                    @Override
                    public void onSucceed(HttpData<LoginBySmsApi.DataBean> result) {
                        super.onSucceed(result);
                        // getData() must be non-null here. An isLogin value other than "1" or "0"
                        // leaves the screen as it is.
                        if(result.getData().getIsLogin().equals("1")){
                            LoginBean dataBean = new LoginBean();
                            dataBean.setU(result.getData().getU());
                            dataBean.setUid(result.getData().getUid());
                            dataBean.setAvatar(result.getData().getAvatar());
                            UserConfig.getInstance().saveLoginData(dataBean,phone);
                            // MainActivity opens whether push registration succeeds or fails. The
                            // only exception is a success whose result asks for logout, which
                            // opens nothing.
                            AppConfig.registrationPushId(VerifyCodeActivity.this, new OnHttpListener<HttpData>() {
                                @Override
                                public void onSucceed(HttpData result) {
                                    if (result.isTipLogout()) {
                                        return;
                                    }
                                    Intent intent = new Intent(VerifyCodeActivity.this, MainActivity.class);
                                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back
                                    // from MainActivity cannot return to the login screens.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
                                }

                                @Override
                                public void onFail(Exception e) {
                                    Intent intent = new Intent(VerifyCodeActivity.this, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
                                }
                            });
                        }else if(result.getData().getIsLogin().equals("0")){
                            Intent intent = new Intent(VerifyCodeActivity.this, ImproveInformationActivity.class);
                            intent.putExtra("code",code);
                            intent.putExtra("phone",phone);
                            intent.putExtra("phoneCode",phoneCode);
                            // The lists are cast to Serializable to travel as extras, and finish()
                            // removes this screen from the back stack.
                            intent.putExtra("identitys",(Serializable)result.getData().getIdentitys());
                            intent.putExtra("langs",(Serializable)result.getData().getLangs());
                            intent.putExtra("currencys",(Serializable)result.getData().getCurrencys());
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

    private void initTimer() {
       if(timer==null){
           // The timer is created once, using the timeLength known at that moment. For example,
           // timeLength 60 gives 60000 ms with 1000 ms ticks, and a tick with 42500 ms left shows
           // "42s" with the button disabled.
           timer =  new CountDownTimer(1000 * timeLength, 1000) {
               @Override
               public void onTick(long millisUntilFinished) {
                   Timber.v("Alpha___timer___"+ millisUntilFinished);
                   verifyCodeTxt.setText(millisUntilFinished / 1000 + "s");
                   verifyCodeTxt.setEnabled(false);
               }

               @Override
               public void onFinish() {
                   // userType 1 is set only when verifySetBean was non-null, so the bean can be
                   // read here. The prompt appears only if no full code was entered before the
                   // countdown ran out, and not once the screen is destroyed.
                   if(userType ==1 && !isSendSms && !isDestroyed() && verifySetBean.getAlertObj()!=null){
                       XpopupHelper.showCommentDialog(VerifyCodeActivity.this, verifySetBean.getAlertObj().getTitle(), verifySetBean.getAlertObj().getContent(),verifySetBean.getAlertObj().getRightBtnTxt(),verifySetBean.getAlertObj().getLeftBtnTxt(), new CommonDialog.OnLoadingClick() {
                           @Override
                           public void onClick(boolean confirm) {
                               // Either answer makes the password link visible. Only confirm opens
                               // SetPasswordActivity, passing the sendT from the last send.
                               tvPwdLogin.setVisibility(View.VISIBLE);
                               if(confirm){
                                   Intent intent = new Intent(VerifyCodeActivity.this, SetPasswordActivity.class);
                                   intent.putExtra("phone", phone);
                                   intent.putExtra("phoneCode", phoneCode);
                                   intent.putExtra("verifySetBean", verifySetBean);
                                   intent.putExtra("sendT", sendT);
                                   startActivityForResult(intent,RESULT_SETPWD);
                               }
                           }
                       });
                   }
                   // When the countdown ends, the button reads "resend" and can be pressed again.
                   verifyCodeTxt.setText(getString(R.string.login_resend));
                   verifyCodeTxt.setEnabled(true);
               }
           };
       }
        timer.start();
    }

    public void getSafetyInfo() {
        GetVerifySetApi getVerifySetApi = new GetVerifySetApi();
        getVerifySetApi.setPhone(phone).setPhoneCode(phoneCode).
                setSecretKey(URLEncoder.encode(AESOperator.encrypt(phoneCode+","+phone,AESOperator.KEY_AEXVERIFY)));
        EasyHttp.post(this).api(getVerifySetApi).request(new HttpCallback<HttpData<GetVerifySetApi.DataBean>>(null){
            @Override
            public void onEnd(Call call) {
                super.onEnd(call);
            }

            @Override
            public void onSucceed(HttpData<GetVerifySetApi.DataBean> result) {
                super.onSucceed(result);
                // A "t" of "0" means no safety check is needed, so the code is sent at once. Any
                // other value opens the check page with its url, appkey, scene and token.
                if (result.getData().getT().equals("0")) {
                    postVerify();
                } else {
                    Intent intent = new Intent(VerifyCodeActivity.this, SafetyCheckWebActivity.class);
                    intent.putExtra("url", result.getData().getUrl());
                    intent.putExtra("appkey", result.getData().getAppkey());
                    intent.putExtra("scene", result.getData().getScene());
                    intent.putExtra("token", result.getData().getToken());
                    startActivityForResult(intent,RESULT_SafetyCheck);
                }
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the timer only exists once a code has been sent successfully
        if (timer != null) {
            timer.cancel();
            // cancel stops further ticks, and onFinish is then called directly, so its
            // end-of-countdown steps run once more.
            timer.onFinish();
        }
    }
    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Cancelled or empty results are ignored, so backing out of a password screen or the
        // safety check leaves this screen as it was.
        if(resultCode != RESULT_OK||data==null||data.getExtras()==null)return;
        if(requestCode==RESULT_SafetyCheck) {
            // The safety check's new token, sessionid and sig replace the old ones before the code
            // is sent again.
            verify_token = data.getExtras().getString("token");
            sessionid = data.getExtras().getString("sessionid");
            sig = data.getExtras().getString("sig");
            postVerify();
        }else if(requestCode==RESULT_SETPWD){
            finish();
        }else if(requestCode==RESULT_PWDLOGIN){
            finish();
        }
    }


}
