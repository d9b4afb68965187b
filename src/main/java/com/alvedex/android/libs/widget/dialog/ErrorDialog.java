/*
 * Shows an error message with a confirm button, and either button closes the dialog through the
 * listener set in the constructor; the cancel button stays hidden unless negative text is set.
 */
package com.alvedex.android.libs.widget.dialog;

import aar.android.chinac.com.commlibs.R;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 错误提示
 */
public class ErrorDialog extends AlertMsgDialog {
    public ErrorDialog() {
        setNoticeDialogListener(new NoticeDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogInterface dialog) {
                dismiss();
            }

            @Override
            public void onDialogNegativeClick(DialogInterface dialog) {
                dismiss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // super.onCreateDialog already ran initData before this confirm text existed, so initData
        // runs again to show the button.
        setPositiveText(getString(R.string.lib_base_dialog_title_confirm));
        initData();
        return dialog;
    }
}
