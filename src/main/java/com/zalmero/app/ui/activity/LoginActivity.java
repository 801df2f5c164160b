/*
 * Runs a phone-number login screen that collects an area prefix and a number, requires the
 * agreement checkbox, and asks the server which verification step comes next. initView wires the
 * views and listeners, and initData sets the prefix "86" before fetching the area-code lists,
 * whose server-marked entry can override it. A login tap goes through toLogin into postLogin, and
 * the response opens either VerifyCodeActivity directly (request 2) or a slider check page
 * (request 1). onActivityResult forwards the slider's result into VerifyCodeActivity. phone,
 * phoneCode, isChooseYs and verifySetBean are shared by these callbacks.
 */
package com.zalmero.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.shape.view.ShapeButton;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.zalmero.app.R;
import com.zalmero.app.bean.MenuItemBean;
import com.zalmero.app.dialog.AreaBottomListPopup;
import com.zalmero.app.dialog.CommonBottomListPopup;
import com.zalmero.app.http.api.login.GetAreaCodeApi;
import com.zalmero.app.http.api.login.GetVerifySetApi;
import com.zalmero.app.http.model.HttpData;
import com.zalmero.app.manager.MobStart;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.manager.permission.PermissionCheckUtil;
import com.zalmero.app.ui.base.AppActivity;
import com.zalmero.app.util.AESOperator;
import com.zalmero.app.util.ScreenUtils;
import com.zalmero.app.widget.view.span.UserAgreementAbleSpan;
import com.zalmero.app.widget.view.span.UserPolicyAbleSpan;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

/**
 * 登录页面
 */
public class LoginActivity extends AppActivity {

    /**
     * Created on the first tap of the area selector and reused afterwards; null means the popup
     * has not been built yet.
     */
    public BasePopupView bottomListPopup;
    /**
     * The list the area popup works on: it starts as the common list and is replaced by the full
     * list when the entry with an empty value is chosen.
     */
    private List<MenuItemBean> areaCodeList;
    /**
     * Entries from the response group whose type is "common".
     */
    private List<MenuItemBean> areaCommonCodeList;
    /**
     * Entries from every other response group.
     */
    private List<MenuItemBean> areaListCodeList;
    private TextView lalocation_text;
    /**
     * Kept so the select callback can swap its list and selection while the popup stays open.
     */
    private AreaBottomListPopup areaBottomListPopup;
    private AppCompatEditText unameEdit;
    //电话号码
    private String phone = "";
    //国家编号
    private String phoneCode = "";

    //协议默认状态
    private boolean isChooseYs = false;
    /**
     * Never reassigned here, so every setSelectPosition call passes -1.
     */
    private int defaultPositon = -1;
    private LinearLayout llYsXy;
    private ImageView ivYsXy;
    private TextView tvYsXy;
    /**
     * Saved from the latest successful postLogin so onActivityResult can pass it on after the
     * slider check.
     */
    private GetVerifySetApi.DataBean verifySetBean;
    /**
     * Assigned after setYsxy runs; the listeners that read it only fire on later user input.
     */
    private ShapeButton loginButton;

