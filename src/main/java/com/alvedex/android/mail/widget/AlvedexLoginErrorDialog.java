/*
 * Tells the user that an account's login failed and offers to open AlvedexAddAccountActivity for
 * that account. buildDialog returns the dialog cached for a Context or creates and caches one.
 * setAccount and setMsg must run before showing, because onCreate builds the text from them.
 * Result code "3", matched case-insensitively, fills the mail_err_expired_login format with the
 * account; any other code shows the account followed by the message.
 */
package com.alvedex.android.mail.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.activity.AlvedexAddAccountActivity;
import com.alvedex.android.mail.plugin.version.PromptDialog;

import java.util.HashMap;

public class AlvedexLoginErrorDialog extends PromptDialog {
	/**
	 * At most one dialog per Context. Each entry keeps its Context referenced until dismiss()
	 * or detaching the dialog's window removes it.
	 */
	private static HashMap<Context, AlvedexLoginErrorDialog> mDialogHash = new HashMap<Context, AlvedexLoginErrorDialog>();
	private Context mContext;
	private String mAccount;
	private String mResultCode;
	private String mResutlMsg;
	private int mMailType;
	private int mProtocolType;
	
	public synchronized static AlvedexLoginErrorDialog buildDialog(Context context) {
		AlvedexLoginErrorDialog dlg = mDialogHash.get(context);
		if (dlg == null) {
			dlg = new AlvedexLoginErrorDialog(context);
			mDialogHash.put(context, dlg);
		}
		return dlg;
	}
	
	public AlvedexLoginErrorDialog(Context context) {
		super(context);
		this.mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mail_dlg_prompt);
		setLeftText(R.string.mail_cancel_btn);
		setRightText(R.string.mail_setting);
		String promptContent;
		// mResultCode must be set through setMsg first, since this call is made on it directly.
		if (mResultCode.equalsIgnoreCase("3")) {
			String expiredLoginFormat = mContext.getResources().getString(R.string.mail_err_expired_login);
			promptContent = String.format(expiredLoginFormat, mAccount);
		} else {
			promptContent = mAccount + mResutlMsg;
		}
		setContent(promptContent);
	}
	
	public void setAccount(String account, int mailType, int protocolType){
		mAccount = account;
		mMailType = mailType;
		mProtocolType = protocolType;
	}
	
	public void setMsg(String resultCode, String resultMsg){
		mResultCode = resultCode;
		mResutlMsg = resultMsg;
	}

	@Override
	protected void onLeftClick(View view) {
		super.onLeftClick(view);
	}

	@Override
	protected void onRightClick(View view) {
		// 跳转到添加邮箱页面
		startLoginActivity();
		super.onRightClick(view);
	}
	
	private void startLoginActivity() {
		Intent intent = new Intent(mContext, AlvedexAddAccountActivity.class);
		// Passes request_type 2 with the stored account, mail type and protocol type.
		intent.putExtra("request_type", 2);
		intent.putExtra("account", mAccount);
		intent.putExtra("mailType", mMailType);
		intent.putExtra("protocolType", mProtocolType);
		mContext.startActivity(intent);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Removes the entry after dismissing, so the next buildDialog for this Context creates a
		// new dialog.
		mDialogHash.remove(mContext);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		synchronized (AlvedexLoginErrorDialog.class) {
			// The identity check keeps an older dialog that is detaching from removing a newer
			// dialog cached for the same Context.
			if (mDialogHash.get(mContext) == this) {
				mDialogHash.remove(mContext);
			}
		}
	}
}
