/*
 * A horizontal progress dialog that is configured through the nested Builder. The Builder collects
 * a title, a maximum (100 unless changed) and an optional cancel listener, and build() applies
 * them to a new dialog. The title is set as the dialog's message text, not its window title.
 */
package com.alvedex.android.mail.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Horizontal progress dialog built through {@link Builder}; cancelling it (back key) calls the
 * builder's cancel listener.
 */
public class AlvedexProgressDialog extends ProgressDialog {

    /**
     * Uses the horizontal bar style. A touch outside never closes the dialog, so only the back
     * key, when allowed, or code can close it.
     */
    public AlvedexProgressDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setCanceledOnTouchOutside(false);
    }

    public static class Builder {
        private final Context mContext;
        private String mTitle;
        /**
         * Used unless setMax is called, so progress values run from 0 to 100 by default.
         */
        private int mMax = 100;
        private DialogInterface.OnCancelListener mOnCancelListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMax(int max) {
            mMax = max;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mOnCancelListener = listener;
            return this;
        }

        public AlvedexProgressDialog build() {
            AlvedexProgressDialog dialog = new AlvedexProgressDialog(mContext);
            dialog.setMessage(mTitle);
            dialog.setMax(mMax);
            // The back key cancels the dialog only when a listener exists. With no listener the
            // dialog stays until code dismisses it.
            dialog.setCancelable(mOnCancelListener != null);
            dialog.setOnCancelListener(mOnCancelListener);
            return dialog;
        }
    }
}
