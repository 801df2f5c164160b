package com.zalmero.app.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SPUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.zalmero.app.R;
import com.zalmero.app.http.api.CheckMissInfoApi;
import com.zalmero.app.ui.base.AppActivity;
import com.zalmero.app.util.DpUtils;

/**
 * Shortcuts for the app's popups.
 */
public class XpopupHelper {

    /** The tip bubble starts at the anchor and extends to the right. */
    public static final int TYPE_LEFT = 0;
    /** The tip bubble ends at the anchor and extends to the left. */
    public static final int TYPE_RIGHT = 1;

    /**
     * Shows a guide bubble under the anchor once per key (the key then holds "1" in the default
     * SPUtils store). offsetX is the distance from the bubble's near edge to the anchor's centre,
     * offsetY moves it down; dismissOnTouchOutside lets a tap outside close it (a tap on it always
     * does). The callback hears when it closes.
     */
    public static void showTipAuto(Context context, View anchor, String key, @ColorRes int bgColor, String text,
                                   int type, int offsetX, int offsetY, boolean dismissOnTouchOutside,
                                   XPopupCallback callback) {
        if ("1".equals(SPUtils.getInstance().getString(key))) {
            return;
        }
        SPUtils.getInstance().put(key, "1");
        BasePopupView tip = new AttachPopupView(context) {
            @Override
            protected int getImplLayoutId() {
                return R.layout.popup_tip;
            }

            @Override
            protected void onCreate() {
                TextView tv = findViewById(R.id.tvTip);
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(ContextCompat.getColor(getContext(), bgColor));
                bg.setCornerRadius(DpUtils.dp2px(getContext(), 6));
                tv.setBackground(bg);
                tv.setText(text);
                tv.setOnClickListener(v -> dismiss());
            }

            @Override
            protected void initWindow(WindowManager.LayoutParams lp) {
                super.initWindow(lp);
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                int centerX = location[0] + anchor.getWidth() / 2;
                lp.y += offsetY;
                lp.dimAmount = 0f;
                if (type == TYPE_RIGHT) {
                    lp.gravity = Gravity.TOP | Gravity.END;
                    lp.x = getResources().getDisplayMetrics().widthPixels - centerX - offsetX;
                } else {
                    lp.x = centerX - offsetX;
                }
            }
        };
        XPopup.Builder builder = new XPopup.Builder(context).atView(anchor).dismissOnTouchOutside(dismissOnTouchOutside);
        if (callback != null) {
            builder.setPopupCallback(callback);
        }
        builder.asCustom(tip);
        // Placed after the anchor has been laid out
        anchor.post(tip::show);
    }

    public static void showBottomList(Context context, String title, String[] items, OnSelectListener listener) {
        new XPopup.Builder(context).asBottomList(title, items, listener).show();
    }

    /** A confirm dialog: confirm calls onClick(true), cancel onClick(false); an empty cancel text hides it. */
    public static void showCommentDialog(Context context, String title, String content, String confirmText,
                                         String cancelText, CommonDialog.OnLoadingClick listener) {
        new XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .asCustom(new CommonDialog(context, title, content, confirmText, cancelText, listener))
                .show();
    }

    public static void showPerfectDialog(AppActivity activity, String type, CheckMissInfoApi.DataBean data,
                                         PerfectDialog.OnLoadingClick listener) {
        new XPopup.Builder(activity)
                .dismissOnTouchOutside(false)
                .asCustom(new PerfectDialog(activity, type, data, listener))
                .show();
    }

    public static void showInputDialog(Context context, BasePopupView popup) {
        new XPopup.Builder(context)
                .autoOpenSoftInput(true)
                .moveUpToKeyboard(true)
                .asCustom(popup)
                .show();
    }
}
