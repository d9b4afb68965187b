/*
 * A confirmation dialog that inflates dialog_confirm_message in setupViews and shows either a
 * cancel/OK pair or a single confirm button, depending on dialogType. Each constructor assigns
 * dialogType before calling setupViews, since setupViews reads it to choose the buttons. Callers
 * register OnButtonClickListener for the pair or OnConfirmClickListener for the single button, set
 * the title, then call show(), which attaches the inflated view. Each button click calls its
 * listener and then dismisses the dialog.
 */
package com.brivazo.tt.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brivazo.tt.R;

public class CustomerConfirmDialog extends CustomerDialog implements View.OnClickListener {

    /**
     * dialog的一些字段
     */
    private int dialogType;

    public static final int CONFIRM_DIALOG = 1;

    public static final int Alert_DIALOG = 2;

    private OnButtonClickListener mOnButtonClickListener;

    private OnConfirmClickListener mOnConfirmClickListener;


	private Context context;

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		this.mOnButtonClickListener = listener;
	}

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.mOnConfirmClickListener = listener;
    }


	public CustomerConfirmDialog(Context context, int Theme, int dialogType) {
		super(context, Theme);
		this.context = context;
        this.dialogType = dialogType;
		setupViews();
	}

	public CustomerConfirmDialog(Context context, int dialogType) {
		super(context);
		this.context = context;
        this.dialogType = dialogType;
		setupViews();
	}
 
	private TextView title;

	@Override
	protected void setupViews() {
		super.setupViews();

		mDialogContentView = mInflater
				.inflate(R.layout.dialog_confirm_message, null);
        View confirm_layout =  mDialogContentView.findViewById(R.id.confirm_layout);
		TextView cancelButton = (TextView) mDialogContentView
				.findViewById(R.id.imNegativeButton);
		cancelButton.setOnClickListener(this);

		TextView okButton = (TextView) mDialogContentView
				.findViewById(R.id.imPositiveButton);
		okButton.setOnClickListener(this);

        TextView alertButton = (TextView) mDialogContentView
                .findViewById(R.id.imConfirmButton);
        alertButton.setOnClickListener(this);


        // CONFIRM_DIALOG shows the cancel/OK layout. Any other value, including Alert_DIALOG,
        // shows only imConfirmButton.
        if(dialogType==CONFIRM_DIALOG){
            confirm_layout.setVisibility(View.VISIBLE);
            alertButton.setVisibility(View.GONE);
        }else{
            confirm_layout.setVisibility(View.GONE);
            alertButton.setVisibility(View.VISIBLE);
        }


	}

	@Override
	public void setTitleText(String text) {
		super.setTitleText(text);
		TextView title = (TextView) mDialogContentView
				.findViewById(R.id.dialog_title);
		title.setVisibility(View.VISIBLE);
		title.setText(text);
	}

	

	@Override
	public void onClick(View v) {
		// The listener for the clicked button must be set first, since it is called without a null
		// check. The dialog is dismissed only after the listener returns.
		switch (v.getId()) {
		case R.id.imNegativeButton:
			mOnButtonClickListener.onCancelButtonClick();
			CustomerConfirmDialog.this.dismiss();
			break;

		case R.id.imPositiveButton:
			mOnButtonClickListener.onOKButtonClick();
			dismiss();
			break;

        case R.id.imConfirmButton:
            mOnConfirmClickListener.onConfirmButtonClick();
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

    public interface OnConfirmClickListener {
        void onConfirmButtonClick();
    }
}
