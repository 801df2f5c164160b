package com.zalmero.app.util;

import timber.log.Timber;

/**
 * Verbose logs through Timber (printed only where a tree is planted).
 */
public class LogUtils {

    public static void v(String tag, String msg) {
        Timber.tag(tag).v(msg);
    }

    public static void v(String msg) {
        Timber.v(msg);
    }
}
