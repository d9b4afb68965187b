/*
 * Wipes every WebView cookie, session and persistent, through the platform CookieManager, then
 * flushes the change through CookieSyncManager.
 */
package com.alvedex.android.libs.helper;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Clears the cookies the app's WebViews keep.
 */
public class CookieUtil {

    public static void clearCookie(Context context) {
        // Needed before the getInstance().sync() call below, which throws when no sync manager was
        // created first.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }
}
