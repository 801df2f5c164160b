// Stand-in for XPopup's PopupInfo (com.lxj.xpopup, 2.0.x), which no registry serves: a popup's settings.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    public View atView;
    public int maxHeight;
    public Boolean moveUpToKeyboard = true;
    public Boolean autoOpenSoftInput = false;
    public Boolean dismissOnTouchOutside = true;
    public XPopupCallback xPopupCallback;
}
