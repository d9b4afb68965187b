/*
 * A two-button dialog with a title and a body text. setupViews inflates dialog_transfer_file,
 * greys the cancel label and sends both buttons to onClick. Callers set the title with
 * setTitleText and the body with setContent, both of which make their views visible, then show it.
 * Each button calls the matching listener method and then dismisses the dialog.
 */
package com.brivazo.tt.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.brivazo.tt.R;

public class CustomerTransferFileDialog extends CustomerDialog implements
		View.OnClickListener {

	private OnButtonClickListener mOnButtonClickListener;

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		this.mOnButtonClickListener = listener;
	}

	public CustomerTransferFileDialog(Context context, int Theme) {
		super(context, Theme);
		setupViews();
	}

	public CustomerTransferFileDialog(Context context) {
		super(context);
		setupViews();
	}

	@Override
	protected void setupViews() {
		super.setupViews();

		mDialogContentView = mInflater
				.inflate(R.layout.dialog_transfer_file, null);

		TextView cancelButton = (TextView) mDialogContentView
				.findViewById(R.id.imNegativeButton);
		// The cancel label is set to #999999 in code, overriding any color the layout gives it.
		cancelButton.setTextColor(Color.parseColor("#999999"));
		cancelButton.setOnClickListener(this);

		TextView okButton = (TextView) mDialogContentView
				.findViewById(R.id.imPositiveButton);
		okButton.setOnClickListener(this);
	}

	@Override
	public void setTitleText(String title) {
		super.setTitleText(title);

		TextView tv_title = (TextView) mDialogContentView
				.findViewById(R.id.dialog_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(title);
	}

	public void setContent(String content) {

		TextView tv_content = (TextView) mDialogContentView
				.findViewById(R.id.dialog_content);
		tv_content.setVisibility(View.VISIBLE);
		tv_content.setText(content);
	}

	@Override
	public void onClick(View v) {
		// OnButtonClickListener must be set before either button is tapped, because it is called
		// without a null check. The dialog closes after the listener returns.
		switch (v.getId()) {
		case R.id.imNegativeButton:
			mOnButtonClickListener.onCancelButtonClick();
			CustomerTransferFileDialog.this.dismiss();
			break;

		case R.id.imPositiveButton:
			mOnButtonClickListener.onOKButtonClick();
			dismiss();
			break;

		default:
			break;
		}

	}

	public interface OnButtonClickListener {
		void onOKButtonClick();
		void onCancelButtonClick();
	}
}
