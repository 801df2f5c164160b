/*
 * A clickable span that, on tap, starts StartWebActivity with the span's text as title and a URL
 * made from AppConfig's web base plus page(). Subclasses change the target only by overriding
 * page(). updateDrawState draws the link in the btn_bg_blue colour without underline.
 */
package com.zalmero.app.widget.view.span;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalmero.app.R;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.ui.activity.StartWebActivity;

/**
 * Link text that opens the user agreement page (web page "agreement/user", titled with the link text).
 */
public class UserAgreementAbleSpan extends ClickableSpan {

    private final String text;
    private final Context context;

    public UserAgreementAbleSpan(String text, Context context, TextView textView) {
        this.text = text;
        this.context = context;
        // No grey press highlight behind the link
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, StartWebActivity.class);
        intent.putExtra("title", text);
        // getWebUrl() and page() are joined as they are, with no separator added here.
        intent.putExtra("url", AppConfig.getWebUrl() + page());
        context.startActivity(intent);
    }

    protected String page() {
        return "agreement/user";
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ContextCompat.getColor(context, R.color.btn_bg_blue));
        ds.setUnderlineText(false);
    }
}
