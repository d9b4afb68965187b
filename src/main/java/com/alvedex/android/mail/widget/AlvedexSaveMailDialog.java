/*
 * Offers three choices for a mail in the host activity, as a non-cancelable dialog fragment.
 * Cancel only closes it. Finish closes it and ends the host activity without saving. Confirm
 * closes it and asks the host to save the mail.
 */
package com.alvedex.android.mail.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.activity.AlvedexFeedbackActivity;
import com.alvedex.android.mail.activity.AlvedexWriteMailActivity;

public class AlvedexSaveMailDialog extends DialogFragment implements View.OnClickListener {

    private Activity context;
    private TextView cancel_tv;
    private TextView comfirm_tv;
    private TextView finish_tv;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        LayoutInflater inflater = LayoutInflater.from(context);
        final View rootView = inflater.inflate(R.layout.alvedex_dialog_savemail, null);
        initView(rootView);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(rootView);
        Dialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        // Making the fragment non-cancelable as well as the dialog keeps back presses from closing
        // it.
        setCancelable(false);

        return dlg;
    }

    private void initView(View rootView) {
        cancel_tv = (TextView) rootView.findViewById(R.id.cancel_tv);
        comfirm_tv = (TextView) rootView.findViewById(R.id.comfirm_tv);
        finish_tv = (TextView) rootView.findViewById(R.id.finish_tv);

        cancel_tv.setOnClickListener(this);
        comfirm_tv.setOnClickListener(this);
        finish_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.cancel_tv) {
            dismiss();
        } else if (viewId == R.id.finish_tv) {
            dismiss();
            // The host is finished after dismiss, using the activity captured in onCreateDialog.
            context.finish();
        } else if (viewId == R.id.comfirm_tv) {
            dismiss();
            // Saving happens only when the host is a write-mail or feedback activity, each called
            // with saveMail(true). Any other host just sees the dialog close.
            if (context instanceof AlvedexWriteMailActivity) {
                ((AlvedexWriteMailActivity) context).saveMail(true);
            } else if (context instanceof AlvedexFeedbackActivity) {
                ((AlvedexFeedbackActivity) context).saveMail(true);
            }
        }
    }
}
