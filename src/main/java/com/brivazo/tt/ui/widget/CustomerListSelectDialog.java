/*
 * A two-row choice dialog: one row reports quitting the current account, the other quitting the
 * application. setupViews inflates dialog_list_select and routes both rows to onClick, which calls
 * the matching OnButtonClickListener method and then dismisses the dialog.
 */
package com.brivazo.tt.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brivazo.tt.R;

public class CustomerListSelectDialog extends CustomerDialog implements
		View.OnClickListener {

	private OnButtonClickListener mOnButtonClickListener;

	private Context context;

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		this.mOnButtonClickListener = listener;
	}

	public CustomerListSelectDialog(Context context, int Theme) {
		super(context, Theme);
		this.context = context;
		setupViews();
	}

	public CustomerListSelectDialog(Context context) {
		super(context);
		this.context = context;
		setupViews();
	}

	private TextView quitCurrentAccount;
	private TextView quitApplication;

	@Override
	protected void setupViews() {
		// super.setupViews is not called here, and since it is empty in CustomerDialog, nothing is
		// skipped.
		mDialogContentView = mInflater
				.inflate(R.layout.dialog_list_select, null);

		quitCurrentAccount = (TextView) mDialogContentView
				.findViewById(R.id.quit_current_account);
		quitCurrentAccount.setOnClickListener(this);

		quitApplication = (TextView) mDialogContentView
				.findViewById(R.id.quit_application);
		quitApplication.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The listener must be set before a row is tapped, because it is called without a null
		// check. The dialog closes after the callback.
		switch (v.getId()) {
		case R.id.quit_current_account:
			mOnButtonClickListener.onQuitAccountButtonClick();
			CustomerListSelectDialog.this.dismiss();
			break;

		case R.id.quit_application:
			mOnButtonClickListener.onQuitAppButtonClick();
			dismiss();
			break;

		default:
			break;
		}

	}

	public interface OnButtonClickListener {
		/**
		 * 执行退出当前账号监听接口
		 */
		void onQuitAccountButtonClick();

		/**
		 * 执行退出当前应用监听接口
		 */
		void onQuitAppButtonClick();
	}
}
