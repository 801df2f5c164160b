package com.zalmero.app.dialog;

import android.content.Context;

import com.lxj.xpopup.core.CenterPopupView;
import com.zalmero.app.R;

/**
 * One-time notice that files can be sent and shared in the chat.
 */
public class ChatFileSharePopup extends CenterPopupView {

    public ChatFileSharePopup(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_chat_file_share;
    }

    @Override
    protected void onCreate() {
        findViewById(R.id.tvFileShareOk).setOnClickListener(v -> dismiss());
    }
}
