// Stand-in for XPopup's BottomPopupView (com.lxj.xpopup, 2.0.x API), which no registry serves: a popup at
// the bottom of the screen, full width.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

public class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected void initWindow(WindowManager.LayoutParams lp) {
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
