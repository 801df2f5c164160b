package com.zalmero.app.ui.base;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Base fragment with an immersive status bar, applied whenever the fragment is shown (resumed, or
 * shown again through onHiddenChanged(false)).
 */
public abstract class TitleBarFragment<A extends AppActivity> extends AppFragment<A> {

    public boolean isStatusBarEnabled() {
        return false;
    }

    public ImmersionBar getStatusBarConfig() {
        return ImmersionBar.with(this).statusBarDarkFont(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyStatusBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            applyStatusBar();
        }
    }

    private void applyStatusBar() {
        if (isStatusBarEnabled()) {
            getStatusBarConfig().init();
        }
    }
}
