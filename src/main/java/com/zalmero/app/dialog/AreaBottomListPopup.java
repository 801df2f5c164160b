package com.zalmero.app.dialog;

import android.content.Context;

import com.lxj.xpopup.interfaces.OnSelectListener;
import com.zalmero.app.bean.MenuItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The area-code list: stays open on selection (the caller dismisses it) and can swap its list.
 */
public class AreaBottomListPopup extends CommonBottomListPopup {

    public AreaBottomListPopup(Context context, int type, String title, String cancelText,
                               List<MenuItemBean> items, OnSelectListener listener) {
        super(context, type, title, cancelText, items, listener);
        dismissOnSelect = false;
    }

    public void update(List<MenuItemBean> items) {
        adapter.setNewInstance(items == null ? new ArrayList<>() : items);
    }
}
