/*
 * Shows the module's dialogs: one shared, non-cancelable progress dialog, and an alert for failed
 * HTTP requests. The progress dialog lives in a single static field, so showProgressDialog,
 * isProgressDialogShown and dismissDialog all act on whichever dialog was shown last. Showing a
 * new one first hides the old one. showHttpErrDialog builds a fresh AlertMsgDialog on each call
 * and reports the user's choice through the given listener.
 */
package com.alvedex.android.workflow.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alvedex.android.libs.http.ResultCodeConstant;
import com.alvedex.android.libs.widget.dialog.AlertMsgDialog;
import com.alvedex.android.libs.widget.dialog.CustomerProgressDialog;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.interfaces.INoticeDialogListener;

/**
 * 办公dialog管理器.<br/>
 */

public class OADialogManager {

    /**
     * Null when no progress dialog has been shown or after dismissDialog; at most one dialog is
     * referenced at a time.
     */
    private static CustomerProgressDialog sProgressDialog = null;

    /**
     * 开启一个progressDialog
     */
    public static final void showProgressDialog(Context context, String title) {

        //每次创建之前都记得dismiss上一个dialog
        dismissDialog();

        // A null or empty title falls back to the loading string, so callers may pass null.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.loading);
        }

        sProgressDialog = new CustomerProgressDialog(context,
                R.style.MyDialogStyle);
        sProgressDialog.setTitleText(title);
        // Back presses and outside touches cannot close it, so it stays until dismissDialog is
        // called.
        sProgressDialog.setCancelable(false);
        sProgressDialog.setCanceledOnTouchOutside(false);
        sProgressDialog.show();
    }

    /**
     * False both when no dialog was ever shown and after dismissDialog, because that call nulls
     * the field.
     */
    public static boolean isProgressDialogShown() {
        if (sProgressDialog == null) {
            return false;
        } else {
            return sProgressDialog.isShowing();
        }
    }

    /**
     * 关闭一个dialog
     */
    public static final void dismissDialog() {
        // Does nothing when no dialog is held, so it can be called repeatedly; clearing the field
        // makes isProgressDialogShown report false afterward.
        if (sProgressDialog != null) {
            sProgressDialog.hideProgress();
            sProgressDialog = null;
        }
    }

    /**
     * 显示网络异常提示框
     *
     * @param activity
     */
    public static void showHttpErrDialog(final Activity activity, int errCode, String errMsg, final INoticeDialogListener callback) {

        // errCode NETERROR means the request itself failed, and the dialog offers refresh and back.
        // Any other code shows errMsg with only a back action.
        if (errCode == ResultCodeConstant.NETERROR) {//网络请求问题
            // callback must be non-null, because both buttons call it before dismissing the
            // dialog.
            final AlertMsgDialog alertMsgDialog = AlertMsgDialog.newInstance("");
            alertMsgDialog.setMsg(activity.getString(R.string.toast_network_exception_refresh));
            alertMsgDialog.setNegativeText(activity.getString(R.string.dlg_back));
            alertMsgDialog.setPositiveText(activity.getString(R.string.dlg_refresh));
            alertMsgDialog.setNoticeDialogListener(new AlertMsgDialog.NoticeDialogListener() {
                @Override
                public void onDialogPositiveClick(DialogInterface dialog) {
                    callback.onNetErrRefreshClick();
                    alertMsgDialog.dismiss();
                }

                @Override
                public void onDialogNegativeClick(DialogInterface dialog) {
                    callback.onNetErrBackClick();
                    alertMsgDialog.dismiss();
                }
            });
            // Shown through the activity's framework FragmentManager with no tag; each call adds a
            // new dialog instance.
            alertMsgDialog.show(activity.getFragmentManager(), null);
        } else {//非网络问题, 输出报文结果
            // Only the positive button, labelled back, reports to the listener; the negative click
            // does nothing.
            final AlertMsgDialog alertMsgDialog = AlertMsgDialog.newInstance("");
            alertMsgDialog.setMsg(errMsg);
            alertMsgDialog.setNegativeText("");
            alertMsgDialog.setPositiveText(activity.getString(R.string.dlg_back));
            alertMsgDialog.setNoticeDialogListener(new AlertMsgDialog.NoticeDialogListener() {
                @Override
                public void onDialogPositiveClick(DialogInterface dialog) {
                    callback.onOtherErrBackClick();
                    alertMsgDialog.dismiss();
                }

                @Override
                public void onDialogNegativeClick(DialogInterface dialog) {
                }
            });
            alertMsgDialog.show(activity.getFragmentManager(), null);
        }
    }

}
