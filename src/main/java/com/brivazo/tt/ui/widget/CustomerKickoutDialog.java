/*
 * A forced-logout notice built on the confirm dialog and created only through showKickoutDialog,
 * since both constructors are private. Its title is the action_kickout string filled with the
 * current time from TimeUtil. Its two buttons read exit and relogin and report through
 * OnButtonClickListener.
 */
package com.brivazo.tt.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alvedex.android.libs.util.TimeUtil;
import com.brivazo.tt.R;

public class CustomerKickoutDialog extends CustomerConfirmDialog {
	/**
	 * Holds the dialog while its window is attached, so a new call dismisses it first and at most one stays open.
	 */
	static CustomerKickoutDialog confirmDialog;

	private CustomerKickoutDialog(Context context, int Theme) {
		super(context, Theme, CONFIRM_DIALOG);
	}

	private CustomerKickoutDialog(Context context) {
		super(context, CONFIRM_DIALOG);
	}

	public static void showKickoutDialog(Context context,
			OnButtonClickListener listener) {
		if (confirmDialog != null) {
			confirmDialog.dismiss();
		}
		confirmDialog = new CustomerKickoutDialog(context,
				R.style.imDialog);
		confirmDialog.setOnButtonClickListener(listener);

		// With outside taps and the back key disabled, the dialog closes only through exit or
		// relogin, each of which dismisses after calling the listener.
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.setCancelable(false);
		confirmDialog.show();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The static field is cleared only if it still points to this dialog, so a newer dialog
		// stays tracked when an older one detaches.
		if (confirmDialog == this) {
			confirmDialog = null;
		}
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		TextView title = (TextView) mDialogContentView
				.findViewById(R.id.dialog_title);
		title.setVisibility(View.VISIBLE);
		String time = TimeUtil.getTimeStr();
		String msg = getContext().getString(R.string.action_kickout,
				time);
		title.setText(msg);

		TextView cancel = (TextView) mDialogContentView
				.findViewById(R.id.imNegativeButton);
		cancel.setVisibility(View.VISIBLE);
		cancel.setText(R.string.action_exit);

		TextView confirm = (TextView) mDialogContentView
				.findViewById(R.id.imPositiveButton);
		confirm.setVisibility(View.VISIBLE);
		confirm.setText(R.string.action_relogin);
	}
}
