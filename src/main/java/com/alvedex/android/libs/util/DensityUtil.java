/*
 * Scales dp by the display density and sp by the font-scaled density, rounding to whole pixels.
 */
package com.alvedex.android.libs.util;

import android.content.Context;

/**
 * Converts dp and sp to pixels for the device's display.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest, e.g. 3dp at density 1.5 is 4.5 and becomes
        // 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
