/*
 * Base for the app's screens. onCreate sets the layout from getContentViewId, then calls initView
 * and then initData, and only after that applies the status bar settings, so views found in
 * initView are ready for initData. It also wraps the context for MultiLanguages, reads intent
 * extras with empty-string defaults, and fills an optional title bar. It owns one lazily built
 * loading dialog, which onDestroy dismisses. As an OnHttpListener it can be passed to requests:
 * onStart shows the loading dialog, onEnd hides it and onFail toasts the message.
 */
package com.zalmero.app.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.KeyboardUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.language.MultiLanguages;
import com.zalmero.app.R;
import com.zalmero.app.dialog.CommonDialog;
import com.zalmero.app.dialog.XpopupHelper;
import com.zalmero.app.manager.permission.PermissionCheckUtil;
import com.zalmero.app.widget.layout.StatusLayout;
import com.zalmero.librarys.base.action.HandlerAction;

import okhttp3.Call;

/**
 * Base activity: content view, then initView and initData, then the status bar; title bar, loading
 * dialog, toasts and status layout helpers. As an OnHttpListener it shows the loading dialog while a
 * request runs and toasts failures.
 */
public abstract class AppActivity extends AppCompatActivity
        implements View.OnClickListener, OnHttpListener<Object>, HandlerAction {

    /**
     * Built on first use by getStatusBarConfig and then kept, so later changes act on the same
     * ImmersionBar.
     */
    private ImmersionBar mStatusBarConfig;
    /**
     * Created on the first showLoadingDialog call and reused afterwards; mLoadingText is its
     * label.
     */
    private Dialog mLoadingDialog;
    private TextView mLoadingText;

    @LayoutRes
    protected abstract int getContentViewId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before anything else, so the chosen language applies to every
        // resource this activity loads.
        super.attachBaseContext(MultiLanguages.attach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        initView();
        initData();
        // Subclasses skip this by returning false from isStatusBarEnabled. It runs after initData,
        // so changes made through getStatusBarConfig during init are included.
        if (isStatusBarEnabled()) {
            getStatusBarConfig().init();
        }
    }

    @Override
    protected void onDestroy() {
        hideLoadingDialog();
        super.onDestroy();
    }

    protected boolean isStatusBarEnabled() {
        return true;
    }

    @NonNull
    public ImmersionBar getStatusBarConfig() {
        if (mStatusBarConfig == null) {
            mStatusBarConfig = createStatusBarConfig();
        }
        return mStatusBarConfig;
    }

    @NonNull
    protected ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this).statusBarDarkFont(true);
    }

    /** A String extra of the intent, "" when absent. */
    public String getString(String name) {
        // An extra stored under this name with another type also reads as "", since getStringExtra
        // returns null for it.
        String value = getIntent().getStringExtra(name);
        return value == null ? "" : value;
    }

    public int getInt(String name, int defaultValue) {
        return getIntent().getIntExtra(name, defaultValue);
    }

    public AppActivity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    // ---- title bar (layout_titlebar: tbRoot, tbBack, tbTitle, tbRight) ----

    public void showTitle(@StringRes int id) {
        // Resolves the resource and delegates, so both overloads do nothing harmful on a layout
        // without tbTitle.
        showTitle(getString(id));
    }

    public void showTitle(String title) {
        TextView view = findViewById(R.id.tbTitle);
        if (view != null) {
            view.setText(title == null ? "" : title);
        }
    }

    public void showBackButton() {
        showBackButton(0, v -> finish());
    }

    /** Shows the back icon (0 keeps the default one) with the given click listener. */
    public void showBackButton(@DrawableRes int icon, View.OnClickListener listener) {
        showTitleIcon(R.id.tbBack, icon, listener);
    }

    public void showRightIcon(@DrawableRes int icon, View.OnClickListener listener) {
        showTitleIcon(R.id.tbRight, icon, listener);
    }

    private void showTitleIcon(@IdRes int id, @DrawableRes int icon, View.OnClickListener listener) {
        ImageView view = findViewById(id);
        if (view == null) {
            return;
        }
        // Zero keeps whatever image the layout gives the view.
        if (icon != 0) {
            view.setImageResource(icon);
        }
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(listener);
    }

    // ---- loading dialog, toasts, dialogs ----

    public void showLoadingDialog() {
        showLoadingDialog(getString(R.string.http_loading), false);
    }

    public void showLoadingDialog(String message, boolean cancelable) {
        // A dialog cannot be shown on the window of a finishing or destroyed activity, so the call
        // is ignored then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (mLoadingDialog == null) {
            // 20dp converted by hand; at density 2.0 this is 40px on every side.
            int padding = (int) (20 * getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(this);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(this));
            mLoadingText = new TextView(this);
            mLoadingText.setPadding(padding, 0, 0, 0);
            layout.addView(mLoadingText);
            mLoadingDialog = new Dialog(this);
            mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoadingDialog.setContentView(layout);
        }
        mLoadingText.setText(message);
        // Message and cancelable are applied on every call, so a second call while the dialog is
        // showing updates its text without showing it twice.
        mLoadingDialog.setCancelable(cancelable);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /** Hides the loading dialog; harmless when none is showing. */
    public void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void showToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(@StringRes int id) {
        showToast(getString(id));
    }

    /** A short transient tip. */
    public void showTipDialog(@DrawableRes int icon, String message) {
        showToast(message);
    }

    /** A confirm dialog; an empty cancelText leaves a single button. */
    public void showDialog(String title, String content, String cancelText, String confirmText,
                           CommonDialog.OnLoadingClick listener) {
        // XpopupHelper takes the confirm text before the cancel text, the reverse of this method's
        // parameter order.
        XpopupHelper.showCommentDialog(this, title, content, confirmText, cancelText, listener);
    }

    // ---- status layout (id statusLayout) ----

    public void showStatusLoading() {
        StatusLayout layout = findViewById(R.id.statusLayout);
        if (layout != null) {
            layout.showLoading();
        }
    }

    public void showStatusComplete() {
        StatusLayout layout = findViewById(R.id.statusLayout);
        if (layout != null) {
            layout.showComplete();
        }
    }

    // ---- keyboard ----

    public void hideKeyboard(View view) {
        KeyboardUtils.hideSoftInput(view);
    }

    public void showKeyboard(View view) {
        KeyboardUtils.showSoftInput(view);
    }

    public boolean isSoftInputShow(Activity activity) {
        return KeyboardUtils.isSoftInputVisible(activity);
    }

    // ---- clicks ----

    public void setOnClickListener(@IdRes int... ids) {
        // Ids missing from the layout are skipped; every view found shares this activity's
        // onClick.
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    public void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Empty by default; subclasses that register clicks override it and switch on the view id.
     */
    @Override
    public void onClick(View view) {
    }

    // ---- OnHttpListener ----

    @Override
    public void onStart(Call call) {
        // Overlapping requests share the one dialog, so the first onEnd hides it even while others
        // still run.
        showLoadingDialog();
    }

    @Override
    public void onSucceed(Object result) {
    }

    @Override
    public void onFail(Exception e) {
        // Shows the exception's message as a short toast; nothing is retried.
        showToast(e.getMessage());
    }

    @Override
    public void onEnd(Call call) {
        hideLoadingDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Calls the base class first, which also delivers results to fragments, then passes the
        // request code and results to PermissionCheckUtil.
        PermissionCheckUtil.onRequestPermissionsResult(requestCode, grantResults);
    }
}
