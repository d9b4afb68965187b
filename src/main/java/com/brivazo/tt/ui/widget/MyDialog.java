/*
 * Holds one waiting dialog at a time in a static field; showing a new one first dismisses the old
 * one.
 */
package com.brivazo.tt.ui.widget;

import android.content.Context;
import android.text.TextUtils;

import com.brivazo.tt.R;

/**
 * 全局唯一的等待对话框
 */
public class MyDialog {
    private static CustomerProgressDialog progressDialog;

    /** Replaces a dialog still showing; a null or empty message shows the bar alone. */
    public static void showProgressDialog(Context context, String message) {
        dismissDialog();
        progressDialog = new CustomerProgressDialog(context, R.style.imDialog);
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setTitleText(message);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void dismissDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.hideProgress();
            }
            // The reference is dropped whether or not the dialog was still showing, so the next
            // call starts fresh.
            progressDialog = null;
        }
    }
}
