/*
 * Displays one mail and lets the user page through it, delete, move, mark, forward, decrypt, read
 * a burn mail, review and answer it. onCreate registers listeners, and the first onResume starts
 * readDetailTask, which finds the folder and the mail list in the local database. When either is
 * missing it asks the server and blocks a worker thread. readMail then loads the detail from the
 * database or the server, and initViewData renders the body, header, attachments, receipt bar,
 * event panel, bottom menu and a flag panel for "P", "B" or "V". mMailList and mPosition form the
 * shared cursor for paging and removal.
 */
package com.alvedex.android.mail.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.helper.CookieUtil;
import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.ShuoMClickableSpan;
import com.alvedex.android.libs.util.TextUtil;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.BaseBottomMenuView;
import com.alvedex.android.libs.widget.dialog.AlertMsgDialog;
import com.alvedex.android.libs.widget.dialog.AuthCodeDialog;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.adapter.AlvedexMailFileAdapter;
import com.alvedex.android.mail.common.AlvedexAPI;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.common.AlvedexTextItemData;
import com.alvedex.android.mail.common.AlvedexLocalData;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.common.MailErrorProcessor;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.AlvedexFolder;
import com.alvedex.android.mail.data.AlvedexMail;
import com.alvedex.android.mail.data.AlvedexMailDetail;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.data.IMailHelper;
import com.alvedex.android.mail.data.MailHelperCallback;
import com.alvedex.android.mail.data.SelectedMailMgr;
import com.alvedex.android.mail.event.MailListUpdateEvent;
import com.alvedex.android.mail.fileuploader.MailAttachFile;
import com.alvedex.android.mail.manager.IContactsManager;
import com.alvedex.android.mail.manager.MixContactManager;
import com.alvedex.android.mail.model.AttachmentModel;
import com.alvedex.android.mail.model.AuditModel;
import com.alvedex.android.mail.model.BaseModel;
import com.alvedex.android.mail.model.EventModel;
import com.alvedex.android.mail.model.LabelModel;
import com.alvedex.android.mail.model.MailAccountType;
import com.alvedex.android.mail.model.MailAddress;
import com.alvedex.android.mail.model.MailDetailModel;
import com.alvedex.android.mail.model.MailVerifyModel;
import com.alvedex.android.mail.protocol.FolderTypeEnum;
import com.alvedex.android.mail.util.HTMLUtil;
import com.alvedex.android.mail.util.LOG;
import com.alvedex.android.mail.util.Util;
import com.alvedex.android.mail.view.MailDetailHead;
import com.alvedex.android.mail.widget.AlvedexDownloadDialog;
import com.alvedex.android.mail.widget.ListviewPopupWindow;
import com.torrivia.android.basic.plugin.widget.common.NoScrollListView;
import com.torrivia.android.basic.util.JsonUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 邮件详情页
 */
