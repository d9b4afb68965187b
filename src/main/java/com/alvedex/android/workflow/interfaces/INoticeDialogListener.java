/*
 * Callbacks for the refresh and back actions of error notice dialogs.
 */
package com.alvedex.android.workflow.interfaces;

public interface INoticeDialogListener {

    void onNetErrRefreshClick();

    void onNetErrBackClick();

    void onOtherErrBackClick();

}
