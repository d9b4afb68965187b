package com.alvedex.android.mail.util;

import android.util.Log;

/**
 * Static debug/error log under the tag "mail".
 */
public class LOG {
    private static final String TAG = "mail";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
