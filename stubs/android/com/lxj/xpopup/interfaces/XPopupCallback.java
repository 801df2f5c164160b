// Stand-in for XPopup's XPopupCallback (com.lxj.xpopup, 2.0.x API: no popup parameter), which no registry serves.
package com.lxj.xpopup.interfaces;

public interface XPopupCallback {

    /** After the popup's onCreate(), on the first show. */
    void onCreated();

    void beforeShow();

    void onShow();

    void onDismiss();

    /** true = the back key is handled, the popup stays. */
    boolean onBackPressed();
}
