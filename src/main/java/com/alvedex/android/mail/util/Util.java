package com.alvedex.android.mail.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class Util {

    public static final String NETWORK_WIFI = "wifi";
    public static final String NETWORK_MOBILE = "mobile";

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkNotAvaliable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info == null || !info.isConnected();
    }

    /**
     * NETWORK_WIFI, NETWORK_MOBILE, or null when there is no connection.
     */
    public static String getNetType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return null;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }
}
