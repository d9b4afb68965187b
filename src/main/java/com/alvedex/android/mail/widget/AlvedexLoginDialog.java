/*
 * Asks for a password to sign an existing account back in, with at most one cached dialog at a
 * time through getInstance. setAccount must be called before showing, because onCreate pre-fills
 * the username from the static mAccount. mailType picks the login path: Mail_HYY posts
 * j_username/j_password to the login URL, and any other type is checked over IMAP in loginTask. A
 * successful login on either path ends in saveUserMessage, which stores the credentials and
 * cookies, updates the account status, broadcasts a refresh and dismisses.
 */
package com.alvedex.android.mail.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.AlvedexAPI;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.MailHttpResponseHandler;
import com.alvedex.android.mail.model.BaseModel;
import com.alvedex.android.mail.model.MailAccountType;
import com.alvedex.android.mail.model.UserModel;
import com.alvedex.android.mail.plugin.http.AlvedexHttpClient;
import com.alvedex.android.mail.protocol.ImapWorker;
import com.alvedex.android.mail.util.CookieUtil;
import com.alvedex.android.mail.util.PreferenceUtil;
import com.loopj.android.http.RequestParams;
import com.torrivia.android.basic.util.JsonUtil;
import com.torrivia.android.basic.util.ToastUtil;

import org.apache.http.Header;

public class AlvedexLoginDialog extends Dialog implements View.OnClickListener {
	private EditText username_edit, password_edit;
	private Button login_btn, cancel_btn;
    private Context context;
    /**
     * Static, so the account set on one instance is still seen by a dialog that getInstance builds
     * later.
     */
    private static AlvedexAccount mAccount;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread.
     */
    private boolean isLogined = false;
    
    private static AlvedexLoginDialog sInstance;
    
    private AlvedexLoginDialog(Context mContext) {
        super(mContext, R.style.ML_Dialog);
        this.context = mContext;
    }
    
    /**
     * The instance is kept while callers pass the same context. A different context builds a new
     * dialog for it; dismiss() also clears sInstance.
     */
    public static synchronized AlvedexLoginDialog getInstance(Context mContext){
    	if(null == sInstance || sInstance.context != mContext){
    		sInstance = new AlvedexLoginDialog(mContext);
    	}
    	return sInstance;
    }
    
    public void setAccount(AlvedexAccount account){
    	mAccount = account;
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alvedex_dialog_login);
        setCancelable(true);
        setCanceledOnTouchOutside(false); 
        
        username_edit = (EditText) findViewById(R.id.username_edit);
        password_edit = (EditText) findViewById(R.id.password_edit);
        login_btn = (Button) findViewById(R.id.login_btn);
        cancel_btn = (Button) findViewById(R.id.cancel_btn);
        
        // Precondition: mAccount must be non-null here.
        username_edit.setText(mAccount.username);
        
        login_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.cancel_btn) {
			dismiss();
		} else if (viewId == R.id.login_btn) {
			doRequestLoginApi();
		}
	}
	
	private void doRequestLoginApi(){
        // Both fields must be non-empty, or a toast is shown and nothing is sent; whitespace-only
        // text counts as non-empty.
        if(TextUtils.isEmpty(username_edit.getText().toString())){
            ToastUtil.showToast("请输入用户名");
            return;
        }
        if(TextUtils.isEmpty(password_edit.getText().toString())){
            ToastUtil.showToast("请输入密码");
            return;
        }
        final String username = username_edit.getText().toString();
        final String password = password_edit.getText().toString();
        // This progress dialog is closed by DialogManager.dismissDialog, either in onPostExecute
        // or in the HTTP handler's onFinish.
        DialogManager.showProgressDialog(context, null);
        final int maiType = mAccount.mailType;
        if(maiType != MailAccountType.Mail_HYY) {
        	// The task takes only Strings, so the type travels as text in the order username,
        	// type, password, and doInBackground parses it back.
        	loginTask.execute(new String[]{username, maiType + "", password});
        } else {
            RequestParams params = new RequestParams();
            params.put("j_username", username);
            params.put("j_password", password);
	        AlvedexHttpClient.post(context, AlvedexAPI.buildUrl(username,AlvedexAPI.URL_USER_LOGIN), params, new MailHttpResponseHandler(){
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
	                super.onSuccess(statusCode, headers, responseBody);
	                // A body equal to the mail_result_404 string is shown as an error dialog
	                // instead of being parsed as JSON.
	                if(context.getResources().getString(R.string.mail_result_404).equals(responseBody)){
	                    BaseModel.showErrorDialog(context, context.getResources().getString(R.string.mail_result_error));
	                }else{
	                    UserModel userModel = JsonUtil.getInstance().fromJson(responseBody, UserModel.class);
	                    BaseModel.validateResponseStatus(context, userModel);
	                    if(UserModel.isSuccess(userModel)){
	                    	// Records the account with the Mail_HYY type and PROTOCOL_TYPE_HHY
	                    	// before the shared save step.
	                    	MailApplication.userDB.insertAccountByType(MailAccountType.Mail_HYY, MailAccountType.PROTOCOL_TYPE_HHY, username, password, "");
	                        saveUserMessage(username, password);
	                    }
	                }
	            }
	
	            @Override
	            public void onFinish() {
	                super.onFinish();
	                DialogManager.dismissDialog();
	            }
	        });
        }
	}
    
    /**
     * Its fields carry the credentials from doInBackground to onPostExecute.
     */
    private AsyncTask<String, Integer, String> loginTask = new AsyncTask<String, Integer, String>() {
		String username = null;
		String password = null;
		int mailType = 0;

		@Override
		protected String doInBackground(String... params) {
			username = params[0];
			mailType = Integer.parseInt(params[1]);
			password = params[2];
			isLogined = ImapWorker.loginImap(mailType, username, password);
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			DialogManager.dismissDialog();
			if(isLogined) {
				saveUserMessage(username, password);
			}else{
				// On failure this dialog is dismissed first, then the error dialog opens on the
				// same context.
				dismiss();
				BaseModel.showErrorDialog(AlvedexLoginDialog.this.context, AlvedexLoginDialog.this.context.getResources().getString(R.string.mail_login_error));
			}
		};

		@Override
		protected void onCancelled() {
		}
	};

	/**
	 * Saves the credentials and cookies, then updates the account status, broadcasts
	 * BROADCAST_REFRESH4LOGIN and dismisses.
	 */
	private void saveUserMessage(String username, String password) {
		PreferenceUtil.saveLocalPreference(context, PreferenceUtil.SAVE_ACCOUNT_KEY, username, password);
		CookieUtil.saveCookies(context);
		MailApplication.userDB.doChangeAccountStatus(username);
		context.sendBroadcast(new Intent("com.alvedex.android.mail.BROADCAST_REFRESH4LOGIN"));
		dismiss();
	}
	
    @Override
    public void dismiss() {
    	// Clearing sInstance makes the next getInstance call build a fresh dialog, even for the
    	// same context.
    	sInstance = null;
    	super.dismiss();
    }
}
