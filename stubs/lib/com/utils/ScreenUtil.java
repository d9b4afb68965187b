// Stand-in for the com.utils helper library: dp to pixel conversion for the screen.
package com.utils;

import android.content.Context;

/** Converts density-independent pixels with the screen density of the given context. */
public class ScreenUtil {
    private static ScreenUtil instance;
    private final float density;

    private ScreenUtil(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static synchronized ScreenUtil instance(Context context) {
        if (instance == null) {
            instance = new ScreenUtil(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public int dip2px(int dip) {
        return (int) (dip * density + 0.5f);
    }
}
