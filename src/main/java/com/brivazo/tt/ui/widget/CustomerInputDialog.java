/*
 * A text-input dialog: setupViews inflates dialog_input_content and keeps the edit field and both
 * buttons in fields exposed by getters. Callers set the title and button labels, register
 * OnButtonClickListener and read the entered text through getEditText. Cancel calls the listener
 * and closes the dialog. OK only calls the listener, so the dialog stays open until the listener
 * dismisses it, for example after checking the input.
 */
package com.brivazo.tt.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivazo.tt.R;

/**
 * @Description 输入框对话框
 */
public class CustomerInputDialog extends CustomerDialog implements
		View.OnClickListener {

	private OnButtonClickListener mOnButtonClickListener;


	private Context context;

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		this.mOnButtonClickListener = listener;
	}

	public CustomerInputDialog(Context context, int Theme) {
		super(context, Theme);
		this.context = context;
		setupViews();
	}

	public CustomerInputDialog(Context context) {
		super(context);
		this.context = context;
		setupViews();
	}

	private EditText editText;
    private TextView cancelButton;
    private TextView okButton;

	@Override
	protected void setupViews() {

		mDialogContentView = mInflater.inflate(R.layout.dialog_input_content,
				null);
		editText = (EditText) mDialogContentView
				.findViewById(R.id.dialog_edit_content);


        cancelButton = (TextView) mDialogContentView
				.findViewById(R.id.imNegativeButton);
        cancelButton.setOnClickListener(this);

        okButton = (TextView) mDialogContentView
				.findViewById(R.id.imPositiveButton);
        okButton.setOnClickListener(this);
	}

	/**
	 * This reads views inflated in the constructor, as do the button-label setters, so it can run
	 * before show(). The base call does nothing visible.
	 */
	public void setTitleText(String text) {
		super.setTitleText(text);
		TextView title = (TextView) mDialogContentView
				.findViewById(R.id.dialog_title);
		title.setVisibility(View.VISIBLE);
		title.setText(text);
	}

    public void setNegativeTitleText(String text) {
        super.setTitleText(text);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(text);
    }

    public void setPositiveTitleText(String text) {
        super.setTitleText(text);
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(text);
    }

	@Override
	public void onClick(View v) {
		// The listener must be set before either button is clicked, because it is called without a
		// null check.
		switch (v.getId()) {
		case R.id.imNegativeButton:
			mOnButtonClickListener.onCancelButtonClick();
			CustomerInputDialog.this.dismiss();
			break;

		case R.id.imPositiveButton:
			mOnButtonClickListener.onOKButtonClick();
			break;
			
		default:
			break;
		}

	}

	public TextView getCancelButton() {
		return cancelButton;
	}
	/**
	 * Replacing a button here only changes the field. The click listener stays on the view
	 * inflated in setupViews, and the label setters then write to the new view.
	 */
	public void setCancelButton(TextView cancelButton) {
		this.cancelButton = cancelButton;
	}
	public TextView getOkButton() {
		return okButton;
	}
	public void setOkButton(TextView okButton) {
		this.okButton = okButton;
	}
	public EditText getEditText() {
		return editText;
	}
	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	public interface OnButtonClickListener {
		void onOKButtonClick();
		void onCancelButtonClick();
	}
}
