// Stand-in for XPopup's AttachPopupView (com.lxj.xpopup, 2.0.x API), which no registry serves: a popup
// placed just under the builder's atView (centred when there is none).
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

public class AttachPopupView extends BasePopupView {

    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected void initWindow(WindowManager.LayoutParams lp) {
        if (popupInfo.atView == null) {
            super.initWindow(lp);
            return;
        }
        int[] location = new int[2];
        popupInfo.atView.getLocationOnScreen(location);
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        lp.x = location[0];
        lp.y = location[1] + popupInfo.atView.getHeight();
    }
}
