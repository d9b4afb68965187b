/*
 * Shows messages as toasts through the app-wide context; resource ids are turned into text first,
 * then handed to the library ToastUtil.
 */
package com.torrivia.android.basic.util;

import android.widget.Toast;

import com.torrivia.android.basic.common.BaseApplication;

public class ToastUtil {

    protected static Toast toast = null;
    private static long oneTime = 0;
    private static long twoTime = 0;
    private static String oldMsg;

    public static void showToast(String msg) {
        com.alvedex.android.libs.util.ToastUtil.show(BaseApplication.globalContext, msg);
    }

    public static void showToast(int resId) {
    	// BaseApplication.globalContext must already be set here, since it resolves the id.
    	showToast(BaseApplication.globalContext.getString(resId));
    }
    
    public static void cancelToast() {
    	// Cancels only the Toast held in the toast field; does nothing while it is null.
    	if (toast != null) {
    		toast.cancel();
    	}
    }
}
