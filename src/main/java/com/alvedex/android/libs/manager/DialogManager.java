package com.alvedex.android.libs.manager;

import aar.android.chinac.com.commlibs.R;

import android.content.Context;
import android.text.TextUtils;

import com.alvedex.android.libs.widget.dialog.CustomerProgressDialog;

/**
 * Keeps the one progress dialog the app shows at a time.
 */
public class DialogManager {

    private static CustomerProgressDialog sProgressDialog;

    /** Closes the dialog shown before, then shows a new one with the message (default: loading). */
    public static void showProgressDialog(Context context, String message) {
        dismissDialog();
        if (TextUtils.isEmpty(message)) {
            message = context.getString(R.string.lib_loading);
        }
        sProgressDialog = new CustomerProgressDialog(context, R.style.LibProgressDialog);
        sProgressDialog.setTitleText(message);
        sProgressDialog.setCancelable(false);
        sProgressDialog.setCanceledOnTouchOutside(false);
        sProgressDialog.show();
    }

    /** Safe to call when nothing is shown. */
    public static void dismissDialog() {
        if (sProgressDialog != null) {
            try {
                sProgressDialog.hideProgress();
            } catch (RuntimeException e) {
                // the window of a finished activity is already gone
            }
            sProgressDialog = null;
        }
    }
}
