/*
 * Screen for editing one mail account, which arrives as JSON in the "account" intent extra. It
 * shows the sender name and signature saved locally, falling back to the account's full name and a
 * default signature string. It opens the sender name and signature editors for a result and
 * applies the new values they return. Deleting asks for confirmation first, then removes the user
 * record and the account's mail, drops the account from DataManager, posts an AccountChangeEvent
 * and finishes. The activity joins a stack through addActivity in initView and leaves it in
 * onDestroy.
 */
package com.alvedex.android.mail.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvedex.android.libs.http.UserRecorder;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.widget.dialog.AlertMsgDialog;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.common.AlvedexLocalData;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.event.AccountChangeEvent;
import com.alvedex.android.mail.model.MailAccountType;
import com.torrivia.android.basic.util.JsonUtil;

import de.greenrobot.event.EventBus;

public class AlvedexEditAccountActivity extends AlvedexBaseActivity {

	@Override
	public void initView() {
		// The account is read from the same JSON format that onClick later sends to the editors;
		// later code checks userDetail for null before reading its fields.
		String  account = this.getIntent().getStringExtra("account");
		userDetail = JsonUtil.getInstance().fromJson(account, AlvedexAccount.class);
		
		// Paired with removeActivity in onDestroy.
		this.addActivity(this);
		setContentView(R.layout.alvedex_activity_editaccount);

		sendername_layout = (LinearLayout) findViewById(R.id.sendername_layout);
		sendername_tv = (TextView) findViewById(R.id.sendername_tv);

		signature_tv = (TextView) findViewById(R.id.signature_tv);

		serverSetting_ll = (LinearLayout) findViewById(R.id.ll_server_setting);
		serverSetting_tv = (TextView) findViewById(R.id.tv_server_setting);

		delete_btn = (Button) findViewById(R.id.delete_btn);
		// The delete button is hidden only for the account whose username matches the signed-in
		// user name; if no account was passed, it stays visible.
		if(userDetail != null && userDetail.username.equals(UserRecorder.getInstance().getUserName()) ){
			delete_btn.setVisibility(View.GONE);
		}else{
			delete_btn.setVisibility(View.VISIBLE);
		}
		
		// HHY-protocol accounts never show the server settings row, so the server settings screen
		// can't be opened for them.
		if(userDetail != null && userDetail.protocolType == MailAccountType.PROTOCOL_TYPE_HHY){
			serverSetting_ll.setVisibility(View.GONE);
		}

		sendername_layout.setOnClickListener(this);
		signature_tv.setOnClickListener(this);
		delete_btn.setOnClickListener(this);
		serverSetting_tv.setOnClickListener(this);

		if (userDetail != null) {
			
			// Locally saved values win; with none saved, the name falls back to the account's
			// fullName and the signature to the mail_signature string.
			String sendername = AlvedexLocalData.getSenderName(userDetail.username, context);
			if (!TextUtils.isEmpty(sendername)) {
				sendername_tv.setText(sendername);
			}else{
				sendername_tv.setText(userDetail.fullName);
			}

			String signature = AlvedexLocalData.getSignature(userDetail.username, context);
			if (!TextUtils.isEmpty(signature)) {
				signature_tv.setText(signature);
			}else{
				signature_tv.setText(R.string.mail_signature);
			}
		}
	}

	Logger log = Logger.getLogger(AlvedexEditAccountActivity.class);
	
	private AlertMsgDialog mAlertMsgDialog;
	private LinearLayout sendername_layout;
	private LinearLayout serverSetting_ll;
	private TextView serverSetting_tv;
	private TextView sendername_tv;
	private TextView signature_tv;
	private Button delete_btn;
	/**
	 * Both editors are opened with this same code, so onActivityResult tells their results apart
	 * by the extra keys, not by request code.
	 */
	private final int REQUEST_CODE = 1;
	/**
	 * onActivityResult only acts when the result code equals this value, 1.
	 */
	private final int RESULT_CODE = 1;
	private AlvedexAccount userDetail;

	@Override
	public void setTitleBarAction() {
		addImageLeftAction(R.drawable.ml_icon_left);
		// The title shows the account's username, or the generic edit-account label when no
		// account was passed.
		if(userDetail != null){
			setTitleName(userDetail.username);
		}else{
			setTitleName(getString(R.string.mail_edit_account));
		}
	}

