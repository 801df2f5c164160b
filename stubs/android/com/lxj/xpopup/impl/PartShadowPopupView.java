// Stand-in for XPopup's PartShadowPopupView (com.lxj.xpopup, 2.0.x API), which no registry serves: a
// full-width drop-down panel under the builder's atView.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lxj.xpopup.core.AttachPopupView;

public class PartShadowPopupView extends AttachPopupView {

    public PartShadowPopupView(Context context) {
        super(context);
    }

    @Override
    protected void initWindow(WindowManager.LayoutParams lp) {
        super.initWindow(lp);
        lp.x = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
