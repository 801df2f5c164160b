// Stand-in for XPopup's BasePopupView (com.lxj.xpopup, 2.0.x API), which no registry serves: the popup is
// the content of a real android.app.Dialog window (transparent, dimmed behind, placed by initWindow).
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lxj.xpopup.interfaces.XPopupCallback;

/**
 * Popup shown as the content of its own translucent Dialog, which is created on the first show()
 * after inflating getImplLayoutId() and running onCreate and onCreated, then reused. Every show()
 * resets the window to wrap content and dim behind, then applies PopupInfo and initWindow.
 * mShowing makes a repeated show() do nothing and lets the onDismiss hooks run once per showing.
 * onMeasure caps width and height at getMaxWidth and getMaxHeight when they are positive.
 */
public abstract class BasePopupView extends FrameLayout {

    public PopupInfo popupInfo = new PopupInfo();
    private Dialog mDialog;
    private boolean mShowing;

    public BasePopupView(Context context) {
        super(context);
    }

    /** The popup's own layout, inflated into the popup before onCreate(); 0 = none. */
    protected int getImplLayoutId() {
        return 0;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    /** 0 = no limit. */
    protected int getMaxHeight() {
        return popupInfo.maxHeight;
    }

    /** 0 = no limit. */
    protected int getMaxWidth() {
        return 0;
    }

    /** Sets the window's gravity, size and position; centred by default. */
    protected void initWindow(WindowManager.LayoutParams lp) {
        lp.gravity = Gravity.CENTER;
    }

    public BasePopupView show() {
        if (mShowing) {
            return this;
        }
        XPopupCallback callback = popupInfo.xPopupCallback;
        if (mDialog == null) {
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            }
            onCreate();
            if (callback != null) {
                callback.onCreated();
            }
            mDialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
            mDialog.setContentView(this);
            mDialog.setOnDismissListener(d -> dismissed());
            mDialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP
                    && popupInfo.xPopupCallback != null && popupInfo.xPopupCallback.onBackPressed());
        }
        mDialog.setCanceledOnTouchOutside(popupInfo.dismissOnTouchOutside);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.x = 0;
        lp.y = 0;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        initWindow(lp);
        window.setAttributes(lp);
        window.setSoftInputMode((popupInfo.autoOpenSoftInput ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE : 0)
                | (popupInfo.moveUpToKeyboard ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING));
        if (callback != null) {
            callback.beforeShow();
        }
        mShowing = true;
        mDialog.show();
        onShow();
        if (callback != null) {
            callback.onShow();
        }
        return this;
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        dismissed();
    }

    public boolean isShow() {
        return mShowing;
    }

    /** Runs once per showing, whether dismiss() was called or the dialog was cancelled. */
    private void dismissed() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        onDismiss();
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onDismiss();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(limit(widthMeasureSpec, getMaxWidth()), limit(heightMeasureSpec, getMaxHeight()));
    }

    private static int limit(int spec, int max) {
        int mode = MeasureSpec.getMode(spec);
        if (max <= 0 || (mode != MeasureSpec.UNSPECIFIED && MeasureSpec.getSize(spec) <= max)) {
            return spec;
        }
        return MeasureSpec.makeMeasureSpec(max, mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
    }
}