    /**
     * 获取签名
     */
    public String getSignatures(Activity activity) {
        // Reads the first signing certificate, hashes it, and builds uppercase hex pairs, each
        // followed by a colon. For example, byte 0x0A gives "a", then "A", is padded to "0A" and
        // appended as "0A:". Both exceptions fall through to a null result.
        String sha256Chars = "";
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = packageInfo.signatures[0].toByteArray();
            MessageDigest sha256 = MessageDigest.getInstance("SHA256");
            byte[] publicKey = sha256.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                // Masking with 0xFF turns a signed byte such as -1 into 255, so it prints as "FF"
                // instead of "FFFFFFFF".
                String appendString = Integer.toHexString(0xFF & publicKey[i]).toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            sha256Chars = hexString.toString();
            Log.d("LoginActivity","SHA256:"+sha256Chars.substring(0, sha256Chars.length()-1));
            // Drops the trailing colon, so a 32-byte digest (96 chars with colons) becomes 95
            // chars.
            return sha256Chars.substring(0, sha256Chars.length()-1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        // Writes the signing fingerprint, or "null" if it could not be read, to standard output on
        // every start.
        System.out.println(getSignatures(this));
        LinearLayout left_layout = findViewById(R.id.left_layout);
        lalocation_text = findViewById(R.id.lalocation_text);
        left_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refetches when the list is empty, for example after a failed first request. The
                // request is asynchronous, so the popup built on this tap uses whatever
                // areaCodeList holds right now.
                if (areaCodeList == null || areaCodeList.size() <= 0) {
                    getAreaCodeData();
                }

                // The first tap builds the popup; later taps reshow the same instance, with its
                // list and selection as last left.
                if (bottomListPopup == null) {
                    // Focus is cleared and the keyboard hidden before showing, because
                    // moveUpToKeyboard(false) keeps the sheet from rising above an open keyboard.
                    unameEdit.clearFocus();
                    hideKeyboard(unameEdit);

                    areaBottomListPopup = new AreaBottomListPopup(getActivity(), CommonBottomListPopup.TYPE_SELECT, getString(R.string.login_area), getString(R.string.common_cancel), areaCodeList, new OnSelectListener() {
                        @Override
                        public void onSelect(int position, String text) {
                            // An entry whose "value" is empty acts as a switch to the full list:
                            // the popup stays open and shows areaListCodeList. Any other entry
                            // sets phoneCode from "value" and the label from "name", then closes
                            // the sheet.
                            if (areaCodeList.get(position).getOhterValue().get("value").equals("")) {
                                areaBottomListPopup.setSelectPosition(defaultPositon);
                                areaCodeList = areaListCodeList;
                                areaBottomListPopup.update(areaCodeList);
                            } else {
                                phoneCode = (String) areaCodeList.get(position).getOhterValue().get("value");
                                lalocation_text.setText((String) areaCodeList.get(position).getOhterValue().get("name"));
                                bottomListPopup.dismiss();
                            }


                        }
                    });
                    // Caps the sheet at 600dp, converted to pixels for this screen.
                    bottomListPopup = new XPopup.Builder(getActivity())
                            .moveUpToKeyboard(false)
                            .maxHeight(ScreenUtils.dp2px(LoginActivity.this, 600))
                            .asCustom(areaBottomListPopup.setSelectPosition(defaultPositon))
                            .show();
                } else {
                    unameEdit.clearFocus();
                    hideKeyboard(unameEdit);
                    bottomListPopup.show();
                }
            }
        });
        // Assigned after the selector listener above refers to it, which works because that
        // listener only runs on a later tap.
        unameEdit = findViewById(R.id.unameEdit);
        //获取缓存中的手机号码
        String phoneSp = SPUtils.getInstance().getString("phone", "");
        // The saved number is set before the watcher is added, so prefilling neither logs the
        // input event nor recolors the button.
        unameEdit.setText(phoneSp);
        unameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start == 0 with count > 0 means text was inserted at the very beginning, such as
                // the first digit typed into an empty field or a paste at the front.
                if (start == 0) {
                    if (count > 0) {
                        //输入手机号
                        MobStart.event(LoginActivity.this, "InterLgt_DL_SRSJH_C");
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Blue only when the agreement is checked and at least one character is present;
                // setYsxy applies the same rule. The color is visual only, because toLogin repeats
                // its own checks.
                if (isChooseYs && editable.length() >= 1) {
                    loginButton.getShapeDrawableBuilder().setSolidColor(getResources().getColor(R.color.btn_bg_blue)).intoBackground();
                } else {
                    loginButton.getShapeDrawableBuilder().setSolidColor(getResources().getColor(R.color.color_d4dbff)).intoBackground();
                }
            }
        });
        // Puts the cursor after a prefilled number instead of before it.
        if (!TextUtils.isEmpty(unameEdit.getText().toString())) {
            unameEdit.setSelection(unameEdit.getText().toString().length());
        }
        // Runs before loginButton is assigned; its click listener only reads loginButton later,
        // when the user taps.
        setYsxy();
        loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLogin();
            }
        });
        Button servicePhone = findViewById(R.id.servicePhone);
        // Each supported language reads its own saved display number with the same fallback. Any
        // other language code leaves the button's layout text.
        if (AppConfig.getLanguageNet().equals("cn")) {
            servicePhone.setText(SPUtils.getInstance().getString("service_phone_show", "010-55550100"));
        } else if (AppConfig.getLanguageNet().equals("en")) {
            servicePhone.setText(SPUtils.getInstance().getString("tell_show_en", "010-55550100"));
        } else if (AppConfig.getLanguageNet().equals("ru")) {
            servicePhone.setText(SPUtils.getInstance().getString("tell_show_ru", "010-55550100"));
        }
        servicePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobStart.event(LoginActivity.this, "InterLgt_DL_KF_C");
                // Unlike the label above, every language other than cn and en dials the number
                // saved for ru.
                if (AppConfig.getLanguageNet().equals("cn")) {
                    PermissionCheckUtil.goPhone(LoginActivity.this, SPUtils.getInstance().getString("service_phone_call", "010-55550100"));

                } else if (AppConfig.getLanguageNet().equals("en")) {
                    PermissionCheckUtil.goPhone(LoginActivity.this, SPUtils.getInstance().getString("tell_call_en", "010-55550100"));
                } else {
                    PermissionCheckUtil.goPhone(LoginActivity.this, SPUtils.getInstance().getString("tell_call_ru", "010-55550100"));
                }
            }
        });
        servicePhone.setVisibility(View.VISIBLE);


    }

    /**
     * Checks run in order: an empty number shows a toast, an unchecked agreement returns silently,
     * then the number is captured and the event logged, and only then is the prefix checked. So
     * the event fires even when a missing prefix stops the login.
     */
    private void toLogin() {
        if (TextUtils.isEmpty(unameEdit.getText().toString())) {
            showToast(getString(R.string.login_input));
            return;
        }
        if (!isChooseYs) {
            return;
        }

        phone = unameEdit.getText().toString();
        MobStart.event(LoginActivity.this, "InterLgt_DL_HQYZM_C");
        if (TextUtils.isEmpty(phoneCode)) {
            showToast(R.string.register_location_input);
            return;
        }

        postLogin();
    }

    @Override
    protected void initData() {
        MobStart.event(this, "InterLgt_DL_P");
        // 显示加载中
        showStatusLoading();
        // The default is set before the request, so it survives a failed request; a success may
        // replace it with the server's chosen entry.
        phoneCode = "86";
        lalocation_text.setText("CN +86");
        getAreaCodeData();
    }

    /**
     * 获取手机区号
     */
    private void getAreaCodeData() {
        EasyHttp.post(this).api(new GetAreaCodeApi()).request(new HttpCallback<HttpData<GetAreaCodeApi.DataBean>>(null) {

            @Override
            public void onEnd(Call call) {
                super.onEnd(call);
                // A failed request keeps the default prefix and clears the loading status too.
                showStatusComplete();
            }

            @Override
            public void onSucceed(HttpData<GetAreaCodeApi.DataBean> result) {
                super.onSucceed(result);
                // Fresh lists are built on each success. Every entry becomes a MenuItemBean
                // labelled with name1 and carries a Map made by a Gson round-trip of the entry,
                // which is where the "value" and "name" lookups in the selector come from. Any
                // entry with choose == 1 sets phoneCode and the label, and the last such entry
                // wins.
                areaCommonCodeList = new ArrayList<>();
                areaListCodeList = new ArrayList<>();
                for (int i = 0; i < result.getData().getCodes().size(); i++) {
                    if (result.getData().getCodes().get(i).getT().equals("common")) {
                        for (int b = 0; b < result.getData().getCodes().get(i).getL().size(); b++) {
                            areaCommonCodeList.add(new MenuItemBean(result.getData().getCodes().get(i).getL().get(b).getName1(), GsonUtils.fromJson(GsonUtils.toJson(result.getData().getCodes().get(i).getL().get(b)), Map.class)));
                            if (result.getData().getCodes().get(i).getL().get(b).getChoose() == 1) {
                                phoneCode = result.getData().getCodes().get(i).getL().get(b).getValue();
                                lalocation_text.setText(result.getData().getCodes().get(i).getL().get(b).getName());
                            }
                        }

                    } else {
                        for (int b = 0; b < result.getData().getCodes().get(i).getL().size(); b++) {
                            if (result.getData().getCodes().get(i).getL().get(b).getChoose() == 1) {
                                phoneCode = result.getData().getCodes().get(i).getL().get(b).getValue();
                                lalocation_text.setText(result.getData().getCodes().get(i).getL().get(b).getName());
                            }
                            areaListCodeList.add(new MenuItemBean(result.getData().getCodes().get(i).getL().get(b).getName1(), GsonUtils.fromJson(GsonUtils.toJson(result.getData().getCodes().get(i).getL().get(b)), Map.class)));

                        }
                    }
                }
                // The popup's list source is reset to the common list on each success.
                areaCodeList = areaCommonCodeList;
                showStatusComplete();
            }
        });
    }


    public void postLogin() {
        showLoadingDialog(getResources().getString(R.string.http_loading), false);
        // The secret key is "phoneCode,phone", for example "86,5551234", AES-encrypted with
        // KEY_AEXVERIFY and then URL-encoded. It is sent next to the plain phone and phoneCode
        // fields.
        EasyHttp.post(this).api(new GetVerifySetApi().setPhone(phone).setPhoneCode(phoneCode).setSecretKey(URLEncoder.encode(AESOperator.encrypt(phoneCode + "," + phone, AESOperator.KEY_AEXVERIFY)))).request(new HttpCallback<HttpData<GetVerifySetApi.DataBean>>(null) {
            @Override
            public void onEnd(Call call) {
                super.onEnd(call);
                // Hidden in both onEnd and onFail so the dialog closes whichever callback runs.
                hideLoadingDialog();
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                hideLoadingDialog();
            }

            @Override
            public void onSucceed(HttpData<GetVerifySetApi.DataBean> data) {
                super.onSucceed(data);
                verifySetBean = data.getData();
                // Type "0" goes straight to code entry with empty token, sessionid and sig under
                // request 2. Any other type opens the slider page with the server's url, appkey,
                // scene and token under request 1.
                if (data.getData().getT().equals("0")) {//验证码
                    Intent intent = new Intent(LoginActivity.this, VerifyCodeActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("phoneCode", phoneCode);
                    intent.putExtra("verify_token", "");
                    intent.putExtra("verifySetBean", verifySetBean);
                    intent.putExtra("sessionid", "");
                    intent.putExtra("sig", "");
                    startActivityForResult(intent, 2);
                } else {//滑动验证码
                    Intent intent = new Intent(LoginActivity.this, SafetyCheckWebActivity.class);
                    intent.putExtra("url", data.getData().getUrl());
                    intent.putExtra("appkey", data.getData().getAppkey());
                    intent.putExtra("scene", data.getData().getScene());
                    intent.putExtra("token", data.getData().getToken());
                    startActivityForResult(intent, 1);
                }

            }
        });
    }

    /**
     * 设置隐私协议
     */
    private void setYsxy() {
        llYsXy = findViewById(R.id.layout_agree);
        ivYsXy = findViewById(R.id.itemUnImg);
        tvYsXy = findViewById(R.id.tv_ys_xy);
        // The agreement text is text_1, then a clickable span covering all of text_2, then text_3,
        // then a clickable span covering all of text_4.
        SpannableString str1 = new SpannableString(getString(R.string.login_agree_text_2));
        SpannableString str2 = new SpannableString(getString(R.string.login_agree_text_4));
        UserAgreementAbleSpan userAgreementAbleSpan = new UserAgreementAbleSpan(getString(R.string.login_agree_text_2), this, tvYsXy);
        UserPolicyAbleSpan userPolicyAbleSpan = new UserPolicyAbleSpan(getString(R.string.login_agree_text_4), this, tvYsXy);
        str1.setSpan(userAgreementAbleSpan, 0, this.getString(R.string.login_agree_text_2).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str2.setSpan(userPolicyAbleSpan, 0, this.getString(R.string.login_agree_text_4).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvYsXy.setText(getString(R.string.login_agree_text_1));
        tvYsXy.append(str1);
        tvYsXy.append(getString(R.string.login_agree_text_3));
        tvYsXy.append(str2);
        // Without LinkMovementMethod the TextView would not pass taps to the clickable spans.
        tvYsXy.setMovementMethod(LinkMovementMethod.getInstance());
        llYsXy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the checkbox image and flag; the event is logged only when the box
                // becomes checked. The button color is then recomputed with the same rule as
                // afterTextChanged.
                if (isChooseYs) {
                    ivYsXy.setImageResource(R.drawable.login_agree_un);
                } else {
                    MobStart.event(LoginActivity.this, "InterLgt_DL_TYXY_C");
                    ivYsXy.setImageResource(R.drawable.login_agree_on);
                }
                isChooseYs = !isChooseYs;
                if (isChooseYs && unameEdit.getText().length() >= 1) {
                    loginButton.getShapeDrawableBuilder().setSolidColor(getResources().getColor(R.color.btn_bg_blue)).intoBackground();
                } else {
                    loginButton.getShapeDrawableBuilder().setSolidColor(getResources().getColor(R.color.color_d4dbff)).intoBackground();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with extras is handled. Request 1 (the slider page) forwards its token,
        // sessionid and sig into VerifyCodeActivity under request 2, together with verifySetBean
        // if set. Any other request code, including 2, is ignored here.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null || data.getExtras() == null) {
                return;
            }
            switch (requestCode) {
                case 1:
                    Intent intent = new Intent(this, VerifyCodeActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("phoneCode", phoneCode);
                    intent.putExtra("verify_token", data.getExtras().getString("token"));
                    intent.putExtra("sessionid", data.getExtras().getString("sessionid"));
                    intent.putExtra("sig", data.getExtras().getString("sig"));
                    if (verifySetBean != null) {
                        intent.putExtra("verifySetBean", verifySetBean);
                    }
                    startActivityForResult(intent, 2);
                    break;
                default:
                    break;
            }
        }
    }

}
