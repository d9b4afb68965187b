/*
 * Converts dip to pixels by delegating to DensityUtil and reads the display height in pixels from
 * the context's resources.
 */
package com.alvedex.android.libs.util;

import android.content.Context;

/**
 * Screen size and dip conversion.
 */
public class ScreenUtil {

    public static int dip2px(float dpValue, Context context) {
        return DensityUtil.dp2px(context, dpValue);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