	private boolean result = false;

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A single result may carry new_nick, new_signature or both, and each key updates only its
		// own view.
		switch (resultCode) {
		case RESULT_CODE:
			Bundle bundle = data.getExtras();
			if (bundle.containsKey("new_nick")) {
				String nickName = data.getStringExtra("new_nick");
				sendername_tv.setText(nickName);
			}
			if (bundle.containsKey("new_signature")) {
				String signature = data.getStringExtra("new_signature");
				signature_tv.setText(signature);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.sendername_layout:
			Intent intent1 = new Intent(this, AlvedexSenderNameActivity.class);
			// The account goes out as JSON, the form initView reads, so each editor gets the same
			// fields this screen parsed.
			intent1.putExtra("account", JsonUtil.getInstance().toJson(userDetail));
			startActivityForResult(intent1, REQUEST_CODE);
			break;
		case R.id.signature_tv:
			Intent intent2 = new Intent(this, AlvedexSignatureActivity.class);
			intent2.putExtra("account", JsonUtil.getInstance().toJson(userDetail));
			startActivityForResult(intent2, REQUEST_CODE);
			break;
		case R.id.delete_btn:
			showDeleteDialog();
			break;
		case R.id.tv_server_setting:
			if (userDetail == null) {
				break;
			}
			Intent intent = new Intent(this, AlvedexAddAccountServerDetailActivity.class);
			// protocolType 2 opens the detail screen with MODE_IMAP, and any other type opens it
			// with MODE_POP.
			intent.putExtra("mode", userDetail.protocolType == MailAccountType.PROTOCOL_TYPE_IMAP?AlvedexAddAccountServerDetailActivity.MODE_IMAP:AlvedexAddAccountServerDetailActivity.MODE_POP);
			// Unlike the editors, the server screen gets the account object itself, which putExtra
			// only accepts if AlvedexAccount is Serializable or Parcelable.
			intent.putExtra("account", userDetail);
			startActivity(intent);
			break;
		}
	}

	private void showDeleteDialog() {
		// The dialog and its listener are built once on first use and reused on later delete taps.
		if (mAlertMsgDialog == null) {
		mAlertMsgDialog = AlertMsgDialog.newInstance("");
		mAlertMsgDialog.setMsg(getString(R.string.mail_delete_msg));
			mAlertMsgDialog.setPositiveText(getString(R.string.mail_dlg_ok));
			mAlertMsgDialog
					.setNegativeText(getString(R.string.mail_dlg_cancel));
			mAlertMsgDialog
					.setNoticeDialogListener(new AlertMsgDialog.NoticeDialogListener() {
						@Override
						public void onDialogPositiveClick(DialogInterface dialog) {
							deleteAccount();
						}

						@Override
						public void onDialogNegativeClick(DialogInterface dialog) {
							mAlertMsgDialog.dismiss();
						}
					});
		}
		mAlertMsgDialog.show(getFragmentManager(), null);
	}
	
	/**
	 * Steps run in order: mail rows are removed, then the DataManager entry, then the event is
	 * posted, so subscribers see the account already gone before this screen finishes.
	 */
	private void deleteMailAndExit(){
		MailApplication.userDB.deleteHyyMail(userDetail.username);
		DataManager.getInstance(context).removeAccount(userDetail.username);
		EventBus.getDefault().post(new AccountChangeEvent(AccountChangeEvent.ACTION_REMOVE_ACCOUNT, userDetail));
		finish();
	}

	private void deleteAccount() {
		if (userDetail != null) {
			 // The stored user record is removed before deleteMailAndExit clears the mail and the
			 // DataManager entry.
			 this.result = MailApplication.userDB
					.deleteUserRecordByUserName(userDetail.username);
			  MailApplication.userDB.afterDelAccountNeedLogin();
			
			if(userDetail.protocolType != MailAccountType.PROTOCOL_TYPE_HHY){
				deleteMailAndExit();
			}else{
				deleteMailAndExit();
			}
		}
	}
	
	@Override
    protected void onDestroy() {
		// Leaves the stack before the parent's teardown runs, undoing the addActivity call in
		// initView.
		this.removeActivity(this);
		super.onDestroy();
	}

}
