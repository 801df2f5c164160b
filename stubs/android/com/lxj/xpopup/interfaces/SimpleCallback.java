// Stand-in for XPopup's SimpleCallback (com.lxj.xpopup, 2.0.x API), which no registry serves.
package com.lxj.xpopup.interfaces;

public class SimpleCallback implements XPopupCallback {

    @Override
    public void onCreated() {
    }

    @Override
    public void beforeShow() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
