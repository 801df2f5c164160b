package com.zalmero.app.manager.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Hands each push custom message (a message as JSON) on to the app as its "normal message" broadcast,
 * with the JSON in "obj", as MainActivity, MessageFragment and ChatActivity expect.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent("normal message").setPackage(context.getPackageName())
                .putExtra("obj", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE)));
    }
}
