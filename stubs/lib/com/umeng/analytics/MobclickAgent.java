// Stand-in for the Umeng analytics SDK (com.umeng.analytics): an outside statistics service, so nothing is reported.
package com.umeng.analytics;

import android.content.Context;

/** Page and session hooks of the analytics SDK; here they send nothing anywhere. */
public class MobclickAgent {

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
