package com.zalmero.app.manager.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.language.MultiLanguages;
import com.souche.android.router.core.Callback;
import com.souche.android.router.core.Router;
import com.zalmero.app.MyApplication;
import com.zalmero.app.R;
import com.zalmero.app.http.api.login.BindPushIdApi;
import com.zalmero.app.http.model.HttpData;
import com.zalmero.app.manager.router.RouterToManager;
import com.zalmero.app.ui.base.AppActivity;
import com.zalmero.app.widget.view.span.UserAgreementAbleSpan;
import com.zalmero.app.widget.view.span.UserPolicyAbleSpan;

import cn.jpush.android.api.JPushInterface;

// App-wide settings and small app-level actions
public final class AppConfig {

    /** SPUtils key of the id of the last find-car entry seen. */
    public static final String FIND_CAR_LASTID = "find_car_lastid";

    private static final String KEY_AGREE_PRIVATE = "agree_private";

    private AppConfig() {
    }

    /** The HTTP server base URL (setting zalmero.server), ending with /. */
    public static String getHostUrl() {
        return System.getProperty("zalmero.server", "http://127.0.0.1:8360/");
    }

    /** The web pages' address (setting zalmero.web). */
    public static String getWebUrl() {
        return System.getProperty("zalmero.web", getHostUrl() + "h5/");
    }

    /** The object store's address (setting zalmero.oss). */
    public static String getOssUrl() {
        return System.getProperty("zalmero.oss", getHostUrl() + "oss/");
    }

    /** The document viewer's address (setting zalmero.doc). */
    public static String getDocViewerUrl() {
        return System.getProperty("zalmero.doc", getHostUrl() + "docview");
    }

    /** The app language as the server names it: "cn", "en" or "ru" (Chinese for any other). */
    public static String getLanguageNet() {
        String language = MultiLanguages.getAppLanguage(MyApplication.getInstance()).getLanguage();
        if ("en".equals(language) || "ru".equals(language)) {
            return language;
        }
        return "cn";
    }

    public static String getPackageName() {
        return AppUtils.getAppPackageName();
    }

    public static int getVersionCode() {
        return AppUtils.getAppVersionCode();
    }

    /** Whether the privacy terms were accepted. */
    public static boolean isAgreePrivate() {
        return SPUtils.getInstance().getBoolean(KEY_AGREE_PRIVATE, false);
    }

    /**
     * Asks for the privacy terms on first start: accepting stores it and calls listener with the
     * dialog, refusing closes the activity. Once accepted, listener is called at once with null.
     */
    public static void showPrivateDialog(Activity activity, DialogInterface.OnDismissListener listener) {
        if (isAgreePrivate()) {
            listener.onDismiss(null);
            return;
        }
        TextView message = new TextView(activity);
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding / 2, padding, 0);
        String agreement = activity.getString(R.string.login_agree_text_2);
        String policy = activity.getString(R.string.login_agree_text_4);
        SpannableString agreementText = new SpannableString(agreement);
        agreementText.setSpan(new UserAgreementAbleSpan(agreement, activity, message), 0, agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString policyText = new SpannableString(policy);
        policyText.setSpan(new UserPolicyAbleSpan(policy, activity, message), 0, policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setText(activity.getString(R.string.login_agree_text_1));
        message.append(agreementText);
        message.append(activity.getString(R.string.login_agree_text_3));
        message.append(policyText);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        new AlertDialog.Builder(activity)
                .setTitle(policy)
                .setView(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    SPUtils.getInstance().put(KEY_AGREE_PRIVATE, true);
                    listener.onDismiss(dialog);
                })
                .setNegativeButton(R.string.common_cancel, (dialog, which) -> activity.finish())
                .show();
    }

    /** Checks for a newer version (mode 0 at start, 1 when the user asks) and offers the update. */
    public static void checkVersion(AppActivity activity, int mode) {
        RouterToManager.share(activity, String.valueOf(mode));
    }

    /** Calls callback only when the user is authorised (else the auth dialog shows). */
    public static void auth(Context context, String fromType, Callback callback) {
        Router.parse("InterLgt://checkAuther/InterLgtRouter?fromType=" + fromType).call(context, callback);
    }

    /** Binds the push registration id to the logged-in user; listener may be null. */
    public static void registrationPushId(AppActivity activity, OnHttpListener<HttpData> listener) {
        EasyHttp.post(activity)
                .api(new BindPushIdApi().setRegistrationId(JPushInterface.getRegistrationID(activity)))
                .request(new HttpCallback<HttpData<Object>>(listener) {
                });
    }
}
