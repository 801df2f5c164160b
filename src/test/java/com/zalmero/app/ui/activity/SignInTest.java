/*
 * Tests the sign-in flows: SMS-code login, input checks, area codes, a slider check with new-user
 * registration, password login, the countdown alert that leads to setting a password, and the
 * server's check of the encrypted secretKey. loginWith starts LoginActivity, ticks the agreement,
 * types the phone and taps login, leaving the next screen's intent queued. Tests start that intent
 * themselves and drive the screen. assertLoggedIn expects MainActivity on a cleared task with a
 * token for the given uid. The last test calls login/sendSms with its own OkHttpClient, outside
 * the app's request path.
 */
package com.zalmero.app.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonParser;
import com.hjq.http.EasyConfig;
import com.hjq.language.MultiLanguages;
import com.zalmero.app.AppTest;
import com.zalmero.app.R;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.manager.app.UserConfig;
import com.zalmero.app.util.AESOperator;
import com.zalmero.app.widget.view.VerifyCodeInputView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class SignInTest extends AppTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // idle() runs posted work before the caller checks the result.
        idle();
    }

    /** LoginActivity, agreement ticked, phone entered, login tapped. */
    private static LoginActivity loginWith(String phone) {
        LoginActivity a = start(LoginActivity.class);
        click(a, R.id.layout_agree);
        type(a, R.id.unameEdit, phone);
        click(a, R.id.loginButton);
        return a;
    }

    private static void enterCode(VerifyCodeActivity v, String code) {
        ((VerifyCodeInputView) v.findViewById(R.id.verify_code_view)).getEditText0().setText(code);
        idle();
    }

    /** MainActivity on a cleared task, with a new token of the user ("u" + uid + …). */
    private static void assertLoggedIn(String uid) {
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The token prefix ties the login to the expected uid; a mismatch means another account
        // signed in.
        assertTrue(UserConfig.getInstance().getUserToken().startsWith("u" + uid));
    }

    @Test
    public void phoneLoginWithSmsCode() {
        // The saved phone and service number are filled in on start, and the area code shows "+1".
        SPUtils.getInstance().put("phone", "2025550103");
        SPUtils.getInstance().put("tell_show_en", "400-100");
        LoginActivity a = start(LoginActivity.class);
        assertEquals("2025550103", text(a, R.id.unameEdit));
        assertEquals("400-100", text(a, R.id.servicePhone));
        assertEquals("+1", text(a, R.id.lalocation_text));
        TextView agree = a.findViewById(R.id.tv_ys_xy);
        ClickableSpan[] spans = ((Spanned) agree.getText()).getSpans(0, agree.length(), ClickableSpan.class);
        // The agreement text carries two ClickableSpans: the first opens agreement/user and the
        // second agreement/privacy under AppConfig.getWebUrl().
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(agree);
            assertEquals(AppConfig.getWebUrl() + (i == 0 ? "agreement/user" : "agreement/privacy"), next().getStringExtra("url"));
        }
        click(a, R.id.layout_agree);
        click(a, R.id.loginButton);
        VerifyCodeActivity v = start(VerifyCodeActivity.class, next());
        String sent = server.lastSmsCode("2025550103");
        // Changing only the first digit (1 becomes 2, anything else becomes 1) gives a wrong code
        // of the same length. It must leave the token "".
        enterCode(v, (sent.startsWith("1") ? "2" : "1") + sent.substring(1));
        assertEquals("a wrong code is refused", "", UserConfig.getInstance().getUserToken());
        enterCode(v, sent);
        assertLoggedIn("1003");
    }

    @Test
    public void toLoginChecksPhoneThenAgreementThenAreaCode() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        // An empty phone is refused with the login_input toast.
        type(a, R.id.unameEdit, "");
        click(a, R.id.loginButton);
        assertEquals(a.getString(R.string.login_input), ShadowToast.getTextOfLatestToast());
        // phoneCode is blanked by reflection so the area-code check is the one left to fail.
        var code = LoginActivity.class.getDeclaredField("phoneCode");
        code.setAccessible(true);
        code.set(a, "");
        type(a, R.id.unameEdit, "13800000001");
        click(a, R.id.loginButton);
        // With the agreement unticked no second toast appears, so the count stays 1.
        assertEquals("unticked: nothing", 1, ShadowToast.shownToastCount());
        click(a, R.id.layout_agree);
        click(a, R.id.loginButton);
        assertEquals(a.getString(R.string.register_location_input), ShadowToast.getTextOfLatestToast());
        // No check passes, so nothing is started.
        assertNull(next());
    }

    @Test
    public void areaCodesThatFailToLoadLeaveTheDefaultAndNoLoadingStatus() {
        EasyConfig.getInstance().setServer("http://127.0.0.1:1/");
        LoginActivity a = start(LoginActivity.class);
        EasyConfig.getInstance().setServer(server.url());
        // When the area codes fail to load, "CN +86" stays, and the loading status must not remain
        // shown.
        assertEquals("CN +86", text(a, R.id.lalocation_text));
        assertFalse(a.findViewById(R.id.statusProgress).isShown());
    }

    @Test
    public void areaPopupSwitchesToTheFullList() {
        LoginActivity a = start(LoginActivity.class);
        click(a, R.id.left_layout);
        RecyclerView list = a.bottomListPopup.findViewById(R.id.listRecycler);
        // The popup starts with 5 entries. Position 4 expands the list to 8 and keeps the popup
        // open. Position 4 of the full list then picks +852 and closes it.
        assertEquals(5, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        idle();
        assertEquals(8, list.getAdapter().getItemCount());
        assertTrue(a.bottomListPopup.isShow());
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        idle();
        assertEquals("+852", text(a, R.id.lalocation_text));
        assertFalse(a.bottomListPopup.isShow());
    }

    @Test
    public void sliderCheckThenNewUserRegisters() {
        LoginActivity a = loginWith("13900000009");
        Intent check = next();
        SafetyCheckWebActivity web = start(SafetyCheckWebActivity.class, check);
        String token = check.getStringExtra("token");
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webView));
        // The slider page URL ends with the check's token. checkPassed on the "app" bridge
        // finishes the page with a result, which is fed back to LoginActivity.
        assertTrue(page.getLastLoadedUrl().endsWith("slide?appkey=zlm-stub-appkey&scene=nc_login&token=" + token));
        ((SafetyCheckWebActivity.CheckBridge) page.getJavascriptInterface("app")).checkPassed(token, "s1", "g1");
        assertTrue(web.isFinishing());
        shadowOf(a).receiveResult(check, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        Intent verify = next();
        // The verify intent must carry that token, session s1 and sig g1; they are compared joined
        // into one string.
        assertEquals(token + "s1g1", verify.getStringExtra("verify_token") + verify.getStringExtra("sessionid") + verify.getStringExtra("sig"));
        enterCode(start(VerifyCodeActivity.class, verify), server.lastSmsCode("13900000009"));
        ImproveInformationActivity info = start(ImproveInformationActivity.class, next());
        // Submitting without choices is refused. Picking child 1 in each of the three groups
        // allows the sign-up, which logs in as new user 200.
        click(info, R.id.btnSubmit);
        assertEquals(info.getString(R.string.scr_improve_choose), ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.rgIdentity, R.id.rgLang, R.id.rgCurrency})
            ((RadioGroup) info.findViewById(id)).getChildAt(1).performClick();
        click(info, R.id.btnSubmit);
        assertLoggedIn("200");
    }

    @Test
    public void passwordLoginRefusesAWrongPassword() {
        loginWith("2025550103");
        VerifyCodeActivity v = start(VerifyCodeActivity.class, next());
        click(v, R.id.tvPwdLogin);
        PwdLoginActivity p = start(PwdLoginActivity.class, next());
        // A wrong password only toasts. The right one returns RESULT_OK and logs in as 1003.
        type(p, R.id.edPassword, "wrong");
        click(p, R.id.btnLogin);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        type(p, R.id.edPassword, "pass1234");
        click(p, R.id.btnLogin);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertLoggedIn("1003");
    }

    @Test
    public void countdownAlertOffersSetPassword() {
        // Russian is set before login so the verify screens run in that language.
        MultiLanguages.setAppLanguage(RuntimeEnvironment.getApplication(), new Locale("ru"));
        loginWith("9160000002");
        Intent verify = next();
        var left = Robolectric.buildActivity(VerifyCodeActivity.class, verify).setup();
        idle();
        int shown = ShadowDialog.getShownDialogs().size();
        // A screen that is closed during the countdown must show no alert.
        left.pause().stop().destroy();
        assertEquals("a screen left during the countdown shows no alert", shown, ShadowDialog.getShownDialogs().size());
        start(VerifyCodeActivity.class, verify);
        // Waiting 61000 lets the countdown end, and its alert's confirm opens SetPasswordActivity.
        // Matching passwords then log in as 1002.
        later(61000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogConfirm).performClick();
        SetPasswordActivity s = start(SetPasswordActivity.class, next());
        type(s, R.id.edPassword, "new12345");
        type(s, R.id.edPasswordTwo, "new12345");
        click(s, R.id.btnSubmit);
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertLoggedIn("1002");
    }

    @Test
    public void serverRefusesASecretKeyThatDoesNotMatch() throws Exception {
        // The same payload encrypted with the wrong key gets code 403; with KEY_AEXSENDMS it gets
        // 200.
        assertEquals(403, sendSms(AESOperator.KEY_AEXVERIFY, "86,13800000001"));
        assertEquals(200, sendSms(AESOperator.KEY_AEXSENDMS, "86,13800000001"));
    }

    private static int sendSms(String key, String plain) throws Exception {
        // The plain text joins the area code and phone sent in the form. The AES output is
        // URL-encoded before FormBody adds it.
        var body = new FormBody.Builder().add("phoneCode", "86").add("phone", "13800000001")
                .add("secretKey", URLEncoder.encode(AESOperator.encrypt(plain, key))).build();
        var answer = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "login/sendSms").post(body).build()).execute();
        // The result is the "code" field of the JSON reply, not the HTTP status.
        return JsonParser.parseString(answer.body().string()).getAsJsonObject().get("code").getAsInt();
    }
}
