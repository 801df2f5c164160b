/*
 * Forwards to DpUtils, so both give the same rounded pixel value.
 */
package com.zalmero.app.util;

import android.content.Context;

/**
 * Screen size helpers.
 */
public class ScreenUtils {

    public static int dp2px(Context context, float dp) {
        return DpUtils.dp2px(context, dp);
    }
}
