/*
 * Shows a non-cancelable logout confirmation with a toggle for keeping mail reminders after exit.
 * The fragment inflates the layout, wires three tappable texts to onClick, and keeps the toggle
 * state in isRemain. On confirm it closes itself, turns off each account's reminder only when the
 * toggle is off, stores the choice through PushManager, and then exits the app.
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
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.server.PushManager;
import com.torrivia.android.basic.util.AppViewUtil;

import java.util.List;

public class AlvedexLogoutDialog extends DialogFragment implements View.OnClickListener {

    public Activity context;
    private TextView check_acceptmail_tv;
    private TextView cancel_tv;
    private TextView comfirm_tv;
    /**
     * Starts true, so confirming without touching the toggle keeps reminders on and skips the
     * per-account loop.
     */
    boolean isRemain = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        LayoutInflater inflater = LayoutInflater.from(context);
        final View rootView = inflater.inflate(R.layout.alvedex_dialog_logout, null);
        initView(rootView);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(rootView);
        Dialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        // Both the dialog and the fragment are marked non-cancelable, so back presses and outside
        // taps do not close it, leaving the cancel and confirm taps to do so.
        setCancelable(false);

        return dlg;
    }

    private void initView(View rootView) {

        check_acceptmail_tv = (TextView) rootView.findViewById(R.id.check_acceptmail_tv);
        cancel_tv = (TextView) rootView.findViewById(R.id.cancel_tv);
        comfirm_tv = (TextView) rootView.findViewById(R.id.comfirm_tv);

        check_acceptmail_tv.setOnClickListener(this);
        cancel_tv.setOnClickListener(this);
        comfirm_tv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.cancel_tv) {
            dismiss();
        } else if (viewId == R.id.comfirm_tv) {
            // The per-account reminder requests are sent before the stored preference is written
            // and before exit. Their callbacks are empty, so nothing waits for the outcome.
            dismiss();

            setUpPush();
            PushManager.setRemindWhenExit(context, isRemain);
            MailApplication.appManager.exit();
        } else if (viewId == R.id.check_acceptmail_tv) {
            // The tag holds the toggle state as a string. "true" flips to the gray icon and false,
            // while any other tag, including none, flips to the right icon and true.
            if ("true".equals(check_acceptmail_tv.getTag())) {
                AppViewUtil.setTextDrawable(R.drawable.ml_icon_gray, 0, 0, 0, check_acceptmail_tv);
                check_acceptmail_tv.setTag("false");
                isRemain = false;
            } else {

                AppViewUtil.setTextDrawable(R.drawable.ml_icon_right, 0, 0, 0, check_acceptmail_tv);
                check_acceptmail_tv.setTag("true");
                isRemain = true;

            }
        }
    }

    /**
     * Turns off the reminder for every account when mail should not be received after exit.
     */
    private void setUpPush() {
        // With isRemain true nothing runs, so the per-account loop only ever sends false.
        if (!isRemain) {
            List<AlvedexAccount> accountList = DataManager.getInstance(context).getAllAccount();
            for (AlvedexAccount account : accountList) {
                setUpPush(account);
            }
        }
    }

    private void setUpPush(AlvedexAccount account) {
        // Null entries in the account list are skipped.
        if (account != null) {
            PushManager.getInstance(context).setAccoutReminder(account, isRemain, new PushManager.CallBack() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailed() {
                }
            });

        }
    }
}