@SuppressLint("RtlHardcoded")
public class AlvedexMailDetailActivity extends AlvedexBaseActivity implements
		AdapterView.OnItemClickListener {

	// common params key
	public static final String KEY_TABLE_NAME = "table_name";
	/**
	 * Extra keys for starting this screen. initView reads the extras with the same string literals
	 * rather than with these constants, so a value changed here must also change there.
	 * KEY_FOLDER_NAME's value is spelled "fodler_name" on both sides.
	 */
	public static final String KEY_NAV_ID = "nav_id";
	public static final String KEY_UUID = "uuid";
	public static final String KEY_USER_NAME = "user_name";
	public static final String KEY_FOLDER_NAME = "fodler_name";
	public static final String KEY_SENDER = "sender_addr";
	public static final String KEY_TIME = "send_time";
	public static final String KEY_FROM = "from";

	// intent params key
	public static final int FROM_MAIL_ASSISTANT = 1;

	// standard params
	Logger log = Logger.getLogger(AlvedexMailDetailActivity.class);

	/**
	 * Reply flags sent by replyCalendarMail and matched against the event's replayState in
	 * getReplyCalendarContent. "0", "1" and "2" map to the yes, no and wait texts.
	 */
	public static final String REPLY_MAIL_ACCECT = "0";
	public static final String REPLY_MAIL_REJECT = "1";
	public static final String REPLY_MAIL_WAIT = "2";

	public static final String REPLY_MAIL_ALREADY = "3";
	public static final String REPLY_MAIL_NOT_YET = "4";

	/**
	 * onActivityResult checks this request code under result code 10 before it reads the
	 * "save_path" extra.
	 */
	public static final int REQUEST_SAVE_ATTACH = 1;
	public static final int REQUEST_REPLY_FILE = 2;
	/**
	 * Starts as the extra's uuid and is overwritten by readMail for each mail shown, so
	 * onMailListUpdate relocates whatever mail is on screen now.
	 */
	private String uuid;
	private String senderAddress;
	private String navId;
	private String folderName = null;
	/**
	 * Replaced by the "readStatusList" extra when the intent carries one, and otherwise left as an
	 * empty list.
	 */
	private ArrayList<Integer> readStatusList = new ArrayList<Integer>();
	private TextView up_tv;
	private TextView down_tv;
	private TextView immmolation_read;
	private TextView drafts4edit_tv;

	private Context mContext;
	private String mUserName;
	private IContactsManager mContactsManager;
	private AlvedexAccount mAccount;
	private AlvedexFolder mFolder;
	private MailDetailHead mDetailHead;
	/**
	 * Read from the "from" extra. FROM_MAIL_ASSISTANT hides the paging arrows, and a successful
	 * delete then finishes the screen instead of stepping to a neighbouring mail.
	 */
	int mFrom;
	/**
	 * Either the folder's mails or, when senderAddress is set, only that sender's mails. The up
	 * and down arrows, removeMail and onMailListUpdate all index it through mPosition.
	 */
	private List<AlvedexMail> mMailList;

	/**
	 * Static so that other screens can read the shown detail through getMailDetail. initViewData
	 * sets it on each render, onBackAction restores it, and onDestroy nulls it, so it holds
	 * whatever the last live instance displayed.
	 */
	private static AlvedexMailDetail mailDetail;
	/**
	 * The attachment most recently tapped in onItemClick or set through setAttachmentModel.
	 * onActivityResult takes the saved file's name from it, so it must be set before a save result
	 * arrives.
	 */
	private static AttachmentModel attachmentModel;

	private AlvedexMailFileAdapter mailFileAdapter;

	private TextView tv_decrypt_mail_content;
	private RelativeLayout decrypt_layout;

	private RelativeLayout verify_layout;
	private TextView tv_verify_mail;
	private TextView tv_decrypt_mail;

	private RelativeLayout immmolation_layout;

	private TextView verify_mail_reply;
	private EditText verify_mail_edit;
	private TextView verify_mail_accept;
	private TextView verify_mail_reject;
	private TextView verify_mail_more;
	private TextView verify_mail_head;
	private TextView verify_mail_content;
	private TextView verify_mail_event_head;

	/**
	 * The list entry currently on screen. readMail sets it before loading, and delete, mark, move,
	 * label, decrypt and reply calls all act on this entry.
	 */
	private AlvedexMail mailBox;

	/**
	 * The folder name saved by savaTempMail when a reviewed mail's full content is opened.
	 * onBackAction puts it back into folderName and then clears it.
	 */
	private String tempFolderName = null;
	/**
	 * Makes onResume start the initial load only once. Later resumes keep the mail that is already
	 * displayed.
	 */
	private boolean isFirst = true;

	private LinearLayout event_layout;
	private TextView event_title;
	private TextView event_start_time;
	private TextView event_end_time;
	private TextView event_location;
	private TextView event_reply_yes;
	private TextView event_reply_no;
	private TextView event_reply_wait;

	private LinearLayout event_status_layout;
	private TextView event_status;
	private TextView immmolation_content;
	private TextView immmolation_alarm;
	private TextView immmolation_to;

	private EditText decrypt_mail_edit;
	private TextView decrypt_mail_sure;
	private TextView drafts4delete_tv;

	/**
	 * True while the full content of a mail under review is shown. initViewData and the
	 * explanatory texts then hide the event status, decrypt, burn-read and action hints.
	 */
	private boolean isVerifyPerson = false;
	private String mTableName;
	private TextView tv_warn;

	private WebView mailcontent_tv;
	private NoScrollListView mailfile_listview;

	private List<AttachmentModel> fileList;

	// bottom operate view
	private LinearLayout mailoperate_bottombar4drafts;

	/**
	 * 重新读取当前邮件的详情
	 */
	public RefreshMailListBroadCast refreshMailListBroadCast;

	private DataManager mDataManager;

	// notified once the folder list request finishes
	Object mSycFolder = new Object();

	/**
	 * Re-reads the current mailBox's detail when the label-refresh action arrives. Before any mail
	 * has loaded, mailBox is null and readMailDetail returns at once.
	 */
	public class RefreshMailListBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			if ("com.alvedex.android.mail.BROADCAST_REFRESHLABEL".equals(intent
					.getAction())) {
				log.d("onReceive:" + intent.getAction());

				readMailDetail(mailBox);
			}
		}
	}

	/**
	 * onCreate calls this once. Each call replaces the field and unregisterBroadCast removes only
	 * the latest receiver, so registration and unregistration must stay one to one.
	 */
	public void registerBroadCast() {
		refreshMailListBroadCast = new RefreshMailListBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alvedex.android.mail.BROADCAST_REFRESHLABEL");
		registerReceiver(refreshMailListBroadCast, filter);
	}

	public void unregisterBroadCast() {
		unregisterReceiver(refreshMailListBroadCast);
	}

	/**
	 * The EventBus registration and the broadcast receiver set up here are both undone in
	 * onDestroy, so any new registration belongs in both places.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDataManager = DataManager.getInstance(this);
		mContext = this;
		EventBus.getDefault().register(this);
		registerBroadCast();
	}

	/**
	 * Reads the start extras, binds every view and hides all flag panels until initViewData picks
	 * one. The "all_account" user gets a mixed account and a folder built here rather than read
	 * from the database. readDetailTask later sends that user to onMailListUpdate, which needs
	 * mFolder to be non-null.
	 */
	@Override
	public void initView() {
		addActivity(this);
		setContentView(R.layout.alvedex_activity_maildetail);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			mUserName = b.getString("user_name");
			navId = b.getString("nav_id");
			folderName = b.getString("fodler_name");
			uuid = b.getString("uuid");
			senderAddress = b.getString("sender_addr");
			mFrom = b.getInt("from");
			mTableName = b.getString(KEY_TABLE_NAME);
			log.d("sender:" + senderAddress);

			log.d("navId:" + navId);
			log.d("folder:" + folderName);
			log.d("mUserName:" + mUserName);
			log.d("uuid:" + uuid);

			if (b.containsKey("readStatusList")) {
				readStatusList = b.getIntegerArrayList("readStatusList");
			}

			if (mUserName.equals("all_account")) {
				mAccount = AlvedexAccount.getMixAccountInstance();

				mFolder = new AlvedexFolder();
				mFolder.username = "all_account";
				mFolder.type = "5";
				// Without a "folder_type" extra the mixed folder falls back to INBOX, and its
				// displayed name is derived from that type.
				int folderType = b.getInt("folder_type",
						FolderTypeEnum.INBOX.intValue());

				mFolder.folderType = folderType;
				mFolder.navName = FolderTypeEnum.convertFolderName(folderType,
						context);

			}

			mContactsManager = MixContactManager.getInstance(mContext);
		}
		mHeadView = findViewById(R.id.mail_detail_head_view);
		mDetailHead = new MailDetailHead();
		mDetailHead.setContentView(mHeadView);

		up_tv = (TextView) findViewById(R.id.up_tv);
		down_tv = (TextView) findViewById(R.id.down_tv);

		// INVISIBLE rather than GONE keeps the arrows' space in the layout while hiding them for
		// the assistant entry point.
		if (mFrom == FROM_MAIL_ASSISTANT) {
			up_tv.setVisibility(View.INVISIBLE);
			down_tv.setVisibility(View.INVISIBLE);
		} else {
			up_tv.setVisibility(View.VISIBLE);
			down_tv.setVisibility(View.VISIBLE);
		}

		mailfile_listview = (NoScrollListView) findViewById(R.id.mailfile_listview);
		mBottomMenuView = (BaseBottomMenuView) findViewById(R.id.bmv_mail_detail_bottom_menu_view);
		initBottomView();

		event_layout = (LinearLayout) findViewById(R.id.event_layout);
		event_title = (TextView) findViewById(R.id.event_title);
		event_start_time = (TextView) findViewById(R.id.event_start_time);
		event_end_time = (TextView) findViewById(R.id.event_end_time);
		event_location = (TextView) findViewById(R.id.event_location);
		event_reply_yes = (TextView) findViewById(R.id.event_reply_yes);
		event_reply_no = (TextView) findViewById(R.id.event_reply_no);
		event_reply_wait = (TextView) findViewById(R.id.event_reply_wait);
		event_status_layout = (LinearLayout) findViewById(R.id.event_status_layout);
		event_status = (TextView) findViewById(R.id.event_status);

		tv_warn = (TextView) findViewById(R.id.tv_warn_msg);

		decrypt_layout = (RelativeLayout) findViewById(R.id.decrypt_layout);
		tv_decrypt_mail = (TextView) findViewById(R.id.tv_decrypt_mail);
		decrypt_mail_edit = (EditText) findViewById(R.id.decrypt_mail_edit);
		decrypt_mail_sure = (TextView) findViewById(R.id.decrypt_mail_sure);

		tv_decrypt_mail_content = (TextView) findViewById(R.id.tv_decrypt_mail_content);

		immmolation_layout = (RelativeLayout) findViewById(R.id.immmolation_layout);
		immmolation_alarm = (TextView) findViewById(R.id.immmolation_alarm);
		immmolation_to = (TextView) findViewById(R.id.immmolation_to);
		immmolation_content = (TextView) findViewById(R.id.immmolation_content);
		immmolation_read = (TextView) findViewById(R.id.immmolation_read);

		verify_layout = (RelativeLayout) findViewById(R.id.verify_layout);
		tv_verify_mail = (TextView) findViewById(R.id.tv_verify_mail);

		verify_mail_edit = (EditText) findViewById(R.id.verify_mail_edit);
		verify_mail_reply = (TextView) findViewById(R.id.verify_mail_reply);
		verify_mail_accept = (TextView) findViewById(R.id.verify_mail_accept);
		verify_mail_reject = (TextView) findViewById(R.id.verify_mail_reject);
		verify_mail_more = (TextView) findViewById(R.id.verify_mail_more);
		verify_mail_head = (TextView) findViewById(R.id.verify_mail_head);
		verify_mail_content = (TextView) findViewById(R.id.verify_mail_content);
		verify_mail_event_head = (TextView) findViewById(R.id.verify_mail_event_head);

		event_reply_yes.setOnClickListener(this);
		event_reply_no.setOnClickListener(this);
		event_reply_wait.setOnClickListener(this);
		decrypt_mail_sure.setOnClickListener(this);

		immmolation_read.setOnClickListener(this);

		verify_mail_accept.setOnClickListener(this);
		verify_mail_reject.setOnClickListener(this);
		up_tv.setOnClickListener(this);
		down_tv.setOnClickListener(this);

		// mailcontent_tv is assigned only inside setupWebview, so readMail and showMailContent
		// depend on this call having run first.
		setupWebview();

		event_layout.setVisibility(View.GONE);
		decrypt_layout.setVisibility(View.GONE);
		verify_layout.setVisibility(View.GONE);
		immmolation_layout.setVisibility(View.GONE);

		// emptyView below uses mContentView and mFailedView, so these lookups must stay ahead of
		// it.
		mContentView = findViewById(R.id.view_content);
		mFailedView = findViewById(R.id.view_failed);
		mailBurnView = findViewById(R.id.view_mail_burn);
		View reload = findViewById(R.id.tv_reload);
		// Retries with the last mailBox. readMail quietly returns if mailBox or mFolder is still
		// null, for example when the first lookup found no folder.
		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				readMail(mailBox);
			}
		});
		emptyView();
		// The adapter starts on an empty list, and initViewData swaps the attachments in with
		// setDatas once a detail arrives.
		initFileListView();
		initReceiptView();
	}

	@Override
	public void doLeftAction() {
		onBackAction();
	}

	@Override
	public void onBackPressed() {
		onBackAction();
	}

	/**
	 * When tempMailDetail is set, the screen is showing a reviewed mail's full content. Back then
	 * restores the saved review detail and folder name and renders it again instead of leaving,
	 * and otherwise the screen finishes.
	 */
	private void onBackAction() {
		if (tempMailDetail != null) {
			// Clearing isVerifyPerson and tempMailDetail before initViewData brings the normal
			// controls back and makes the next back press finish the screen.
			mailDetail = AlvedexMailDetail.convert(tempMailDetail);
			isVerifyPerson = false;
			tempMailDetail = null;

			if (!TextUtils.isEmpty(tempFolderName)) {
				folderName = new String(tempFolderName);
			}

			setTitleBarAction();
			initViewData(mailDetail);
			tempFolderName = null;
		} else {
			finish();
		}
	}

	/**
	 * Enables the WebView app cache in MailApplication.WEBVIEW_CACHE_PATH with cache-first
	 * loading, creating the directory before the path is set. The network type is sampled only
	 * once here, so switching networks later does not change image blocking for this screen.
	 */
	private void setupWebview() {
		mailcontent_tv = (WebView) findViewById(R.id.mailcontent_tv);
		mailcontent_tv.setFitsSystemWindows(true);

		WebSettings settings = mailcontent_tv.getSettings();
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		String cacheDirPath = MailApplication.WEBVIEW_CACHE_PATH;
		FileUtil.createDir(cacheDirPath);
		settings.setAppCachePath(cacheDirPath);
		// WebView加载web资源
		int loadOption = AlvedexLocalData.getLoadImageStyle(context);
		String network = Util.getNetType(context);
		// WIFINET loads remote images only on Wi-Fi, NOTLOAD never loads them, and any other
		// value always loads them.
		if (loadOption == AlvedexLoadImageOptionActivity.WIFINET) {
			if (Util.NETWORK_WIFI.equals(network)) {
				settings.setBlockNetworkImage(false);
			} else {
				settings.setBlockNetworkImage(true);
			}
		} else if (loadOption == AlvedexLoadImageOptionActivity.NOTLOAD) {
			settings.setBlockNetworkImage(true);
		} else {
			settings.setBlockNetworkImage(false);
		}

	}

	/**
	 * Asks the server for the account's folder list. ReadDetailTask's worker thread waits on
	 * mSycFolder until onFinish wakes it. On failure MailErrorProcessor may ask for a login, and a
	 * successful login restarts the whole readDetailTask.
	 */
	void doRequestFolderList(final AlvedexAccount account) {
		mDataManager.getFolder(account.username, 0,
				new MailHelperCallback<List<AlvedexFolder>>() {
					List<AlvedexFolder> result;

					@Override
					public void onStart() {
						log.d("doRequestFolderList onStart");
						super.onStart();
					}

					@Override
					public void onFailed(int errCode, String errMsg) {
						log.d("doRequestFolderList onFailed " + errCode
								+ " errMsg:" + errMsg);
						super.onFailed(errCode, errMsg);
						MailErrorProcessor.processError(mContext, account,
								errCode, errMsg,
								new AuthCodeDialog.ILoginCallback() {

									@Override
									public void onLoginSuccess() {
										readDetailTask();
									}

									@Override
									public void onLoginFailed() {
									}
								});
					}

					@Override
					public void onSuccess(List<AlvedexFolder> result) {
						log.d("doRequestFolderList onSuccess result: "
								+ (result == null ? null : Integer
										.valueOf(result.size())));
						super.onSuccess(result);
						this.result = result;
					}

					// Notifies on mSycFolder after both success and failure. Without it the
					// waiting worker thread would sit out its full 60 second timeout before it
					// re-reads the database.
					@Override
					public void onFinish() {
						log.d("doRequestFolderList onFinish: ");
						synchronized (mSycFolder) {
							mSycFolder.notifyAll();
						}
					}

					@Override
					public void onCancle() {
						log.d("doRequestFolderList onCancle: ");
					}
				});
	}

	/**
	 * With no folder name the title shows the read-mail string. Otherwise the left action shows
	 * the localized folder name, or the fixed "返回" label when the folder name cannot be converted.
	 */
	@Override
	public void setTitleBarAction() {
		hideTitleName();
		if (TextUtils.isEmpty(folderName)) {
			setTitleName(R.string.mail_title_read_email);
		} else {
			String leftAction = FolderTypeEnum.convertFolderName(folderName,
					this);
			if (TextUtils.isEmpty(leftAction)) {
				leftAction = "返回";
			}
			addLeftAction(R.drawable.ml_icon_left, leftAction);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirst) {
			isFirst = false;
			readDetailTask();
		}
	}

	/**
	 * Resolves the account, folder and mail list off the UI thread, in two stages. If the folder
	 * is missing, it requests the folder list on the UI thread and waits up to 60 s on mSycFolder.
	 * If the mail is missing, publishProgress starts a server list sync and the thread waits up to
	 * 60 s on mSync. The result is the matching mail or a placeholder, which onPostExecute shows.
	 */
	class ReadDetailTask extends AsyncTask<String, Object, AlvedexMail> {

		/**
		 * Each task has its own lock, and only the callback created in this task's
		 * onProgressUpdate notifies it.
		 */
		private Object mSync = new Object();

		private String mUserName;
		private String mNavId;
		private String mUuid;
		private String mSenderAdd;

		public ReadDetailTask(String userName, String navId, String uuid,
				String sender) {
			mUserName = userName;
			mNavId = navId;
			mUuid = uuid;
			mSenderAdd = sender;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogManager.showProgressDialog(context, null);
		}

		/**
		 * A non-empty sender restricts the list to that sender's mails within the folder.
		 * Otherwise every mail in the folder with the given _id is returned.
		 */
		List<AlvedexMail> getDBMailList(String userName, long folderPid,
				String sender) {
			List<AlvedexMail> mailList = null;
			if (!TextUtils.isEmpty(sender)) {
				mailList = MailApplication.userDB.getMailListBySender(
						userName, folderPid, sender);
			} else {
				mailList = MailApplication.userDB.getAllHyyMails(userName,
						folderPid);
			}
			return mailList;

		}

		@Override
		protected AlvedexMail doInBackground(String... params) {
			// READ FROM SQLITE

			mAccount = mDataManager.getAccount(mUserName);

			mFolder = MailApplication.userDB.getFolderByNavId(mUserName,
					mNavId);
			if (mFolder == null) {
				log.e("mFolder == null" + mNavId);

				// The folder request is started on the UI thread while this thread blocks below,
				// and the callback's onFinish ends the wait.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						doRequestFolderList(mAccount);
					}
				});
				log.d("Wating folder list");

				synchronized (mSycFolder) {
					try {
						// The wait is at most 60,000 ms. If nothing notifies, the database is read
						// again anyway, and a folder that is still missing returns null, which
						// onPostExecute passes to readMail, where it is logged and ignored.
						mSycFolder.wait(1000 * 60);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				mFolder = MailApplication.userDB.getFolderByNavId(mUserName,
						mNavId);
				if (mFolder == null) {
					log.e("mFolder not found:: " + mNavId);
					return null;
				}
				if (mFolder != null) {
					folderName = mFolder.navName;
				}
			} else {
				folderName = mFolder.navName;
			}

			mMailList = getDBMailList(mUserName, mFolder._id, mSenderAdd);

			// mPosition is the mail's index in mMailList, or -1 when the database does not yet
			// hold a mail with this uuid.
			mPosition = findFromRam(mMailList, mUuid);
			if (mPosition == -1) {
				log.d("Not found in RAM");

				log.d("Not found in DB");
				// onProgressUpdate runs on the UI thread and starts the server list sync, whose
				// onFinish notifies mSync. After that, or after 60 s, the list is read from the
				// database again.
				publishProgress(mFolder);
				synchronized (mSync) {
					try {
						mSync.wait(60000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				mMailList = getDBMailList(mUserName, mFolder._id, mSenderAdd);
				log.d("mMailList  : "
						+ (mMailList == null ? "null" : ""
								+ mMailList.size()));
				mPosition = findFromRam(mMailList, mUuid);
			}

			AlvedexMail mail = null;
			// A mail still missing after the sync becomes a one-entry list with _id -1 and
			// mPosition 0. Paging then reports first and last mail, and the detail is fetched from
			// the uuid, user name and table name alone.
			if (mPosition == -1) {
				mail = new AlvedexMail();
				mail.folderName = mFolder.navName;
				mail.uuid = mUuid;
				mail.username = mUserName;
				mail.tableName = mTableName;

				mMailList = new ArrayList<AlvedexMail>();
				mMailList.add(mail);
				mail._id = -1;
				mPosition = 0;
			} else {
				mail = mMailList.get(mPosition);
			}
			return mail;
		}

		/**
		 * values[0] is the folder given to publishProgress. Contact folders load page 1 of that
		 * sender's mails, and other folders refresh the whole list. onFinish wakes the worker
		 * whatever the outcome, and a login after a failure restarts readDetailTask.
		 */
		@Override
		protected void onProgressUpdate(Object... values) {
			AlvedexFolder folder = (AlvedexFolder) values[0];
			IMailHelper.ICallback<List<AlvedexMail>> callback = new IMailHelper.ICallback<List<AlvedexMail>>() {

				@Override
				public void onStart() {
					log.d("onStart======");

				}

				@Override
				public void onFailed(int errCode, String errMsg) {
					MailErrorProcessor.processError(mContext, mAccount,
							errCode, errMsg, new AuthCodeDialog.ILoginCallback() {

								@Override
								public void onLoginSuccess() {
									readDetailTask();

								}

								@Override
								public void onLoginFailed() {

								}
							});
				}

				@Override
				public void onSuccess(List<AlvedexMail> result) {
					log.d("onSuccess======");
				}

				@Override
				public void onFinish() {
					log.d("onFinish======");
					synchronized (mSync) {
						mSync.notify();
					}
				}

				@Override
				public void onCancle() {

				}
			};
			if (folder.isContact()) {
				mDataManager.getContractMailList(folder.username, folder, null,
						mSenderAdd, 1, callback);
			} else {
				mDataManager.updateMailList(folder.username, folder, callback);
			}
			super.onProgressUpdate(values);
		}

		/**
		 * Dismisses the progress dialog opened in onPreExecute, and skips rendering when the
		 * screen is already finishing.
		 */
		@Override
		protected void onPostExecute(AlvedexMail o) {
			super.onPostExecute(o);
			DialogManager.dismissDialog();
			if (!isFinishing()) {
				readMail(o);
			}

		}
	}

	/**
	 * The "all_account" user reads its list through DataManager with the folder built in initView.
	 * Every other user runs ReadDetailTask with the start extras.
	 */
	private void readDetailTask() {
		if (mUserName.equals("all_account")) {
			onMailListUpdate();
		} else {
			new ReadDetailTask(mUserName, navId, uuid, senderAddress).execute();
		}
	}

	/**
	 * Scans in order and returns the index of the first mail whose uuid equals the given one. A
	 * null list or no match gives -1. For example, uuids [a, b, c] searched for "b" give 1.
	 */
	private int findFromRam(List<AlvedexMail> mailList, String uuid) {
		int pos = -1;
		if (mailList != null) {
			for (int i = 0; i < mailList.size(); i++) {
				AlvedexMail mail = mailList.get(i);
				log.d("mail.uuid:" + mail.uuid + " UUID:" + uuid);

				if (mail.uuid.equals(uuid)) {
					pos = i;
					break;
				}
			}
		}
		return pos;
	}

	/**
	 * Needs both mailBox and mFolder. It resets the views, records the mail and its uuid, and
	 * picks a loader: drafts of non-POP accounts go through readDraftMailDetail, and everything
	 * else goes through readMailDetail.
	 */
	private void readMail(AlvedexMail mailBox) {
		if (mailBox == null) {
			log.e("mailBox == null");
			return;
		}

		if (mFolder == null) {
			log.e("mFolder == null");
			return;
		}

		// reset
		emptyView();

		this.mailBox = mailBox;
		this.uuid = mailBox.uuid;
		mailcontent_tv.loadUrl("");
		mailcontent_tv.requestLayout();
		if (FolderTypeEnum.getFolderType(mFolder.navName) == FolderTypeEnum.DRAFTS) {
			if (mAccount.protocolType == MailAccountType.PROTOCOL_TYPE_POP) {
				readMailDetail(mailBox);
			} else {
				readDraftMailDetail(1);
			}
		} else {
			readMailDetail(mailBox);
		}
	}

	/**
	 * Nulls the static mailDetail and attachmentModel, so getMailDetail returns null from here on,
	 * and removes the two registrations made in onCreate.
	 */
	@Override
	protected void onDestroy() {
		removeActivity(this);
		super.onDestroy();
		attachmentModel = null;
		mailDetail = null;
		unregisterBroadCast();
		EventBus.getDefault().unregister(this);
	}

	private BaseBottomMenuView mBottomMenuView;
	private View mContentView;
	private View mFailedView;
	private View mailBurnView;
	private View mHeadView;

	private void hideBottomOperateView() {
		mBottomMenuView.setVisibility(View.GONE);
	}

	/**
	 * One listener serves the whole bottom bar and compares the button id, a string resource,
	 * against each Btn's id. Mark opens popup type 5, delete asks for confirmation first, move
	 * opens the folder list, forward opens popup type 6 or 7, and edit again opens the composer
	 * and finishes this screen.
	 */
	private void initBottomView() {
		mBottomMenuView
				.setOnButtonClickListenerClick(new BaseBottomMenuView.IOnButtonClickListener() {

					@Override
					public void onClick(int id, View view) {
						if (id == R.string.mail_sign) {
							LOG.d("mailBox 是否为空 ："
									+ (mailBox == null));
							// Clearing before adding leaves this mail as the only selection that
							// the mark popup acts on.
							SelectedMailMgr.clearAllSelectedMailBox();
							SelectedMailMgr.addSelectedMailBox(mailBox);
							ListviewPopupWindow markWindow = new ListviewPopupWindow(
									view, AlvedexMailDetailActivity.this, 5,
									mAccount.protocolType, mFolder);
							markWindow.setAccount(mAccount);
							markWindow.setMailBox(mailBox);
							markWindow.setUser(MailDetailModel
									.getMailSenderJson(mailDetail));
						} else if (id == R.string.mail_delete
								|| id == R.string.mail_delete_all) {
							AlertMsgDialog deletepromptDialog = new AlertMsgDialog();
							// Delete-all and delete share one dialog and differ only in title and
							// message. The positive button deletes only mailBox in both cases.
							if (id == R.string.mail_delete_all) {
								deletepromptDialog.setTitle(context
										.getString(R.string.mail_delete_email_title2));
								deletepromptDialog.setMsg(context
										.getString(R.string.mail_delete_email));
							} else {
								deletepromptDialog.setTitle(context
										.getString(R.string.mail_delete_email_title));
								deletepromptDialog.setMsg(context
										.getString(R.string.mail_delete_email_message));
							}
							deletepromptDialog
									.setPositiveText(context
											.getString(R.string.mail_delete_email_confirm));
							deletepromptDialog.setNegativeText(context
									.getString(R.string.mail_cancel_btn));
							deletepromptDialog
									.setNoticeDialogListener(new AlertMsgDialog.NoticeDialogListener() {
										@Override
										public void onDialogPositiveClick(
												DialogInterface dialog) {

											doDeleteMail(mailBox);
											dialog.dismiss();
										}

										@Override
										public void onDialogNegativeClick(
												DialogInterface dialog) {
											dialog.dismiss();
										}
									});
							deletepromptDialog
									.show(getFragmentManager(), null);
						} else if (id == R.string.mail_move) {
							startFolderListActivity();
						} else if (id == R.string.mail_forward) {
							// Popup type 6 is used by default, and type 7 is used when the current
							// folder resolves to SENT.
							int type = 6;
							AlvedexFolder navigation = mFolder;
							if (navigation != null) {
								if (FolderTypeEnum.getFolderType(navigation
										.navName) == FolderTypeEnum.SENT) {
									type = 7;
								}
							}
							ListviewPopupWindow rejectWindow = new ListviewPopupWindow(
									view, AlvedexMailDetailActivity.this, type,
									mAccount.protocolType, mFolder);
							rejectWindow.setAccount(mAccount);
							rejectWindow.setMailDetail(mailDetail);
						} else if (id == R.string.mail_sign_edit_again) {
							Intent intent = new Intent(mContext,
									AlvedexWriteMailActivity.class);
							intent.putExtra("username",
									mailDetail.accountId);
							intent.putExtra(
									AlvedexWriteMailActivity.KEY_MAIL_DETAIL_ID,
									mailDetail._id);
							intent.putExtra(
									AlvedexWriteMailActivity.KEY_WRITE_TYPE,
									AlvedexTextItemData.MAIL_EDIT);
							startActivity(intent);
							finish();
						}
					}
				});
	}

	/**
	 * Sets the extra buttons for POP accounts. Mark appears only in INBOX. Delete-all and edit
	 * appear in SENT, DRAFTS and TOSEND. Other folders keep only the reply flag set by
	 * bottomOperateView.
	 */
	private void initPopMenu(FolderTypeEnum folderTypeEnum) {
		switch (folderTypeEnum) {
		case INBOX:
			signBtn.isVisible = true;
			break;
		case SENT:
			deleteAllBtn.isVisible = true;
			editBtn.isVisible = true;
			break;
		case DRAFTS:
			deleteAllBtn.isVisible = true;
			editBtn.isVisible = true;
			break;
		case TOSEND:
			deleteAllBtn.isVisible = true;
			editBtn.isVisible = true;
			break;
		default:
			break;
		}

	}

	/**
	 * Sets the extra buttons for PROTOCOL_TYPE_HHY accounts. The switch has no default, so a
	 * folder type not listed keeps the flags as bottomOperateView reset them. TRASH offers
	 * delete-all where the other reading folders offer delete, and TRASH and SPAM set rejectBtn
	 * false, which it already is after the reset.
	 */
	private void initIoaMenu(FolderTypeEnum folderTypeEnum) {
		switch (folderTypeEnum) {
		case INBOX:
			signBtn.isVisible = true;
			deleteBtn.isVisible = true;
			moveBtn.isVisible = true;
			replyBtn.isVisible = true;
			break;
		case CONTACTS:
			signBtn.isVisible = true;
			deleteBtn.isVisible = true;
			moveBtn.isVisible = true;
			replyBtn.isVisible = true;
			break;
		case TRANSACTION:
			signBtn.isVisible = true;
			deleteBtn.isVisible = true;
			moveBtn.isVisible = true;
			replyBtn.isVisible = true;
			break;
		case OTHER:
			signBtn.isVisible = true;
			deleteBtn.isVisible = true;
			moveBtn.isVisible = true;
			replyBtn.isVisible = true;
			break;
		case SENT:
			editBtn.isVisible = true;
			deleteBtn.isVisible = true;
			moveBtn.isVisible = true;
			replyBtn.isVisible = true;
			break;
		case TRASH:
			signBtn.isVisible = true;
			deleteAllBtn.isVisible = true;
			moveBtn.isVisible = true;
			replyBtn.isVisible = true;
			rejectBtn.isVisible = false;
			break;
		case DRAFTS:
			editBtn.isVisible = true;
			deleteBtn.isVisible = true;
			break;
		case TOSEND:
			editBtn.isVisible = true;
			deleteAllBtn.isVisible = true;
			moveBtn.isVisible = true;
			break;
		case SPAM:
			signBtn.isVisible = true;
			deleteBtn.isVisible = true;
			moveBtn.isVisible = true;
			replyBtn.isVisible = true;
			rejectBtn.isVisible = false;
			break;
		}

	}

	/**
	 * Same table as initIoaMenu except for TRASH, which shows deleteBtn instead of deleteAllBtn.
	 */
	private void initImapMenu(FolderTypeEnum folderTypeEnum) {
		switch (folderTypeEnum) {
		case INBOX:
			signBtn.isVisible = true;
			deleteBtn.isVisible = true;
			moveBtn.isVisible = true;
			replyBtn.isVisible = true;
			break;
		case CONTACTS:
			signBtn.isVisible = true;
			deleteBtn.isVisible = true;
			moveBtn.isVisible = true;
			replyBtn.isVisible = true;
			break;
		case TRANSACTION:
			signBtn.isVisible = true;
			deleteBtn.isVisible = true;
			moveBtn.isVisible = true;
			replyBtn.isVisible = true;
			break;
		case OTHER:
			signBtn.isVisible = true;
			deleteBtn.isVisible = true;
			moveBtn.isVisible = true;
			replyBtn.isVisible = true;
			break;
		case SENT:
			editBtn.isVisible = true;
			deleteBtn.isVisible = true;
			moveBtn.isVisible = true;
			replyBtn.isVisible = true;
			break;
		case TRASH:
			signBtn.isVisible = true;
			deleteBtn.isVisible = true;
			moveBtn.isVisible = true;
			replyBtn.isVisible = true;
			rejectBtn.isVisible = false;
			break;
		case DRAFTS:
			editBtn.isVisible = true;
			deleteBtn.isVisible = true;
			break;
		case TOSEND:
			editBtn.isVisible = true;
			deleteAllBtn.isVisible = true;
			moveBtn.isVisible = true;
			break;
		case SPAM:
			signBtn.isVisible = true;
			deleteBtn.isVisible = true;
			moveBtn.isVisible = true;
			replyBtn.isVisible = true;
			rejectBtn.isVisible = false;
			break;
		}
	}

	private void initMixMenu(FolderTypeEnum folderTypeEnum) {

	}

	/**
	 * Each button's id is a string resource, which initBottomView's listener compares with. Every
	 * button starts hidden.
	 */
	BaseBottomMenuView.Btn editBtn = new BaseBottomMenuView.Btn(
			R.string.mail_sign_edit_again, false);
	BaseBottomMenuView.Btn signBtn = new BaseBottomMenuView.Btn(
			R.string.mail_sign, false);
	BaseBottomMenuView.Btn deleteBtn = new BaseBottomMenuView.Btn(
			R.string.mail_delete, false);
	BaseBottomMenuView.Btn deleteAllBtn = new BaseBottomMenuView.Btn(
			R.string.mail_delete_all, false);
	BaseBottomMenuView.Btn moveBtn = new BaseBottomMenuView.Btn(
			R.string.mail_move, false);
	BaseBottomMenuView.Btn replyBtn = new BaseBottomMenuView.Btn(
			R.string.mail_forward, false);
	BaseBottomMenuView.Btn rejectBtn = new BaseBottomMenuView.Btn(
			R.string.mail_reject, false);

	/**
	 * This order is the order passed to setBtns. bottomOperateView resets every entry before it
	 * turns the protocol's buttons on.
	 */
	BaseBottomMenuView.Btn[] btns = new BaseBottomMenuView.Btn[] { editBtn,
			signBtn, deleteBtn, deleteAllBtn, moveBtn, replyBtn, rejectBtn };

	/**
	 * Resets all flags, sets reply from isShowReply and then applies the protocol's folder menu.
	 * The menu can override the argument. For example, an IMAP INBOX mail rendered with
	 * isShowReply false still gets replyBtn true from initImapMenu.
	 */
	private void bottomOperateView(AlvedexMailDetail mailDetail,
			boolean isShowReply) {
		for (BaseBottomMenuView.Btn btn : btns) {
			btn.isVisible = false;
		}
		// The account is looked up from the detail's accountId rather than from mAccount, so under
		// "all_account" the mail's own account decides the protocol.
		AlvedexAccount account = mDataManager.getAccount(mailDetail.accountId);
		FolderTypeEnum folderTypeEnum = FolderTypeEnum
				.getFolderType(mFolder.folderType);

		replyBtn.isVisible = isShowReply;
		switch (account.protocolType) {
		case MailAccountType.PROTOCOL_TYPE_HHY:
			initIoaMenu(folderTypeEnum);
			break;
		case MailAccountType.PROTOCOL_TYPE_IMAP:
			initImapMenu(folderTypeEnum);
			break;
		case MailAccountType.PROTOCOL_TYPE_POP:
			initPopMenu(folderTypeEnum);
			break;
		default:
			break;
		}
		mBottomMenuView.setBtns(btns);
	}

	private void initFileListView() {
		fileList = new ArrayList<AttachmentModel>();
		mailfile_listview = (NoScrollListView) findViewById(R.id.mailfile_listview);
		mailFileAdapter = new AlvedexMailFileAdapter(this, fileList);
		mailfile_listview.setAdapter(mailFileAdapter);
		// Taps on attachments go to this activity's onItemClick.
		mailfile_listview.setOnItemClickListener(this);
	}

	/**
	 * VISIBLE becomes INVISIBLE, and any other state, GONE included, becomes VISIBLE.
	 */
	private void changeViewVisibility(View view) {
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	@SuppressLint("RtlHardcoded")
	public void onClick(final View v) {
		// super.onClick runs first for any ids the base class handles, and the branches below take
		// this screen's own ids.
		super.onClick(v);
		int viewId = v.getId();
		if (viewId == R.id.drafts4edit_tv) {
			Intent intent = new Intent(this, AlvedexWriteMailActivity.class);
			intent.putExtra("username",
					mailDetail.accountId);
			intent.putExtra(AlvedexWriteMailActivity.KEY_MAIL_DETAIL_ID,
					mailDetail._id);
			intent.putExtra(AlvedexWriteMailActivity.KEY_WRITE_TYPE,
					AlvedexTextItemData.MAIL_EDIT);
			startActivity(intent);
			finish();

		} else if (viewId == R.id.drafts4delete_tv) {
			AlertMsgDialog deletepromptDialog = new AlertMsgDialog();
			deletepromptDialog.setTitle(context
					.getString(R.string.mail_delete_email_title));
			deletepromptDialog.setMsg(context
					.getString(R.string.mail_delete_email_message));
			deletepromptDialog.setNegativeText(context
					.getString(R.string.mail_cancel_btn));
			deletepromptDialog.setPositiveText(context
					.getString(R.string.mail_ok_btn));
			deletepromptDialog
					.setNoticeDialogListener(new AlertMsgDialog.NoticeDialogListener() {
						@Override
						public void onDialogPositiveClick(DialogInterface dialog) {

							doDeleteMail(mailBox);
							dialog.dismiss();
						}

						@Override
						public void onDialogNegativeClick(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
			deletepromptDialog.show(getFragmentManager(), null);

		} else if (viewId == R.id.event_reply_yes) {
			replyCalendarMail(R.string.mail_event_yes_subject,
					R.string.mail_event_reply_yes, REPLY_MAIL_ACCECT);

		} else if (viewId == R.id.event_reply_no) {
			replyCalendarMail(R.string.mail_event_no_subject,
					R.string.mail_event_reply_no, REPLY_MAIL_REJECT);

		} else if (viewId == R.id.event_reply_wait) {
			replyCalendarMail(R.string.mail_event_wait_subject,
					R.string.mail_event_reply_wait, REPLY_MAIL_WAIT);
		} else if (viewId == R.id.decrypt_mail_sure) {
			// Decryption is tried only when the detail has attachments. The typed password goes to
			// readDearyptMail, and an empty attachment list shows the failure toast without a
			// request.
			if (mailDetail.attachments != null
					&& !mailDetail.attachments.isEmpty()) {
				String pw = decrypt_mail_edit.getText().toString();

				readDearyptMail(mailBox, mailDetail, pw);

			} else {
				ToastUtil.show(this, "邮件解密失败！");
			}

		} else if (viewId == R.id.immmolation_read) {// 浏览自焚邮件
			readImmolationMail(mailDetail.alvedexBurnId);

		} else if (viewId == R.id.verify_mail_accept) {// 通过审核
			// Status "1" accepts and "2" rejects. replyVerifyMail's onSuccess tells them apart
			// with endsWith("1").
			replyVerifyMail(mailDetail.alvedexVerifyId, verify_mail_edit
					.getText().toString(), "1");

		} else if (viewId == R.id.verify_mail_reject) {// 拒绝审核
			replyVerifyMail(mailDetail.alvedexVerifyId, verify_mail_edit
					.getText().toString(), "2");

		} else if (viewId == R.id.up_tv) {

			// mPosition moves before the mail loads. For example, at position 2 the screen moves
			// to 1 and reads mMailList[1], and at 0 it only shows the first-mail toast.
			if (mPosition > 0) {
				mPosition--;
				AlvedexMail mailBox = mMailList.get(mPosition);
				readMail(mailBox);

			} else {
				com.torrivia.android.basic.util.ToastUtil
						.showToast(R.string.mail_first_email_message);
			}
		} else if (viewId == R.id.down_tv) {
			// Stops at the last index. For example, with 3 mails and mPosition 2, 2 is not below
			// 2, so only the last-mail toast shows.
			int size = mMailList.size();
			if (mPosition < size - 1) {
				mPosition++;
				AlvedexMail mailBox = mMailList.get(mPosition);
				readMail(mailBox);
			} else {
				com.torrivia.android.basic.util.ToastUtil
						.showToast(R.string.mail_last_email_message);
			}
		}

	}

	/**
	 * Overwrites each address's full name with the contact nickname in place and returns the same
	 * list. Addresses without a nickname keep their name, and a null list comes back as null.
	 */
	private List<MailAddress> convertNickName(List<MailAddress> list) {
		if (list == null) {
			list = null;
		} else {
			for (MailAddress mailAddress : list) {
				String nickName = mContactsManager
						.getNickname(mailAddress.username);
				if (nickName != null) {
					mailAddress.setFullname(nickName);
				}
			}
		}
		return list;
	}

	/**
	 * Looks the name up in the contacts manager of mAccount. An empty input or a name without a
	 * nickname gives "", never null.
	 */
	private String convertNickName(String userName) {
		String nickName;
		if (TextUtils.isEmpty(userName)) {
			nickName = "";
		} else {
			IContactsManager contactsManager = MixContactManager.getInstance(
					mContext).getContactsManager(mAccount);
			nickName = contactsManager.getNickname(userName);
			if (nickName == null) {
				nickName = "";
			}
		}

		return nickName;
	}

	/**
	 * Selects only mailBox and passes the account and the folder as JSON. The folder is looked up
	 * by mailBox's table name, not taken from mFolder. Request code 4 is used, and
	 * onActivityResult acts on result code 14.
	 */
	private void startFolderListActivity() {
		LOG.d("mailBox.uuid : "
				+ mailBox.uuid);
		SelectedMailMgr.clearAllSelectedMailBox();
		SelectedMailMgr.addSelectedMailBox(mailBox);

		Intent intent = new Intent(this, AlvedexFolderListActivity.class);
		intent.putExtra("from", this.getClass()
				.getSimpleName());
		intent.putExtra("account", JsonUtil
				.getInstance().toJson(mAccount));
		MailApplication.getInstance(mContext);
		AlvedexFolder folder = MailApplication.getUserDB()
				.getFolderByTableName(mailBox.username, mailBox.tableName);
		intent.putExtra("folder", JsonUtil
				.getInstance().toJson(folder));
		startActivityForResult(intent, 4);
	}

	/**
	 * Tries the database first. A cached detail is rendered when isNeedNotReloadMail allows it,
	 * and otherwise the detail is fetched from the server. The dialog is closed on the database
	 * path or in the server callback's onFinish. For HHY accounts, labels are queried alongside.
	 */
	private void readMailDetail(final AlvedexMail mailBox) {
		if (mailBox == null) {
			return;
		}

		log.d("_id:" + mailBox._id);
		log.d("name:" + mailBox.subject);
		log.d("uuid:" + mailBox.uuid);
		log.d("folder:" + mailBox.tableName);

		// from db
		DialogManager.showProgressDialog(context, null);

		mDataManager.getMailDetailFromDB(mailBox,
				new DataManager.IDataReadyListener<AlvedexMailDetail>() {

					@Override
					public void onDataReady(AlvedexMailDetail detail) {

						if (detail != null && isNeedNotReloadMail(detail)) {
							log.d("Mail Detail FR DB:" + detail.subject);

							initViewData(detail); // from db
							DialogManager.dismissDialog();
						} else {
							mDataManager.readMailDetail(
									mailBox.username,
									mailBox,
									new MailHelperCallback<AlvedexMailDetail>() {
										@Override
										public void onStart() {
											super.onStart();
										}

										@Override
										public void onFailed(int errCode,
												String errMsg) {
											super.onFailed(errCode, errMsg);
											boolean isProcessed = MailErrorProcessor
													.processError(
															AlvedexMailDetailActivity.this,
															mDataManager
																	.getAccount(mailBox.username),
															errCode, errMsg);
											// When MailErrorProcessor has not handled the error,
											// code 2 shows the not-exist toast and calls
											// delayFinish. Any other code shows the server message
											// and the failed view with its reload button.
											if (!isProcessed) {
												if (errCode == 2) {
													com.torrivia.android.basic.util.ToastUtil
															.showToast(R.string.mail_not_exsit);
													delayFinish();
												} else {
													com.torrivia.android.basic.util.ToastUtil
															.showToast(errMsg);
													showFailedView();
												}
											}
										}

										@Override
										public void onSuccess(
												AlvedexMailDetail result) {
											super.onSuccess(result);
											log.d("Mail Detail SERVER:"
													+ result.subject);
											initViewData(result);
										}

										@Override
										public void onFinish() {
											super.onFinish();
											DialogManager.dismissDialog();
										}

										@Override
										public void onCancle() {
											super.onCancle();
										}
									});
						}
					}
				});
		// Clears the previous mail's labels straight away. queryMailLabels fills them in only if
		// the server returns any.
		mDetailHead.setLabelList(null);
		if (mAccount.protocolType == MailAccountType.PROTOCOL_TYPE_HHY) {
			queryMailLabels();
		}
	}

	private boolean isNeedNotReloadMail(AlvedexMailDetail mailDetail) {
		boolean result = false;
		// A verify mail ("V") with a verify record is served from the database only once its
		// status has left HYY_VERIFY_WAIT. A waiting mail always goes to the server.
		if (!TextUtils.isEmpty(mailDetail.alvedexFlag)
				&& mailDetail.alvedexFlag.equals("V")
				&& mailDetail.mailVerifyMaillist != null) {
			result = mailDetail.mailVerifyMaillist.getStatus() != MailVerifyModel.HYY_VERIFY_WAIT;
		} else if (mailDetail.event == null
				|| !"true".equals(mailDetail.event.isSentUser)) {
			// Outside the verify case, a detail is reused from the database unless it carries an
			// event whose isSentUser is "true". For example, a plain mail with no event returns
			// true and is served from the database.
			result = true;
		}

		return result;
	}

	private boolean isEmptyList(List list) {
		return list == null || list.isEmpty();
	}

	/**
	 * Sends the password to DataManager.decryptMail for the given mail and detail. isNeedSaveDb
	 * turns false while a saved "V" review detail exists, that is while decrypting inside a review
	 * preview. Unlike the other loaders, a failure shows no failed view, so the password panel
	 * stays on screen.
	 */
	private void readDearyptMail(final AlvedexMail mail,
			final AlvedexMailDetail detail, String password) {
		boolean isNeedSaveDb = true;
		if (tempMailDetail != null && !TextUtils.isEmpty(tempMailDetail.alvedexFlag) && tempMailDetail.alvedexFlag.contains("V")) {
			isNeedSaveDb = false;
		}
		mDataManager.decryptMail(mailBox.username, mail, isNeedSaveDb, detail,
				password, new MailHelperCallback<AlvedexMailDetail>() {
					@Override
					public void onStart() {
						super.onStart();
						DialogManager.showProgressDialog(context, null);
					}

					@Override
					public void onFailed(int errCode, String errMsg) {
						super.onFailed(errCode, errMsg);
						boolean isProcessed = MailErrorProcessor.processError(
								AlvedexMailDetailActivity.this, mDataManager
										.getAccount(mailBox.username), errCode,
								errMsg);
						if (!isProcessed) {
							if (errCode == 2) {
								com.torrivia.android.basic.util.ToastUtil
										.showToast(R.string.mail_not_exsit);
								delayFinish();
							} else {
								com.torrivia.android.basic.util.ToastUtil
										.showToast(errMsg);
							}
						}
					}

					@Override
					public void onSuccess(AlvedexMailDetail result) {
						super.onSuccess(result);
						log.d("Mail Detail SERVER:" + result.subject);
						initViewData(result); // from server
					}

					@Override
					public void onFinish() {
						super.onFinish();
						DialogManager.dismissDialog();
					}

					@Override
					public void onCancle() {
						super.onCancle();
					}
				});
	}

	/**
	 * Fetches the burn mail's content by its id and renders the result. The returned
	 * burnMailStatus then picks the branch in initViewData.
	 */
	private void readImmolationMail(String alvedexBurnId) {
		mDataManager.readImmolationMail(mailBox.username, alvedexBurnId,
				new MailHelperCallback<AlvedexMailDetail>() {
					@Override
					public void onStart() {
						super.onStart();
						DialogManager.showProgressDialog(context, null);
					}

					@Override
					public void onFailed(int errCode, String errMsg) {
						super.onFailed(errCode, errMsg);
						boolean isProcessed = MailErrorProcessor.processError(
								AlvedexMailDetailActivity.this, mDataManager
										.getAccount(mailBox.username), errCode,
								errMsg);
						if (!isProcessed) {
							if (errCode == 2) {
								com.torrivia.android.basic.util.ToastUtil
										.showToast(R.string.mail_not_exsit);
								delayFinish();
							} else {
								com.torrivia.android.basic.util.ToastUtil
										.showToast(errMsg);
								showFailedView();
							}
						}
					}

					@Override
					public void onSuccess(AlvedexMailDetail result) {
						super.onSuccess(result);
						log.d("Mail Detail SERVER:" + result.subject);
						initViewData(result); // from server
					}

					@Override
					public void onFinish() {
						super.onFinish();
						DialogManager.dismissDialog();
					}

					@Override
					public void onCancle() {
						super.onCancle();
					}
				});
	}

	/**
	 * Loads a draft's detail from the server and marks the result isDraft before rendering. It
	 * returns at once when no mail is selected.
	 */
	private void readDraftMailDetail(int model) {
		if (mailBox == null) {
			return;
		}
		DialogManager.showProgressDialog(context, null);
		mDataManager.readDraftMailDetail(mailBox.username, mailBox,
				new MailHelperCallback<AlvedexMailDetail>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailed(int errCode, String errMsg) {
						super.onFailed(errCode, errMsg);
						boolean isProcessed = MailErrorProcessor.processError(
								AlvedexMailDetailActivity.this, mDataManager
										.getAccount(mailBox.username), errCode,
								errMsg);
						if (!isProcessed) {
							if (errCode == 2) {
								com.torrivia.android.basic.util.ToastUtil
										.showToast(R.string.mail_not_exsit);
								delayFinish();
							} else {
								showFailedView();
								com.torrivia.android.basic.util.ToastUtil
										.showToast(errMsg);
							}
						}
					}

					@Override
					public void onSuccess(AlvedexMailDetail result) {
						super.onSuccess(result);
						log.d("来自草稿箱的++++++++"
								+ result.uuid);
						result.isDraft = true;
						initViewData(result); // from server
					}

					@Override
					public void onFinish() {
						super.onFinish();
						DialogManager.dismissDialog();
					}

					@Override
					public void onCancle() {
						super.onCancle();
					}
				});
	}

	/**
	 * Shown while a mail loads. INVISIBLE keeps the content's layout space, and the failed view is
	 * removed.
	 */
	private void emptyView() {
		mContentView.setVisibility(View.INVISIBLE);
		mFailedView.setVisibility(View.GONE);
	}

	private void showFailedView() {
		mContentView.setVisibility(View.INVISIBLE);
		mFailedView.setVisibility(View.VISIBLE);
	}

	/**
	 * Called at the start of each initViewData, so any successful render replaces the failed view.
	 */
	private void hideFaileView() {
		mContentView.setVisibility(View.VISIBLE);
		mFailedView.setVisibility(View.GONE);
	}

	/**
	 * 显示已经焚毁邮件的UI
	 */
	private void showHadBurnMailView() {
		mContentView.setVisibility(View.INVISIBLE);
		mailBurnView.setVisibility(View.VISIBLE);

		// A burned mail cannot be paged away from with the arrows. Only the back action with the
		// fixed "返回" label remains, and the bottom bar is hidden.
		up_tv.setVisibility(View.INVISIBLE);
		down_tv.setVisibility(View.INVISIBLE);

		addLeftAction(R.drawable.ml_icon_left, "返回");
		hideBottomOperateView();
	}

	/**
	 * 设为已读
	 */
	private void setRead() {
		// Marks only the displayed mail, under the folder's own user name.
		List<AlvedexMail> mailList = new ArrayList<AlvedexMail>();
		mailList.add(mailBox);
		// Posts FROM_DETAIL_ACTIVITY on success so the list updates while this screen ignores its
		// own event.
		mDataManager.setRead(mFolder.username, mFolder, mailList, true,
				new MailHelperCallback<List<AlvedexMail>>() {
					@Override
					public void onSuccess(List<AlvedexMail> result) {
						super.onSuccess(result);
						EventBus.getDefault()
								.post(new MailListUpdateEvent(
										MailListUpdateEvent.FROM_DETAIL_ACTIVITY,
										mFolder.username, mFolder.navName));
					}
				});
	}

	private View mReceiptView;
	private View mReceiptYes;
	private View mReceiptNo;

	/**
	 * Both receipt buttons share one listener, which tells them apart by view id.
	 */
	private void initReceiptView() {
		mReceiptView = findViewById(R.id.receipt_layout);
		mReceiptYes = findViewById(R.id.receipt_yes);
		mReceiptNo = findViewById(R.id.receipt_no);

		mReceiptYes.setOnClickListener(mReceiptClickListener);
		mReceiptNo.setOnClickListener(mReceiptClickListener);
	}

	View.OnClickListener mReceiptClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// receipt_yes sends the receipt, and any other id, meaning receipt_no, declines it.
			if (v.getId() == R.id.receipt_yes) {
				doReceipt(mailDetail, true);
			} else {
				doReceipt(mailDetail, false);
			}
		}
	};

	/**
	 * 回执
	 */
	void doReceipt(AlvedexMailDetail detail, final boolean isReceipt) {
		String replyTo = null;
		String replySubject = null;
		String replyMailHyperText = null;
		DialogManager.showProgressDialog(mContext, null);
		// Only an accepted receipt builds a reply. It goes to the first from address, which must
		// exist, with the receipt prefix before the subject. A declined receipt passes nulls for
		// all three reply fields.
		if (isReceipt) {
			MailAddress address = detail.fromList.get(0);
			replyTo = MailAddress.format(address);
			replySubject = getString(R.string.mail_receipt_reply) + detail.subject;
			replyMailHyperText = getString(R.string.mail_receipt_content);
		}

		DataManager
				.getInstance(mContext)
				.receiptMail(detail.accountId, detail._id, mailDetail.uuid,
						isReceipt, replyTo, replySubject, replyMailHyperText,
						new IMailHelper.ICallback<BaseModel>() {

							@Override
							public void onStart() {

							}

							@Override
							public void onFailed(int errCode, String errMsg) {
								if (!MailErrorProcessor.processError(
										AlvedexMailDetailActivity.this,
										mailDetail.accountId, errCode, errMsg)) {
									MailErrorProcessor
											.showErrMsg(R.string.mail_result_failed);
								}
							}

							@Override
							public void onSuccess(BaseModel result) {
								// The receipt bar is hidden after either answer succeeds. The sent
								// toast appears only for an accepted receipt.
								showReceipt(false);
								log.d("doReceipt " + result.msg);
								if (isReceipt) {
									com.torrivia.android.basic.util.ToastUtil
											.showToast(getString(R.string.mail_receipt_sent));
								}
							}

							@Override
							public void onFinish() {
								DialogManager.dismissDialog();
							}

							@Override
							public void onCancle() {
								DialogManager.dismissDialog();
							}
						});
	}

	void showReceipt(boolean isShow) {
		if (isShow) {
			mReceiptView.setVisibility(View.VISIBLE);
		} else {
			mReceiptView.setVisibility(View.GONE);
		}
	}

	/**
	 * Renders a detail in a fixed order: content view shown, unseen mail marked read, static
	 * detail stored, folder type taken from navName (INBOX when mFolder is null), receipt bar
	 * shown except in drafts, bottom bar, event panel, body or flag panel, then header and
	 * attachments. A null detail only swaps the failed view for the content view.
	 */
	private void initViewData(AlvedexMailDetail mailDetail) {
		hideFaileView();
		if (mailDetail != null) {
			if (mailBox.is_seen == 0) {
				setRead();
			}
			AlvedexMailDetailActivity.mailDetail = mailDetail;
			FolderTypeEnum type = FolderTypeEnum.INBOX;
			if (mFolder != null) {
				type = FolderTypeEnum.getFolderType(mFolder.navName);
			}
			if (type != FolderTypeEnum.DRAFTS) {
				showReceipt(mailDetail.acknowledgme);
			}

			// burnMailStatus 0 hides the bottom bar and 11 shows the burned-mail view. Otherwise a
			// verify detail hides the bar, and every other mail gets the full menu with reply.
			if (mailDetail.burnMailStatus == 0) {
				hideBottomOperateView();
			} else if (mailDetail.burnMailStatus == 11) {

				showHadBurnMailView();
			} else if (mailDetail.isShowVerifyDetail) {
				hideBottomOperateView();
			} else {
				bottomOperateView(mailDetail, true);
			}

			EventModel eventModel = mailDetail.event;
			if (eventModel != null) {
				event_layout.setVisibility(View.VISIBLE);
				String sender = eventModel.organizer.username;
				String title = null;
				String replyContent = null;
				boolean isShowReplyButton = false;
				boolean isEventSender = false;
				// The event's sender viewing it in SENT gets a title with the summary and accepted
				// count, plus attendee lists and no reply buttons. Everyone else gets the
				// organizer title and a status from replayState. For example, replayState "1"
				// shows the decline status with the buttons hidden, while any unknown value gives
				// "", which shows the buttons.
				if (type == FolderTypeEnum.SENT
						&& !TextUtils.isEmpty(eventModel.isSentUser)
						&& "true".equals(eventModel.isSentUser)) {
					String str = getString(R.string.mail_event_title_self);
					int acceptCount = 0;
					if (!isEmptyList(eventModel.replyAcceptedAttendee)) {
						acceptCount = eventModel.replyAcceptedAttendee.size();
					}
					title = String.format(str, eventModel.summary, acceptCount);
					replyContent = getSentCalendarContent(eventModel);
					isEventSender = true;
				} else {
					String str = getResources().getString(
							R.string.mail_event_title);
					title = String.format(str, sender);
					replyContent = getReplyCalendarContent(eventModel.replayState);
					isShowReplyButton = TextUtils.isEmpty(replyContent);
				}

				event_title.setText(Html.fromHtml(title));
				event_start_time.setText(eventModel.startTime);
				event_end_time.setText(eventModel.endTime);
				event_location.setText(eventModel.location);

				// A reviewer sees the event details but no status line and no reply buttons.
				if (isVerifyPerson) {
					event_status_layout.setVisibility(View.GONE);
				} else {
					event_status_layout.setVisibility(View.VISIBLE);
					if (isEventSender) {
						setEventReplyButtonVisibility(View.GONE);
						// A sender whose event has no attendee replies yet gets an empty string
						// from getSentCalendarContent, so the whole status area is hidden.
						if (TextUtils.isEmpty(replyContent)) {
							event_status_layout.setVisibility(View.GONE);
						} else {
							event_status.setText(Html.fromHtml(replyContent));
						}

					} else {
						if (isShowReplyButton) {// 默认未参加日程
							event_status.setText(R.string.mail_event_is_join);
							setEventReplyButtonVisibility(View.VISIBLE);
						} else {
							setEventReplyButtonVisibility(View.GONE);
							event_status.setText(replyContent);
						}
					}
				}
			} else {
				event_layout.setVisibility(View.GONE);
			}

			String sender = getMailSender(mailDetail, mailBox.username);

			AlvedexAccount account = mDataManager
					.getAccount(mailDetail.accountId);

			if (account.protocolType == MailAccountType.PROTOCOL_TYPE_HHY) {
				CookieUtil.clearCookie(context);

			}
			String content = null;
			tv_warn.setVisibility(View.GONE);
			// In SENT the body is always shown, even for "P" and "B" mails, with a warning banner
			// for those two flags.
			if (type == FolderTypeEnum.SENT) {

				content = showWhichContent(mailDetail);

				if (!TextUtils.isEmpty(mailDetail.alvedexFlag)
						&& mailDetail.alvedexFlag.equals("P")) {
					tv_warn.setText(R.string.mail_alarm_decrypt_sent);
					tv_warn.setVisibility(View.VISIBLE);
				} else if (!TextUtils.isEmpty(mailDetail.alvedexFlag)
						&& mailDetail.alvedexFlag.equals("B")) {
					tv_warn.setText(R.string.mail_alarm_immmolation_sent);
					tv_warn.setVisibility(View.VISIBLE);
				}
				showMailContent(mailDetail, content);
			} else {
				if (!TextUtils.isEmpty(mailDetail.alvedexFlag)
						&& mailDetail.alvedexFlag.equals("P")) {// 加密以其他状态去显示

					event_layout.setVisibility(View.GONE);
					verify_layout.setVisibility(View.GONE);
					// The body is shown when the mail is already decrypted or is an original
					// encrypted mail. Otherwise the password panel replaces it. For example, an
					// undecrypted mail whose first attachment is "ENCRYPT_MAIL_EML.zip" shows the
					// panel.
					if (mailDetail.isDecrypt || isOriginalDecryptMail(mailDetail)) {
						decrypt_layout.setVisibility(View.GONE);
						decrypt_mail_edit.setText("");
						mailcontent_tv.setVisibility(View.VISIBLE);
						content = showWhichContent(mailDetail);
						showMailContent(mailDetail, content);
					} else {
						decrypt_layout.setVisibility(View.VISIBLE);
						decrypt_mail_edit.setText("");
						immmolation_layout.setVisibility(View.GONE);
						mailcontent_tv.setVisibility(View.GONE);

						analysisDecryptMC(tv_decrypt_mail_content, sender,
								isVerifyPerson);

						if (isVerifyPerson) {
							decrypt_mail_sure.setVisibility(View.GONE);
							decrypt_mail_edit.setVisibility(View.GONE);
							tv_decrypt_mail.setVisibility(View.GONE);
						} else {
							decrypt_mail_sure.setVisibility(View.VISIBLE);
							decrypt_mail_edit.setVisibility(View.VISIBLE);
							tv_decrypt_mail.setVisibility(View.VISIBLE);
						}
					}
				} else if (!TextUtils.isEmpty(mailDetail.alvedexFlag)
						&& mailDetail.alvedexFlag.equals("B")) {
					immmolation_layout.setVisibility(View.VISIBLE);
					decrypt_layout.setVisibility(View.GONE);
					decrypt_mail_edit.setText("");
					verify_layout.setVisibility(View.GONE);
					// burnMailStatus 0 shows the body with the alarm and hides the read button and
					// bottom bar. -1 hides the body and shows the explanatory text with the read
					// button, which is kept from reviewers. Any other value, 11 included, hides
					// the body and shows the read button.
					if (mailDetail.burnMailStatus == 0) {
						mailcontent_tv.setVisibility(View.VISIBLE);
						immmolation_content.setVisibility(View.GONE);
						immmolation_to.setVisibility(View.GONE);
						immmolation_read.setVisibility(View.GONE);
						immmolation_alarm.setVisibility(View.VISIBLE);
						hideBottomOperateView();
						content = showWhichContent(mailDetail);
						showMailContent(mailDetail, content);
					} else if (mailDetail.burnMailStatus == -1) {// 第一次进来，邮件内容要隐藏
						mailcontent_tv.setVisibility(View.GONE);
						immmolation_layout.setVisibility(View.VISIBLE);
						immmolation_to.setVisibility(View.GONE);
						immmolation_alarm.setVisibility(View.GONE);
						analysisImmolationMC(immmolation_to, sender,
								isVerifyPerson);
						if (isVerifyPerson) {
							immmolation_read.setVisibility(View.GONE);
						} else {
							immmolation_read.setVisibility(View.VISIBLE);
						}
					} else {
						immmolation_alarm.setVisibility(View.GONE);
						immmolation_read.setVisibility(View.VISIBLE);
						mailcontent_tv.setVisibility(View.GONE);
					}
				} else if (!TextUtils.isEmpty(mailDetail.alvedexFlag)
						&& mailDetail.alvedexFlag.equals("V")) {

					decrypt_layout.setVisibility(View.GONE);
					decrypt_mail_edit.setText("");
					immmolation_layout.setVisibility(View.GONE);
					event_layout.setVisibility(View.GONE);
					// Sets the menu without reply first. The branches below may then hide the bar
					// altogether.
					bottomOperateView(mailDetail, false);
					// isShowVerifyDetail is set by the preview link in showMoreVerifyContent and
					// shows the reviewed mail's full body. Without it, the review panel shows the
					// verify status and readVerifyMail fills in the preview.
					if (mailDetail.isShowVerifyDetail) {
						verify_layout.setVisibility(View.GONE);
						verify_mail_reply.setVisibility(View.GONE);
						mailcontent_tv.setVisibility(View.VISIBLE);
						content = showWhichContent(mailDetail);
						showMailContent(mailDetail, content);
						hideBottomOperateView();

					} else {
						verify_layout.setVisibility(View.VISIBLE);
						verify_mail_reply.setVisibility(View.GONE);
						analysisVerifyMC(mailDetail.mailVerifyMaillist);
						readVerifyMail(mailDetail.alvedexVerifyId);
					}

				} else {
					content = showWhichContent(mailDetail);
					decrypt_layout.setVisibility(View.GONE);
					decrypt_mail_edit.setText("");
					immmolation_layout.setVisibility(View.GONE);
					verify_layout.setVisibility(View.GONE);
					showMailContent(mailDetail, content);
				}

			}

			// Header and attachment list are refreshed for every non-null detail, whichever branch
			// rendered the body.
			mDetailHead.setMailDetail(mailDetail);
			mailFileAdapter.setDatas(mailDetail.attachments);
			mailFileAdapter.setUsername(mailDetail.accountId);
			mailFileAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The base URL is built from the mail's account, so relative URLs in the HTML resolve against
	 * it. The content is always loaded as UTF-8 text/html.
	 */
	private void showMailContent(final AlvedexMailDetail mailDetail,
			String content) {
		mailcontent_tv.setVisibility(View.VISIBLE);
		mailcontent_tv.loadDataWithBaseURL(
				AlvedexAPI.buildBaseUrl(mailDetail.accountId), content,
				"text/html", "UTF-8", null);
	}

	private void setEventReplyButtonVisibility(int visibility) {
		event_reply_yes.setVisibility(visibility);
		event_reply_no.setVisibility(visibility);
		event_reply_wait.setVisibility(visibility);
	}

	/**
	 * Removes the first attachment named "ENCRYPT_MAIL_EML.zip". The index rises only for
	 * attachments that do not match, so it points at the match. For example, [a.txt,
	 * ENCRYPT_MAIL_EML.zip] removes index 1.
	 */
	private void filterAttachments(AlvedexMailDetail mailDetail) {
		if (mailDetail.attachments != null && mailDetail.attachments.size() > 0) {

			int removeIndex = 0;
			boolean isContainEncryptAtt = false;
			for (AttachmentModel model : mailDetail.attachments) {
				if ("ENCRYPT_MAIL_EML.zip".equals(model.attachmentName)) {
					isContainEncryptAtt = true;
					break;
				}
				removeIndex++;
			}

			if (isContainEncryptAtt) {
				mailDetail.attachments.remove(removeIndex);
			}
		}
	}

	/**
	 * Builds the burn-mail greeting and passes the span of the sender names to
	 * TextUtil.setSelextText. The span starts at startContent.length() and covers the names'
	 * length. For example, a 20-character prefix and senders "abc" give the range 20 to 23.
	 */
	private void analysisImmolationMC(TextView textView, String sender,boolean isVerifyPerson) {
		String toName = mAccount.fullName;

		// Fallback order: nickname of the account's full name or the full name itself, else the
		// locally stored sender name, else the raw user name.
		if (TextUtils.isEmpty(toName)) {
			toName = AlvedexLocalData.getSenderName(mUserName, context);
		} else if (!TextUtils.isEmpty(convertNickName(toName))) {
			toName = convertNickName(toName);
		}

		if (TextUtils.isEmpty(toName)) {
			toName = mUserName;
		}

		String senders = analyUserName(sender);

		String startContent = toName
				+ " :\r\n　　您好!\n　　这是一封来自";
		String content = startContent + senders + "的自焚邮件";
		if (!isVerifyPerson) {
			content += "，请点击以下链接读取邮件内容。";
		}
		int fromIndex = startContent.length();
		int toIndex = fromIndex + senders.length();
		TextUtil.setSelextText(textView, content, fromIndex, toIndex);
	}

	/**
	 * Same layout as the burn text with the fixed 6-character prefix, so senders "abc" span 6 to
	 * 9. Reviewers get no hint about asking for the password.
	 */
	private void analysisDecryptMC(TextView textView, String sender,
			boolean isVerifyPerson) {
		String senders = analyUserName(sender);

		String startContent = "这是一封来自";
		String content = startContent + senders + "的加密邮件";
		if (!isVerifyPerson) {
			content += "，需要解密才能查看邮件内容，您可以向发件人询问密码。";
		}
		int fromIndex = startContent.length();
		int toIndex = fromIndex + senders.length();
		TextUtil.setSelextText(textView, content, fromIndex, toIndex);
	}

	/**
	 * True when there are no attachments, or when the first attachment is not the encrypted zip.
	 * Only the first attachment is checked.
	 */
	private boolean isOriginalDecryptMail(AlvedexMailDetail mailDetail) {
		boolean result = false;
		if (!isEmptyList(mailDetail.attachments)) {
			result = !"ENCRYPT_MAIL_EML.zip"
					.equals(mailDetail.attachments.get(0).attachmentName);
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Picks the greeting name the same way as the burn text, except that a full name with no
	 * contact nickname yields "" and then falls back to mailBox's user name, not the full name.
	 */
	private void analysisVerifyMC(MailVerifyModel mailVerifyModel) {
		String toName = mAccount.fullName;
		if (TextUtils.isEmpty(toName)) {
			toName = AlvedexLocalData.getSenderName(mailBox.username, context);
		} else {
			toName = convertNickName(toName);
		}

		if (TextUtils.isEmpty(toName)) {
			toName = mailBox.username;
		}

		String content = toName
				+ ":\n　　您好！\n　　贵公司企业邮箱管理员已开启“邮件审核”功能，请您对以下邮件进行审核";
		tv_verify_mail.setText(content);

		// Restores the accept/reject controls first, so a status other than accept, reject or auto
		// leaves the mail open for review.
		initVerifyView();
		if (mailVerifyModel != null) {

			if (mailVerifyModel.getStatus() == MailVerifyModel.HYY_VERIFY_ACCEPT) {
				showVerifyReplyStatus(getString(R.string.mail_verify_reply_accept));
			} else if (mailVerifyModel.getStatus() == MailVerifyModel.HYY_VERIFY_REJECT) {
				showVerifyReplyStatus(getString(R.string.mail_verify_reply_reject_0));
			} else if (mailVerifyModel.getStatus() == MailVerifyModel.HYY_VERIFY_AUTO) {
				showVerifyReplyStatus(getString(R.string.mail_verify_reply_auto));
			}

		}

	}

	/**
	 * Drops one trailing ";". For example, "a;b;" becomes "a;b", while "a;b" stays the same
	 * because its last ";" is at index 1, below length minus one. Null and empty values are
	 * returned unchanged.
	 */
	private String analyUserName(String sender) {
		if (!TextUtils.isEmpty(sender)) {
			if (sender.lastIndexOf(";") >= sender.length() - 1) {
				sender = sender.substring(0, sender.length() - 1);
			}
		}
		return sender;
	}

	/**
	 * Formats the from list after nickname substitution, which changes the detail's own address
	 * objects. A null from list falls back to the given user name.
	 */
	private String getMailSender(AlvedexMailDetail mailDetail, String mUserName) {
		String sender = null;
		if (mailDetail.fromList != null) {
			sender = MailAddress.toString(convertNickName(mailDetail.fromList));
		} else {
			sender = mUserName;
		}
		return sender;
	}

	/**
	 * Prefers hyperText and falls back to plainText when it is empty. Either one is loaded into
	 * the WebView as text/html.
	 */
	private String showWhichContent(AlvedexMailDetail mailDetail) {
		String content = null;
		if (!TextUtils.isEmpty(mailDetail.hyperText)) {
			content = mailDetail.hyperText;
		} else {
			content = mailDetail.plainText;
		}
		return content;
	}

	/**
	 * Loads the mail under review and fills the review panel. It hides the WebView, swaps
	 * nicknames into every address list and writes the header, a link to the full content and a
	 * preview. "P" and "B" mails get their explanatory text in reviewer mode. Others get an event
	 * header when present and the summary, with "..." and a link appended when it is longer than
	 * 99 characters.
	 */
	private void readVerifyMail(String verifyId) {
		mDataManager.readVerifyMail(mailBox.username, verifyId,
				new MailHelperCallback<AlvedexMailDetail>() {
					@Override
					public void onStart() {
						super.onStart();
						DialogManager.showProgressDialog(context, null);
					}

					@Override
					public void onFailed(int errCode, String errMsg) {
						super.onFailed(errCode, errMsg);
						boolean isProcessed = MailErrorProcessor.processError(
								AlvedexMailDetailActivity.this, mDataManager
										.getAccount(mailBox.username), errCode,
								errMsg);
						if (!isProcessed) {
							if (errCode == 2) {
								com.torrivia.android.basic.util.ToastUtil
										.showToast(R.string.mail_not_exsit);
								delayFinish();
							} else {
								com.torrivia.android.basic.util.ToastUtil
										.showToast(errMsg);
								showFailedView();
							}
						}
					}

					@Override
					public void onSuccess(AlvedexMailDetail result) {
						super.onSuccess(result);
						if (result != null) {
							log.d(result.toString());
							EventModel eventModel = result.event;
							mailcontent_tv.setVisibility(View.GONE);
							result.toList = convertNickName(result.toList);
							result.fromList = convertNickName(result.fromList);
							result.ccList = convertNickName(result.ccList);
							result.bccList = convertNickName(result.bccList);

							showMoreVerifyContent(
									verify_mail_more,
									result,
									"以下为邮件的预览，要查看完整邮件内容，请点击：",
									result.subject
											+ ".eml");
							HTMLUtil.setVerifyMailHead(result,
									verify_mail_head);
							String sender = getMailSender(result, mailBox.username);
							if (!TextUtils.isEmpty(result.alvedexFlag)
									&& result.alvedexFlag.contains("P")) {
								verify_mail_event_head.setVisibility(View.GONE);
								analysisDecryptMC(verify_mail_content, sender,
										true);
							} else if (!TextUtils.isEmpty(result.alvedexFlag)
									&& result.alvedexFlag.contains("B")) {
								verify_mail_event_head.setVisibility(View.GONE);
								analysisImmolationMC(verify_mail_content,
										sender, true);
							} else {
								if (eventModel != null) {
									verify_mail_event_head
											.setVisibility(View.VISIBLE);
									TextUtil.setVerifyEventText(
											verify_mail_event_head,
											eventModel.organizer.username,
											eventModel.startTime,
											eventModel.endTime,
											eventModel.location);
								}
								String summary = AlvedexMail
										.summary(result.hyperText);
								if (summary.length() > 99) {
									showMoreVerifyContent(verify_mail_content,
											result, summary + "...",
											"[查看完整邮件内容]");
								} else {
									verify_mail_content.setText(summary);
								}
							}
						}

					}

					@Override
					public void onCancle() {
						super.onCancle();
						com.torrivia.android.basic.util.ToastUtil
								.showToast("已取消该邮件的加载！");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						DialogManager.dismissDialog();
					}
				});
	}

	/**
	 * Shows normalString followed by lightString as one clickable span. LinkMovementMethod is what
	 * lets the span receive taps. A tap saves the current review detail and then renders the
	 * previewed detail with isShowVerifyDetail set, and onBackAction returns to the review.
	 */
	private void showMoreVerifyContent(TextView textView,
			final AlvedexMailDetail mailDetail, String normalString,
			String lightString) {
		SpannableString linkText = new SpannableString(lightString);
		ShuoMClickableSpan linkSpan = new ShuoMClickableSpan("", this,
				R.color.default_blue_color);
		linkSpan
				.setOnClickSelectTextListener(new ShuoMClickableSpan.IOnClickSelectTextListener() {

					@Override
					public void onClick() {
						addLeftAction(R.drawable.ml_icon_left, "返回");
						hideBottomOperateView();
						// Must run before initViewData, because it snapshots the static
						// mailDetail, which initViewData overwrites with the previewed detail.
						savaTempMail();
						mailDetail.isShowVerifyDetail = true;
						initViewData(mailDetail);
					}
				});

		linkText.setSpan(linkSpan, 0, linkText.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		textView.setText(normalString);
		textView.append(linkText);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Non-null only while a reviewed mail's full content is shown. onBackAction treats a non-null
	 * value as a request to go back to the review.
	 */
	private AlvedexMailDetail tempMailDetail = null;

	/**
	 * Snapshots the current detail and folder name through the detail's convert and switches the
	 * screen to reviewer mode.
	 */
	private void savaTempMail() {
		tempMailDetail = AlvedexMailDetail.convert(mailDetail);
		tempFolderName = new String(folderName);
		isVerifyPerson = true;
	}

	/**
	 * Labels are set only when the server returns at least one. Otherwise the list cleared in
	 * readMailDetail stays empty, and failures are ignored.
	 */
	private void queryMailLabels() {
		mDataManager.queryMailLabel(mailBox.username, mFolder, mailBox, null,
				new MailHelperCallback<List<LabelModel.UserLabel>>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailed(int errCode, String errMsg) {
						super.onFailed(errCode, errMsg);
					}

					@Override
					public void onSuccess(List<LabelModel.UserLabel> result) {
						super.onSuccess(result);
						if (result != null && result.size() > 0) {
							mDetailHead.setLabelList(result);
						}
					}

					@Override
					public void onCancle() {
						super.onCancle();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				});
	}

	/**
	 * Also stores the tapped attachment statically for the save flow. For an image it collects
	 * every image attachment in adapter order, with index as the tapped image's rank. For example,
	 * [img, pdf, img] tapped at position 2 sends two files with index 1. Any other file is sent
	 * alone with index 0.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		attachmentModel = (AttachmentModel) adapterView.getAdapter().getItem(
				position);
		ArrayList<FileModel> attachFiles = new ArrayList<FileModel>();
		int index = 0;
		if (FileUtil.isImage(attachmentModel.attachmentName)) {
			int imgCnt = 0;
			int cnt = adapterView.getAdapter().getCount();
			for (int i = 0; i < cnt; i++) {
				AttachmentModel attachmentModel = (AttachmentModel) adapterView
						.getAdapter().getItem(i);
				if (FileUtil.isImage(attachmentModel.attachmentName)) {
					MailAttachFile mailAttachFile = new MailAttachFile(mContext,
							mailDetail.accountId, attachmentModel);
					attachFiles.add(mailAttachFile);
					if (i == position) {
						index = imgCnt;
					}
					imgCnt++;
				}
			}

		} else {
			MailAttachFile mailAttachFile = new MailAttachFile(mContext,
					mailDetail.accountId, attachmentModel);
			attachFiles.add(mailAttachFile);
		}

		Intent intent = new Intent(mContext, MailFileDetailActivity.class);
		intent.putExtra("file_list", attachFiles);
		intent.putExtra("index", index);
		startActivity(intent);

	}

	/**
	 * Lets another screen set the attachment whose name onActivityResult uses when a save location
	 * comes back.
	 */
	public static void setAttachmentModel(AttachmentModel model) {
		attachmentModel = model;
	}

	/**
	 * Null before the first render and after onDestroy.
	 */
	public static AlvedexMailDetail getMailDetail() {
		return mailDetail;
	}

	/**
	 * 邮件操作回调邮件详情页的回调事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode. Code 14 follows a move and code 10 carries a save location,
		// and only code 10 also checks the request code.
		switch (resultCode) {

		case 14:
			LOG.d("onActivityResult ···");
			// A folder whose type is "3" posts a move event and keeps the list as it is. Any other
			// folder drops the moved mail from mMailList and loads a neighbour.
			if (mFolder.type.equals("3")) {
				MailListUpdateEvent mailListUpdateEvent = new MailListUpdateEvent(
						MailListUpdateEvent.FROM_DETAIL_ACTIVITY, mFolder.username,
						mFolder.navName);
				mailListUpdateEvent.isMoveMail = true;
				EventBus.getDefault().post(mailListUpdateEvent);

			} else {
				removeMail(mPosition);
			}
			break;

		case 10:
			if (requestCode == REQUEST_SAVE_ATTACH) {
				// 当前附件保存回调
				String path = data.getExtras().getString("save_path");
				// getName keeps only the last path segment of the attachment name, so the file is
				// saved directly under the chosen directory.
				String fileName = new File(attachmentModel.attachmentName).getName();
				File file = new File(path, fileName);
				if (file.exists()) {
					com.torrivia.android.basic.util.ToastUtil
							.showToast(R.string.mail_file_already_add);
				} else {
				    AlvedexDownloadDialog downloadDlg = new AlvedexDownloadDialog(this);
				    downloadDlg.setAccount(mailBox.username);
				    downloadDlg.showDownloadDialog(file,fileName,attachmentModel.attachmentPath);
					
				}
			}

			break;

		}
	}

	/**
	 * Re-reads the list from the database for mFolder, relocates the current uuid in it and
	 * renders that mail. It does nothing while mFolder is null.
	 */
	void onMailListUpdate() {
		if (mFolder != null) {

			mDataManager.getDBMailList(mUserName,  mFolder.folderType, mFolder._id,
					senderAddress, new DataManager.IDataReadyListener<List<AlvedexMail>>() {

						@Override
						public void onDataReady(List<AlvedexMail> list) {
							mMailList = list;
							mPosition = findFromRam(mMailList, uuid);
							AlvedexMail mail = mMailList.get(mPosition);

							readMail(mail);
						}

					});

		}
	}

	/**
	 * EventBus calls this on the main thread. Only events for this screen's user name reload the
	 * list, so the "all_account" user reacts only to events that carry that exact name.
	 */
	public void onEventMainThread(MailListUpdateEvent event) {
		log.d("userName:" + event.userName + "  folderName:"
				+ event.folderName);
		// FROM_DETAIL_ACTIVITY is the value this screen posts itself from setRead, removeMail and
		// onActivityResult. Skipping it keeps the screen's own list updates from reloading the
		// list here.
		if (event.from != MailListUpdateEvent.FROM_DETAIL_ACTIVITY) {
			if (mUserName.equals(event.userName)) {
				onMailListUpdate();
			}
		}
	}

	/**
	 * The subject resource is formatted with the mail's subject. On success the reply buttons are
	 * hidden, the status shows the chosen answer, and a list-refresh broadcast is sent. A failure
	 * the error processor does not handle shows the server message.
	 */
	private void replyCalendarMail(final int subjectResId,
			final int contentResId, final String replyFlag) {

		String subject = String.format(getString(subjectResId),
				mailDetail.subject);
		final String replyContent = getString(contentResId);
		mDataManager.replyCalendarMail(mailBox.username, replyFlag, subject,
				replyContent, mailDetail, mailBox, new MailHelperCallback<Object>() {

					@Override
					public void onStart() {
						DialogManager.showProgressDialog(context, null);
					}

					@Override
					public void onFailed(int errCode, String errMsg) {
						boolean isProcessed = MailErrorProcessor
								.processError(context, mailBox.username,
										errCode, errMsg);
						if (!isProcessed) {
							com.torrivia.android.basic.util.ToastUtil
									.showToast(errMsg);
						}
					}

					@Override
					public void onSuccess(Object result) {
						String content = String.format(
								getString(R.string.mail_event_reply_status),
								getString(contentResId));
						event_reply_yes.setVisibility(View.GONE);
						event_reply_no.setVisibility(View.GONE);
						event_reply_wait.setVisibility(View.GONE);
						event_status.setText(content);

						sendBroadcast(new Intent(
								"com.alvedex.android.mail.BROADCAST_REFRESH_MAILLIST"));
					}

					@Override
					public void onFinish() {
						DialogManager.dismissDialog();
					}

					@Override
					public void onCancle() {
						DialogManager.dismissDialog();
					}
				});
	}

	/**
	 * "0", "1" and "2" give the formatted yes, no or wait status. Any other value, null included,
	 * gives "", which initViewData reads as not yet answered.
	 */
	private String getReplyCalendarContent(String replyFlag) {
		int contentResId = 0;
		if (REPLY_MAIL_ACCECT.equals(replyFlag)) {
			contentResId = R.string.mail_event_reply_yes;
		} else if (REPLY_MAIL_REJECT.equals(replyFlag)) {
			contentResId = R.string.mail_event_reply_no;
		} else if (REPLY_MAIL_WAIT.equals(replyFlag)) {
			contentResId = R.string.mail_event_reply_wait;
		} else {
			return "";
		}
		return String.format(getString(R.string.mail_event_reply_status),
				getString(contentResId));
	}

	/**
	 * Builds up to three lines for accepted, tentative and declined attendees, in that order,
	 * separated by newlines. An empty list's line is skipped, so "" comes back when nobody has
	 * replied.
	 */
	private String getSentCalendarContent(EventModel eventModel) {
		StringBuilder builder = new StringBuilder();
		if (!isEmptyList(eventModel.replyAcceptedAttendee)) {
			builder.append(String.format(
					getString(R.string.mail_event_yes_list),
					getListUsers(eventModel.replyAcceptedAttendee)));
		}

		if (!isEmptyList(eventModel.replyTentativeAttendee)) {
			if (builder.length() > 0) {
				builder.append("\n");
			}
			builder.append(String.format(
					getString(R.string.mail_event_wait_list),
					getListUsers(eventModel.replyTentativeAttendee)));
		}

		if (!isEmptyList(eventModel.replyDeclinedAttendee)) {
			if (builder.length() > 0) {
				builder.append("\n");
			}
			builder.append(String.format(getString(R.string.mail_event_no_list),
					getListUsers(eventModel.replyDeclinedAttendee)));
		}
		return builder.toString();
	}

	/**
	 * Joins the names with ";" and no trailing separator. For example, [a, b, c] gives "a;b;c",
	 * and an empty list gives "".
	 */
	private String getListUsers(List<String> users) {
		StringBuilder builder = new StringBuilder();
		for (String name : users) {
			if (builder.length() > 0) {
				builder.append(";");
			}
			builder.append(name);
		}
		return builder.toString();
	}

	/**
	 * Sends the review decision with the typed feedback. On success, a status ending in "1" shows
	 * the accepted text, and any other status shows the rejected text, in place of the controls.
	 */
	private void replyVerifyMail(String verifyId, String feedback,
			final String status) {
		mDataManager.auditMail(mailBox.username, verifyId, feedback, status,
				new MailHelperCallback<AuditModel>() {

					@Override
					public void onStart() {
						DialogManager.showProgressDialog(context, null);

					}

					@Override
					public void onFailed(int errCode, String errMsg) {
						boolean isProcessed = MailErrorProcessor
								.processError(context, mailBox.username,
										errCode, errMsg);
						if (!isProcessed) {
							com.torrivia.android.basic.util.ToastUtil
									.showToast(errMsg);
						}
					}

					@Override
					public void onSuccess(AuditModel result) {
						String s;
						if (status.endsWith("1")) {
							s = getString(R.string.mail_verify_reply_accept_0);
						} else {
							s = getString(R.string.mail_verify_reply_reject_0);
						}
						showVerifyReplyStatus(s);
					}

					@Override
					public void onFinish() {
						DialogManager.dismissDialog();
					}

					@Override
					public void onCancle() {
						DialogManager.dismissDialog();

					}
				});
	}

	/**
	 * Replaces the accept, reject and feedback controls with a status line. initVerifyView is the
	 * reverse.
	 */
	private void showVerifyReplyStatus(String replyContent) {
		verify_mail_accept.setVisibility(View.GONE);
		verify_mail_reject.setVisibility(View.GONE);
		verify_mail_edit.setVisibility(View.GONE);
		verify_mail_reply.setVisibility(View.VISIBLE);
		verify_mail_reply.setText(replyContent);
	}

	private void initVerifyView() {
		verify_mail_accept.setVisibility(View.VISIBLE);
		verify_mail_reject.setVisibility(View.VISIBLE);
		verify_mail_edit.setVisibility(View.VISIBLE);
		verify_mail_reply.setVisibility(View.GONE);
	}

	/**
	 * -1 until a mail has been located in mMailList.
	 */
	private int mPosition = -1;

	/**
	 * Removes the entry and posts a self-tagged event, which this screen's own handler ignores. An
	 * empty list finishes the screen. Otherwise the position is clamped. For example, with 3
	 * mails, removing index 2 moves to index 1, while removing index 0 stays at 0 and shows the
	 * former second mail.
	 */
	private void removeMail(int position) {
		mMailList.remove(position);
		EventBus.getDefault()
				.post(new MailListUpdateEvent(
						MailListUpdateEvent.FROM_DETAIL_ACTIVITY, mFolder.username,
						mFolder.navName));
		if (mMailList.size() == 0) {
			mPosition = -1;
			finish();
		} else {
			if (position < mMailList.size()) {
				mPosition = position;
			} else {
				mPosition = mMailList.size() - 1;
			}
			mailBox = mMailList.get(mPosition);

			readMail(mailBox);
		}
	}

	private void doDeleteMail(final AlvedexMail mailBox) {
		// The folder is captured once, so the callbacks use the folder in effect when the delete
		// began. With no folder nothing is sent.
		final AlvedexFolder folder = mFolder;

		if (folder != null) {
			List<AlvedexMail> mailList = new ArrayList<AlvedexMail>();
			mailList.add(mailBox);
			DialogManager.showProgressDialog(context,
					context.getString(R.string.mail_delete_email_title));
			DataManager
					.getInstance(mContext)
					.deleteMail(folder.username, folder, mailList,
							new MailHelperCallback<List<AlvedexMail>>() {
								@Override
								public void onStart() {
									super.onStart();
								}

								@Override
								public void onFailed(int errCode, String errMsg) {
									super.onFailed(errCode, errMsg);
									if (!MailErrorProcessor.processError(
											AlvedexMailDetailActivity.this,
											folder.username, errCode, errMsg)) {
										MailErrorProcessor
												.showErrMsg(R.string.mail_result_failed);
									}
								}

								@Override
								public void onSuccess(List<AlvedexMail> result) {
									super.onSuccess(result);
									// From the assistant entry the screen just finishes. Otherwise
									// the deleted mail leaves mMailList and the neighbour chosen
									// by removeMail loads.
									if (mFrom == FROM_MAIL_ASSISTANT) {
										finish();
									} else {
										removeMail(mPosition);
									}
								}

								@Override
								public void onFinish() {
									super.onFinish();
									DialogManager.dismissDialog();
								}

								@Override
								public void onCancle() {
									super.onCancle();
								}
							});
		}
	}

}
