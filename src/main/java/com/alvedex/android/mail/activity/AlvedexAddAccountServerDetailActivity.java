/*
 * Lets the user edit the incoming and outgoing server settings of an account passed in the
 * launching Intent, then logs in with them. initServerData reads the mode and account, and fills
 * imapList or popList with a pair of servers: receive at index 0 and send at index 1. The IMAP and
 * POP segment buttons swap which pair is shown, saving the form into the list being left. The
 * right title action checks the form and starts an IMAP or POP login through mCallback. On success
 * the account is stored, an AccountChangeEvent is posted and the account list is brought to the
 * front.
 */
package com.alvedex.android.mail.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.widget.dialog.AlertMsgDialog;
import com.alvedex.android.libs.widget.dialog.ErrorDialog;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.data.IDataRequestHandle;
import com.alvedex.android.mail.data.IMailHelper;
import com.alvedex.android.mail.data.ImapMailHelper;
import com.alvedex.android.mail.data.PopMailHelper;
import com.alvedex.android.mail.event.AccountChangeEvent;
import com.alvedex.android.mail.model.MailAccountType;
import com.alvedex.android.mail.model.MailAddress;
import com.alvedex.android.mail.model.ServerConfigImapPop;
import com.alvedex.android.mail.model.ServerConfigSmtp;
import com.alvedex.android.mail.model.ServerDetail;
import com.alvedex.android.mail.util.AccountUtil;
import com.alvedex.android.mail.util.EmailFormatUtil;
import com.alvedex.android.mail.util.Util;
import com.torrivia.android.basic.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AlvedexAddAccountServerDetailActivity extends AlvedexBaseActivity {
	
	Logger log = Logger.getLogger(AlvedexAddAccountServerDetailActivity.class);
	
	public static final String KEY_ACCOUNT = "account";
    public static final String KEY_MODE = "mode";
    /**
     * getIntExtra falls back to 0, so a launch without KEY_MODE is treated as MODE_FIRST_ADD.
     */
    public static final int MODE_FIRST_ADD = 0;
    public static final int MODE_IMAP = 1;
    public static final int MODE_POP = 2;
    
	private EditText et_account;
	private TextView receiverMailKind, senderMailKind;
	private EditText receiverServer,
			receiverUsername,
			receiverPassword,
			receiverPort;
	private Button receiverSSL;

	private EditText senderServer,
			senderUsername,
			senderPassword,
			senderPort;
	private Button senderSSL;

	private Button imap;
	private Button pop;

	/**
	 * The segment button currently marked selected; setSegmentSelect keeps exactly this one
	 * selected.
	 */
	private View mSelectedSegment = null;

	/**
	 * Each list holds the receive server at index 0 and the send server at index 1; initImapView,
	 * initPopView and login all rely on that order.
	 */
	private List<ServerDetail> imapList = null;
	private List<ServerDetail> popList = null;
	/**
	 * True while the IMAP form is shown; onClick uses it to tell whether a segment tap is really a
	 * switch.
	 */
	private boolean isImap = true;
	private boolean receiverIsSsl = true;
	private boolean senderIsSsl = true;
	
    private int mode;
    private AlvedexAccount mAccount;
    
    
    /**
     * Kept so onDestroy can cancel a login that is still running.
     */
    private IDataRequestHandle mRequestHandle;
	
    @Override
    public void initView() {
    	addActivity(this);
		setContentView(R.layout.alvedex_activity_add_account_mailtype);

		initWidget();

		receiverSSL.setOnClickListener(this);
		senderSSL.setOnClickListener(this);
		imap.setOnClickListener(this);
		pop.setOnClickListener(this);
		

		receiverMailKind.setText("收件服务器");
		senderMailKind.setText("发件服务器");

		// init data
		initServerData();

		// mAccount is only set inside initServerData, so these reads must stay after that call.
		et_account.setText(mAccount.username);
        receiverUsername.setText(mAccount.receiveServer.username);
        senderUsername.setText(mAccount.sendServer.username);
        
        // The IMAP and POP edit modes hide the other segment, so the protocol can't be changed; a
        // first add shows both and starts on the IMAP form.
        switch (mode) {
        case MODE_IMAP:
            pop.setVisibility(View.GONE);
            imap.setBackgroundResource(R.drawable.mail_bg_segment);
            setSegmentSelect(imap);
            initImapView();
            break;
        case MODE_POP:
            imap.setVisibility(View.GONE);
            pop.setBackgroundResource(R.drawable.mail_bg_segment);
            setSegmentSelect(pop);
            initPopView();
            break;
        case MODE_FIRST_ADD:
        default:
            setSegmentSelect(imap);
            initImapView();
            break;
        }
	}

	private void setSegmentSelect(View segment) {
		if (mSelectedSegment != null && !mSelectedSegment.equals(segment)) {
			mSelectedSegment.setSelected(false);
		}
		segment.setSelected(true);
		mSelectedSegment = segment;
	}

	<T> T findViewById2(int id) {
		return (T) findViewById(id);
	}

	private void initWidget() {
		imap = findViewById2(R.id.mailtype_btn_imap);
		imap = findViewById2(R.id.mailtype_btn_imap);
		pop = findViewById2(R.id.mailtype_btn_pop);

		et_account = findViewById2(R.id.accountdetail_et_account);
		
		receiverMailKind = findViewById2(R.id.receiver_tv_serverkind);

		receiverServer = findViewById2(R.id.receiver_et_server);
		receiverUsername = findViewById2(R.id.receiver_et_username);
		receiverPassword = findViewById2(R.id.receiver_et_password);
		receiverPort = findViewById2(R.id.receiver_et_port);
		receiverSSL = findViewById2(R.id.receiver_btn_ssl);

		senderMailKind = findViewById2(R.id.sender_tv_serverkind);

		senderServer = findViewById2(R.id.sender_et_server);
		senderUsername = findViewById2(R.id.sender_et_username);
		senderPassword = findViewById2(R.id.sender_et_password);
		senderPort = findViewById2(R.id.sender_et_port);
		senderSSL = findViewById2(R.id.sender_btn_ssl);
	}

	/**
	 * Reads the mode and the serialized account from the Intent and seeds the list that matches
	 * the account's current protocol with its receive and send servers.
	 */
	private void initServerData() {
		Intent intent = getIntent();
        mode = intent.getIntExtra(KEY_MODE, 0);
        mAccount = (AlvedexAccount) intent.getSerializableExtra(KEY_ACCOUNT);
		imapList = new ArrayList<ServerDetail>();
		popList = new ArrayList<ServerDetail>();

		receiverIsSsl = mAccount.receiveServer.isSsl;
		senderIsSsl = mAccount.sendServer.isSsl;

		if (mAccount.protocolType == MailAccountType.PROTOCOL_TYPE_IMAP) {
            isImap = true;
			imapList.add(mAccount.receiveServer);
			imapList.add(mAccount.sendServer);
		} else {
		    isImap = false;
		    popList.add(mAccount.receiveServer);
            popList.add(mAccount.sendServer);
		}
		
		// For a first add, the POP list also gets a default POP receive config built from the
		// account's credentials, paired with the account's own send server, so the POP form has
		// data to show.
		if (mode == MODE_FIRST_ADD) {
            ServerDetail popServerDetail = ServerConfigImapPop.getDefaultServerConfig(
                    false, mAccount.username, mAccount.password, true);
            popList.add(popServerDetail);
            popList.add(mAccount.sendServer);
        } else {
            // When editing an existing account the address is locked; login still reads it from
            // this field.
            et_account.setEnabled(false);
        }

	}
	
	/**
	 * Copies index 0 into the receiver fields and index 1 into the sender fields, and resets the
	 * SSL flags and toggle images to match the stored values.
	 */
	private void initImapView() {
		receiverServer.setText(imapList.get(0).server);
		receiverUsername.setText(imapList.get(0).username);
		receiverPassword.setText(imapList.get(0).password);
		// String concatenation turns the int port into text, for example 993 becomes "993".
		receiverPort.setText("" + imapList.get(0).port);
		receiverIsSsl = imapList.get(0).isSsl;
		if (receiverIsSsl) {
			receiverSSL.setBackgroundResource(R.drawable.ml_icon_flide);
		} else {
			receiverSSL.setBackgroundResource(R.drawable.ml_icon_flidegray);
		}

		senderServer.setText(imapList.get(1).server);
		senderUsername.setText(imapList.get(1).username);
		senderPassword.setText(imapList.get(1).password);
		senderPort.setText("" + imapList.get(1).port);
		senderIsSsl = imapList.get(1).isSsl;
		if (senderIsSsl) {
			senderSSL.setBackgroundResource(R.drawable.ml_icon_flide);
		} else {
			senderSSL.setBackgroundResource(R.drawable.ml_icon_flidegray);
		}
	}

	private void initPopView() {
		receiverServer.setText(popList.get(0).server);
		receiverUsername.setText(popList.get(0).username);
		receiverPassword.setText(popList.get(0).password);
		receiverPort.setText("" + popList.get(0).port);
		receiverIsSsl = popList.get(0).isSsl;
		if (receiverIsSsl) {
			receiverSSL.setBackgroundResource(R.drawable.ml_icon_flide);
		} else {
			receiverSSL.setBackgroundResource(R.drawable.ml_icon_flidegray);
		}

		senderServer.setText(popList.get(1).server);
		senderUsername.setText(popList.get(1).username);
		senderPassword.setText(popList.get(1).password);
		senderPort.setText("" + popList.get(1).port);
		senderIsSsl = popList.get(1).isSsl;
		if (senderIsSsl) {
			senderSSL.setBackgroundResource(R.drawable.ml_icon_flide);
		} else {
			senderSSL.setBackgroundResource(R.drawable.ml_icon_flidegray);
		}
	}
	
	/**
	 * Reads both forms back into a new receive and send pair, and as a side effect sets mailType
	 * from the typed address for loginImap and loginPop to use. Returns null after showing a
	 * dialog when a port is empty or a server check fails. A port that can't be parsed is stored
	 * as 0.
	 */
	private List<ServerDetail> getViewData() {
		mailType = AccountUtil.getMailTypeByEmail(et_account.getText().toString());
		List<ServerDetail> tempList = new ArrayList<ServerDetail>();
		ServerDetail serverDetail = new ServerDetail();
		serverDetail.isSsl = receiverIsSsl;
		serverDetail.password = receiverPassword.getText().toString();
		serverDetail.username = receiverUsername.getText().toString();
		if (TextUtils.isEmpty(receiverPort.getText().toString())) {
			showErrorDialog(getResources().getString(
					R.string.mail_login_receiveport_error));
			return null;
		} else {
			try {
				serverDetail.port = Integer.parseInt(receiverPort.getText()
						.toString());
			} catch (NumberFormatException e) {
				serverDetail.port = 0;
			}
		}
		serverDetail.server = receiverServer.getText().toString();
		tempList.add(serverDetail);

		ServerDetail sendSerDetail = new ServerDetail();
		sendSerDetail.isSsl = senderIsSsl;
		sendSerDetail.password = senderPassword.getText().toString();
		sendSerDetail.username = senderUsername.getText().toString();

		if (TextUtils.isEmpty(senderPort.getText().toString())) {
			showErrorDialog(getResources().getString(
					R.string.mail_login_sendport_error));
			return null;
		} else {
			try {
				sendSerDetail.port = Integer.parseInt(senderPort.getText()
						.toString());
			} catch (NumberFormatException e) {
				sendSerDetail.port = 0;
			}
		}

		sendSerDetail.server = senderServer.getText().toString();

		tempList.add(sendSerDetail);

		// The && means the send server is checked only if the receive server passes, so at most
		// one error dialog appears per attempt.
		if (checkReciveServr(serverDetail) && checkSendServer(sendSerDetail)) {
			return tempList;
		} else {
			return null;
		}
	}

	@Override
	public void setTitleBarAction() {
		setTitleName("其他邮箱");
		addTextRightAction(getResources().getString(R.string.mail_finish_done));
		addTextLeftAction(getResources().getString(R.string.mail_cancel_btn));
	}
	
	@Override
	protected void onDestroy() {
		removeActivity(this);
		if (mRequestHandle != null) {
            mRequestHandle.cancel();
        }
		super.onDestroy();
	}
	
	@Override
	public void doRightAction() {
		super.doRightAction();
		// login returns null when a check fails, so the stored handle is null in that case and
		// onDestroy skips cancel.
		mRequestHandle = login(et_account.getText().toString());
	}

    @Override
	public void doLeftAction() {
		super.doLeftAction();
		finish();
	}

	/**
	 * Switching segments saves the current form into the list of the protocol being left, then
	 * shows the other list. If getViewData returns null (a dialog was shown), the old list is kept
	 * and the unsaved edits on screen are dropped.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();
		if (id == R.id.mailtype_btn_imap) {

			setSegmentSelect(imap);

			if (!isImap) {
				isImap = true;
				List<ServerDetail> viewData = getViewData();
				if (viewData != null) {
					popList.clear();
					popList = viewData;
				}
				initImapView();
			}

		} else if (id == R.id.mailtype_btn_pop) {

			setSegmentSelect(pop);

			if (isImap) {
				isImap = false;
				List<ServerDetail> viewData = getViewData();
				if (viewData != null) {
					imapList.clear();
					imapList = viewData;
				}
				initPopView();
			}

		} else if (id == R.id.receiver_btn_ssl) {

			receiverIsSsl = !receiverIsSsl;
			if (receiverIsSsl) {
				receiverSSL.setBackgroundResource(R.drawable.ml_icon_flide);
			} else {
				receiverSSL
						.setBackgroundResource(R.drawable.ml_icon_flidegray);
			}
			// Toggling SSL overwrites any typed port with the default for the current protocol and
			// SSL state.
			receiverPort.setText("" + ServerConfigImapPop.getDefaultPort(isImap, receiverIsSsl));

		} else if (id == R.id.sender_btn_ssl) {
			senderIsSsl = !senderIsSsl;
			if (senderIsSsl) {
				senderSSL.setBackgroundResource(R.drawable.ml_icon_flide);
			} else {
				senderSSL.setBackgroundResource(R.drawable.ml_icon_flidegray);
			}
			// The send side always uses the SMTP default port, whichever receive protocol is
			// shown.
			senderPort.setText("" + ServerConfigSmtp.getDefaultPort(senderIsSsl));
		}
	}
	
	/**
	 * Starts as Mail_OTHER and is replaced each time getViewData runs.
	 */
	int mailType = MailAccountType.Mail_OTHER;
	/**
	 * Receives the outcome of the login started in login; every UI change here assumes the
	 * activity is still shown.
	 */
	IMailHelper.ICallback<AlvedexAccount> mCallback = new IMailHelper.ICallback<AlvedexAccount>() {

        @Override
        public void onStart() {
            
        }

        @Override
        public void onFailed(int errCode, String errMsg) {
            log.d("login onFailed: %d , %s", errCode, errMsg);
            showErrorDialog(getResources().getString(
                    R.string.mail_login_error) );
        }

        @Override
        public void onSuccess(AlvedexAccount account) {
            // On success, the account is inserted and its status changed in the user database, the
            // DataManager is reset, and listeners are told an account was added before leaving
            // this screen.
            log.d("login onSuccess: " + account.username);
            titlename_tv.setVisibility(View.VISIBLE);
            loading_pt.setVisibility(View.GONE);
            MailApplication.userDB.insertAccountByType(account);
            MailApplication.userDB.doChangeAccountStatus(account.username);
            DataManager.getInstance(context).reset();
            EventBus.getDefault().post(new AccountChangeEvent(AccountChangeEvent.ACTION_ADD_ACCOUNT, account));
            
            startMainActivity();
        }

        @Override
        public void onFinish() {
            // Restores the title bar and closes the progress dialog opened in login.
            titlename_tv.setVisibility(View.VISIBLE);
            loading_pt.setVisibility(View.INVISIBLE);
            DialogManager.dismissDialog();
        }

        @Override
        public void onCancle() {
            
        }
	    
	};

	/**
	 * Validates the server fields first through getViewData, then the address (empty, then
	 * format). Only when all of these pass does it show progress and start the protocol-specific
	 * login. Returns null on any failed check.
	 */
	private IDataRequestHandle login(String userName) {
		
		IDataRequestHandle handle = null;
		log.d("login");
		List<ServerDetail> loginDataList = null;

		loginDataList = getViewData();
		if (loginDataList != null) {
			if (TextUtils.isEmpty(et_account.getText())) {
				showErrorDialog(getResources().getString(
						R.string.mail_login_account_error));
				return handle;
			} else if (!EmailFormatUtil.emailFormat(et_account.getText()
					.toString())) {
				ToastUtil.showToast(R.string.mail_invalid_email_format);
				return handle;
			}
			
			titlename_tv.setVisibility(View.INVISIBLE);
            loading_pt.setVisibility(View.VISIBLE);
            DialogManager.showProgressDialog(this, null);
            
            if(isImap){
                // The list order is receive then send, so index 1 goes in as the send server and
                // index 0 as the receive server.
                handle = loginImap(userName, loginDataList.get(1), loginDataList.get(0));
            }else{
                handle = loginPop(userName, loginDataList.get(1), loginDataList.get(0));
            }
		}
		return handle;
	}
	
	/**
	 * Builds a new AlvedexAccount from the form rather than editing mAccount; fullName is derived
	 * from the address and mailType comes from the last getViewData call.
	 */
	private IDataRequestHandle loginPop(String userName
            , ServerDetail sendServerDetail
            , ServerDetail recServerDetail) {
        log.d("loginPop");
        AlvedexAccount account = new AlvedexAccount();
        account.username = userName;
        account.fullName = MailAddress.parseMail(userName);
        account.protocolType = MailAccountType.PROTOCOL_TYPE_POP;
        account.mailType = mailType;
        account.userstatus = 1;
        account.sendServer = sendServerDetail;
        account.receiveServer = recServerDetail;
        
        return PopMailHelper.loginAccount(account, mCallback);
    }
    
    private IDataRequestHandle loginImap(String userName
            ,ServerDetail sendServerDetail
            ,ServerDetail recServerDetail) {
        log.d("loginImap");
        AlvedexAccount account = new AlvedexAccount();
        account.username = userName;
        account.fullName = MailAddress.parseMail(userName);
        account.protocolType = MailAccountType.PROTOCOL_TYPE_IMAP;
        account.mailType = mailType;
        account.userstatus = 1;
        account.sendServer = sendServerDetail;
        account.receiveServer = recServerDetail;
        
        return ImapMailHelper.loginAccount(account, mCallback);
    }

	/**
	 * Checks user, server, port range 0 to 65535, password and then network, in that order. The
	 * first failure shows its own message and returns false; true only when all five pass.
	 */
	private boolean checkReciveServr(ServerDetail serverDetail) {
		boolean result = false;
		String user = serverDetail.username;
		String password = serverDetail.password;
		String server = serverDetail.server;
		int port = serverDetail.port;
		boolean isSsl = serverDetail.isSsl;

		if (TextUtils.isEmpty(user)) {
			showErrorDialog(getResources().getString(
					R.string.mail_login_receiverusername_error));
		} else if (TextUtils.isEmpty(server)) {
			showErrorDialog(getResources().getString(
					R.string.mail_login_receiver_error));
		} else if (port < 0 || port > 65535) {
			showErrorDialog(getResources().getString(R.string.mail_login_error));
		} else if (TextUtils.isEmpty(password)) {
			showErrorDialog(getResources().getString(
					R.string.mail_login_receivepassword_error));
		} else if (Util.isNetworkNotAvaliable(this)) {
			showErrorDialog(getResources().getString(R.string.mail_bad_net));
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Same order of checks as checkReciveServr, but with the send-side messages.
	 */
	private boolean checkSendServer(ServerDetail serverDetail) {
		boolean result = false;
		String user = serverDetail.username;
		String password = serverDetail.password;
		String server = serverDetail.server;
		int port = serverDetail.port;
		boolean isSsl = serverDetail.isSsl;

		if (TextUtils.isEmpty(user)) {
			showErrorDialog(getResources().getString(
					R.string.mail_login_sendusername_error));
		} else if (TextUtils.isEmpty(server)) {
			showErrorDialog(getResources().getString(
					R.string.mail_login_sender_error));
		} else if (port < 0 || port > 65535) {
			showErrorDialog(getResources().getString(R.string.mail_login_error));
		} else if (TextUtils.isEmpty(password)) {
			showErrorDialog(getResources().getString(
					R.string.mail_login_sendpassword_error));
		} else if (Util.isNetworkNotAvaliable(this)) {
			showErrorDialog(getResources().getString(R.string.mail_bad_net));
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Stores the given server pair for the address in mAccount, changes that account's status,
	 * then opens the account list and closes this screen.
	 */
	private void saveLoginMessage(List<ServerDetail> loginDataList) {
		AccountUtil.getDomainByEmail(mAccount.username);
		MailApplication.userDB.insertAccountDetail(loginDataList, mAccount.username);
		MailApplication.userDB.doChangeAccountStatus(mAccount.username);
		startMainActivity();
		finish();
	}
	
	
	/**
	 * Brings the account list to the front and closes this screen, so Back does not return to the
	 * form.
	 */
	private void startMainActivity() {
		
		Intent intent = new Intent(context,AlvedexAccountListActivity.class);
		
		// close everything above the account list if it is already in the task
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(intent);
		
		finish();
	}
	

	AlertMsgDialog mErrDialog;

	/**
	 * A single ErrorDialog is created lazily and reused, with its message replaced on each call.
	 * Nothing is shown once the activity is destroyed, which covers login callbacks that arrive
	 * after the screen has closed.
	 */
	public void showErrorDialog(String msg) {

		if (!isDestroyed()) {
			if (mErrDialog == null) {
				mErrDialog = new ErrorDialog();
			}
			mErrDialog.setMsg(msg);
			mErrDialog.show(getFragmentManager(), null);
		}
	}
}
