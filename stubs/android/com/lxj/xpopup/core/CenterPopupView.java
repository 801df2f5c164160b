// Stand-in for XPopup's CenterPopupView (com.lxj.xpopup, 2.0.x API), which no registry serves: a popup in
// the middle of the screen, at most 86% of the screen wide.
package com.lxj.xpopup.core;

import android.content.Context;

public class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getMaxWidth() {
        return (int) (getResources().getDisplayMetrics().widthPixels * 0.86f);
    }
}
