package com.zalmero.app.util;

import android.content.Context;

/**
 * dp to px with the display density.
 */
public class DpUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }
}
