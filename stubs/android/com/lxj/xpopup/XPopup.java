// Stand-in for XPopup (com.lxj.xpopup, 2.0.x API), which no registry serves: the builder of popups.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.impl.BottomListPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.XPopupCallback;

/**
 * Holds Builder, which writes every setting into one PopupInfo and hands that same object to each
 * popup given to asCustom, so popups from one builder share any setting changed later.
 */
public final class XPopup {

    private XPopup() {
    }

    public static class Builder {

        private final Context mContext;
        private final PopupInfo mInfo = new PopupInfo();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder atView(View view) {
            mInfo.atView = view;
            return this;
        }

        public Builder maxHeight(int maxHeight) {
            mInfo.maxHeight = maxHeight;
            return this;
        }

        public Builder moveUpToKeyboard(Boolean moveUp) {
            mInfo.moveUpToKeyboard = moveUp;
            return this;
        }

        public Builder autoOpenSoftInput(Boolean open) {
            mInfo.autoOpenSoftInput = open;
            return this;
        }

        public Builder dismissOnTouchOutside(Boolean dismiss) {
            mInfo.dismissOnTouchOutside = dismiss;
            return this;
        }

        public Builder setPopupCallback(XPopupCallback callback) {
            mInfo.xPopupCallback = callback;
            return this;
        }

        /** Gives the popup this builder's settings; show() shows it. */
        public BasePopupView asCustom(BasePopupView popup) {
            popup.popupInfo = mInfo;
            return popup;
        }

        /** A plain list at the bottom: a tap calls onSelect, then dismisses. */
        public BasePopupView asBottomList(String title, String[] items, OnSelectListener listener) {
            return asCustom(new BottomListPopupView(mContext, title, items, listener));
        }
    }
}
