package com.zalmero.app.manager;

import android.os.SystemClock;

// Tells a second call within 1.5 s of the previous one (double back to exit)
public final class DoubleClickHelper {

    private static final long INTERVAL = 1500;
    private static long sLastTime = -INTERVAL;

    private DoubleClickHelper() {
    }

    public static boolean isOnDoubleClick() {
        long now = SystemClock.uptimeMillis();
        boolean twice = now - sLastTime < INTERVAL;
        sLastTime = twice ? -INTERVAL : now;
        return twice;
    }
}
