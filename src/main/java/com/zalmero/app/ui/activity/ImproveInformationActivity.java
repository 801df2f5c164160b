/*
 * Collects a new user's registration choices and registers them. initData turns each of the three
 * serializable lists from the extras into radio buttons, text from v and tag from k, and on submit
 * picked reads back each group's checked tag. With all three set, RegisterApi is posted with the
 * code and phone extras, and a reply with isLogin "1" goes through PwdLoginActivity.enterApp to
 * save the session and open the app.
 */
package com.zalmero.app.ui.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.zalmero.app.R;
import com.zalmero.app.http.api.login.LoginBySmsApi;
import com.zalmero.app.http.api.login.RegisterApi;
import com.zalmero.app.http.model.HttpData;
import com.zalmero.app.ui.base.AppActivity;

import java.util.List;

/**
 * Registration of a new user: one identity, language and currency picked from the lists passed
 * in ("identitys", "langs", "currencys"), sent with "code", "phone" and "phoneCode"; then logs in.
 */
public class ImproveInformationActivity extends AppActivity {

    private RadioGroup rgIdentity, rgLang, rgCurrency;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_improve_information;
    }

    @Override
    protected void initView() {
        showTitle(R.string.scr_improve_title);
        showBackButton();
        rgIdentity = findViewById(R.id.rgIdentity);
        rgLang = findViewById(R.id.rgLang);
        rgCurrency = findViewById(R.id.rgCurrency);
        setOnClickListener(R.id.btnSubmit);
    }

    @Override
    protected void initData() {
        addChoices(rgIdentity, "identitys");
        addChoices(rgLang, "langs");
        addChoices(rgCurrency, "currencys");
    }

    @SuppressWarnings("unchecked")
    private void addChoices(RadioGroup group, String key) {
        // The extra must be a List of ItemBean; a missing key leaves that group empty, so the form
        // can never be submitted.
        List<LoginBySmsApi.DataBean.ItemBean> items = (List<LoginBySmsApi.DataBean.ItemBean>) getIntent().getSerializableExtra(key);
        if (items == null) return;
        for (LoginBySmsApi.DataBean.ItemBean item : items) {
            RadioButton button = new RadioButton(this);
            button.setText(item.getV());
            // The tag carries the k sent to the server; the text is only the v the user reads.
            button.setTag(item.getK());
            // RadioGroup gives each added button without an id a generated one, which lets it
            // track the checked button.
            group.addView(button);
        }
    }

    /** The k of the checked choice, or null. */
    private String picked(RadioGroup group) {
        // With nothing checked the id is -1, no view matches it and null comes back.
        View checked = group.findViewById(group.getCheckedRadioButtonId());
        return checked == null ? null : (String) checked.getTag();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.btnSubmit) return;
        String identity = picked(rgIdentity), lang = picked(rgLang), currency = picked(rgCurrency);
        // Any group left unchecked stops the submit with a hint and sends nothing.
        if (identity == null || lang == null || currency == null) {
            showToast(R.string.scr_improve_choose);
            return;
        }
        String phone = getString("phone");
        showLoadingDialog();
        RegisterApi api = new RegisterApi().setCode(getString("code")).setPhone(phone).setPhoneCode(getString("phoneCode"))
                .setIdentity(identity).setLanguage(lang).setCurrency(currency);
        EasyHttp.post(this).api(api).request(new OnHttpListener<HttpData<LoginBySmsApi.DataBean>>() {
            @Override
            public void onSucceed(HttpData<LoginBySmsApi.DataBean> result) {
                hideLoadingDialog();
                // Any other isLogin value only closes the dialog and keeps this screen.
                if ("1".equals(result.getData().getIsLogin())) {
                    PwdLoginActivity.enterApp(ImproveInformationActivity.this, result.getData(), phone);
                }
            }

            @Override
            public void onFail(Exception e) {
                hideLoadingDialog();
                showToast(e.getMessage());
            }
        });
    }
}
