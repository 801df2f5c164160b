// Stand-in for the Alibaba Cloud real-time voice call screen (the RTC service and a device for it can't be had here).
package com.zalmero.app.ui.rtc;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmero.app.R;
import com.zalmero.app.http.glide.GlideUtils;
import com.zalmero.app.ui.base.AppActivity;
import com.zalmero.app.util.DpUtils;

/**
 * The call screen: it shows the peer's avatar and name and whether this side called
 * ("isMyPublish" true) or is being called, and the hang-up button finishes it.
 * Extras: "channel", "avatar", "name", "isMyPublish", and "rtcAuthInfo" on the caller's side.
 */
public class AliRtcChatActivity extends AppActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_ali_rtc_chat;
    }

    @Override
    protected void initView() {
        findViewById(R.id.btnHangup).setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) return;
        GlideUtils.loadImgRound(this, extras.getString("avatar"), (ImageView) findViewById(R.id.ivAvatar), DpUtils.dp2px(this, 40));
        ((TextView) findViewById(R.id.tvName)).setText(extras.getString("name"));
        ((TextView) findViewById(R.id.tvState)).setText(extras.getBoolean("isMyPublish") ? R.string.scr_rtc_calling : R.string.scr_rtc_called);
    }
}
