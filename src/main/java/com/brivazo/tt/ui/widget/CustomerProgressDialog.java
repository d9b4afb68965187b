/*
 * A progress dialog that inflates dialog_progress with its MGProgressbar set to hide the value
 * text. It calls showProgress on the bar each time the dialog is shown and closes through
 * hideProgress.
 */
package com.brivazo.tt.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alvedex.android.libs.widget.MGProgressbar;
import com.brivazo.tt.R;

public class CustomerProgressDialog extends CustomerDialog {

	private Context context;

	public CustomerProgressDialog(Context context, int Theme) {
		super(context, Theme);
		this.context = context;
		setupViews();
	}

	public CustomerProgressDialog(Context context) {
		super(context);
		this.context = context;
		setupViews();
	}

	private MGProgressbar mgProgressbar;

	@Override
	protected void setupViews() {
		super.setupViews();

		mDialogContentView = mInflater.inflate(R.layout.dialog_progress, null);
		mgProgressbar = (MGProgressbar) mDialogContentView
				.findViewById(R.id.dialog_progress);
		mgProgressbar.setShowText(false); // 不显示进度值
	}

	@Override
	public void setTitleText(String text) {
		super.setTitleText(text);
		TextView title = (TextView) mDialogContentView
				.findViewById(R.id.dialog_message);
		title.setVisibility(View.VISIBLE);
		title.setText(text);
	}

	public void show() {
		// super.show attaches the content view first, so the bar is already in the window when
		// showProgress runs.
		super.show();
		mgProgressbar.showProgress();
	}

	public void hideProgress() {
		dismiss();
	}
}
