/*
 * Shows a loading message that back can cancel but an outside touch cannot, and closes itself
 * after TIME_LOADING (60 seconds). show() starts a one-second-tick CountDownTimer, whose onFinish
 * calls dismiss(), and dismiss() cancels the timer.
 */
package com.alvedex.android.mail.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.alvedex.android.mail.R;

public class AlvedexLoadingDialog extends Dialog{
	public Context context;
	private TextView mTextView;
	static final int TIME_LOADING = 60 * 1000;
	/**
	 * The second constructor overrides this string resource.
	 */
	private int dialogContent = R.string.mail_loading;

	public AlvedexLoadingDialog(Context mContext) {
		super(mContext, R.style.ML_Dialog);
		this.context = mContext;
	}
	
	public AlvedexLoadingDialog(Context mContext, int dialogContent) {
		super(mContext, R.style.ML_Dialog);
		this.context = mContext;
		this.dialogContent = dialogContent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alvedex_dialog_loading);
		mTextView = (TextView) findViewById(R.id.msg);
		mTextView.setText(dialogContent);
		setCancelable(true);
		setCanceledOnTouchOutside(false); 
	}

	@Override
	public void dismiss() {
		// Exceptions from the dialog call are swallowed so that the timer is still cancelled here,
		// or started in show().
		try{
			super.dismiss();
		}catch(Exception mE){
		}
		timer.cancel();
	}

	// Closes the dialog automatically once the loading time runs out
	CountDownTimer timer = new CountDownTimer(TIME_LOADING, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			dismiss();
		}
	};

	@Override
	public void show() {
		try{
			super.show();
		}catch(Exception mE){
		}
		timer.start();
	}
}
