/*
 * Shows the account cancellation screen from its layout with a title and back button; it loads no
 * data.
 */
package com.zalmero.app.ui.activity;

import com.zalmero.app.R;
import com.zalmero.app.ui.base.AppActivity;

/**
 * Account cancellation: the title and the cancellation notice.
 */
public class CancelInfoActivity extends AppActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_cancel_info;
    }

    @Override
    protected void initView() {
        showTitle(R.string.scr_cancel_title);
        showBackButton();
    }

    @Override
    protected void initData() {
    }
}
