package com.zalmero.app.widget.view.span;

import android.content.Context;
import android.widget.TextView;

/**
 * Link text that opens the privacy policy page (web page "agreement/privacy", titled with the link text).
 */
public class UserPolicyAbleSpan extends UserAgreementAbleSpan {

    public UserPolicyAbleSpan(String text, Context context, TextView textView) {
        super(text, context, textView);
    }

    @Override
    protected String page() {
        return "agreement/privacy";
    }
}
