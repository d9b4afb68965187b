/*
 * Answers connectivity questions from the active network reported by ConnectivityManager. Each
 * check goes through activeInfo, which returns null for a null context or a missing service, and
 * every check then answers false.
 */
package com.alvedex.android.libs.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks through ConnectivityManager.
 */
public class NetworkUtil {

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** Some network is connected. */
    public static boolean isNetWorkAvalible(Context context) {
        NetworkInfo info = activeInfo(context);
        // Stricter than isNetworkConnected, because the network must also report isAvailable.
        return info != null && info.isAvailable() && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /** The active connection is a mobile (cellular) one. */
    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        // With Wi-Fi as the active network this returns false even if the mobile radio is up,
        // since only the active network is inspected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
