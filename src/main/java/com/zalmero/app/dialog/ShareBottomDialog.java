/*
 * Reuses CommonBottomListPopup with TYPE_SELECT so a tap moves the highlight, with centred row
 * text and a default cancel label when none is given; no row is marked until setSelectPosition is
 * called.
 */
package com.zalmero.app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.lxj.xpopup.interfaces.OnSelectListener;
import com.zalmero.app.R;
import com.zalmero.app.bean.MenuItemBean;

import java.util.List;

/**
 * The share-language list: the current language is marked; cancelText falls back to "cancel".
 */
public class ShareBottomDialog extends CommonBottomListPopup {

    public ShareBottomDialog(Context context, String title, String cancelText, List<MenuItemBean> items,
                             OnSelectListener listener) {
        super(context, TYPE_SELECT, title,
                TextUtils.isEmpty(cancelText) ? context.getString(R.string.common_cancel) : cancelText, items, listener);
        setGravity(Gravity.CENTER);
    }
}
