/*
 * Shows a short toast with a custom layout that puts the message in its toast_tv view and centers
 * the toast horizontally.
 */
package com.alvedex.android.mail.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvedex.android.mail.R;

public class AlvedexCustomerToast {

    public static final int TOAST_MOVE_MAIL = 0;

    public static void showToast(Context context, int toastType, String msg) {
        // Only TOAST_MOVE_MAIL is handled; any other toastType shows nothing.
        switch (toastType) {
            case TOAST_MOVE_MAIL:
                final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null root because a toast view has no parent; the layout's root
                // becomes the toast's view.
                final View layout = inflater.inflate(R.layout.alvedex_custom_toast, null);
                TextView title = (TextView) layout.findViewById(R.id.toast_tv);
                title.setText(msg);
                Toast toast = new Toast(context);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
                break;
        }
    }
}
