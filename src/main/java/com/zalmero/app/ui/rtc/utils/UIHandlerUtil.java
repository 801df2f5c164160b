/*
 * A single shared instance holds a Handler on the main looper, so a runnable posted from any
 * thread runs on the UI thread after the delay.
 */
package com.zalmero.app.ui.rtc.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread.
 */
public class UIHandlerUtil {

    private static final UIHandlerUtil INSTANCE = new UIHandlerUtil();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static UIHandlerUtil getInstance() {
        return INSTANCE;
    }

    public void postRunnableDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
