/*
 * Shows short toasts centred on screen through a custom layout whose text view holds the message;
 * each call builds and shows a new toast and returns it so the caller can cancel it.
 */
package com.alvedex.android.libs.util;

import aar.android.chinac.com.commlibs.R;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast工具类
 *
 */
public class ToastUtil {

    private static Context mContext;

    private ToastUtil() {
        // Throwing here stops even reflective instantiation, so the class is used only through its
        // static methods.
        throw new UnsupportedOperationException("cannot be instantiated");
    }


    public static Toast show(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View view = LayoutInflater.from(context).inflate(R.layout.lib_custom_toast, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_msg);
        tv.setText(msg);
        // makeText's own view is replaced by the inflated layout, which is why the message is also
        // set on tv.
        toast.setView(view);
        toast.show();
        return toast;
    }

    public static Toast show(Context context, @StringRes int msgResId) {
        Toast toast = Toast.makeText(context, msgResId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View view = LayoutInflater.from(context).inflate(R.layout.lib_custom_toast, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_msg);
        tv.setText(msgResId);
        toast.setView(view);
        toast.show();
        return toast;
    }
}
