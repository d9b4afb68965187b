/*
 * Shows a titled list of choices in a dialog and carries out the one the user taps, with the
 * choices and the handling both chosen by the action code given to the constructor. The
 * constructor dims the host activity's window, and the dismiss listener restores it. onCreate
 * attaches an adapter over contentList, and initDialogTileName then sets the title and either
 * fills fixed entries or starts an asynchronous folder query. The setters must be called before
 * show(), because onCreate and onItemClick read their values. onItemClick turns the tapped row
 * into an intent or a call on the host activity, then dismisses.
 */
package com.alvedex.android.mail.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.activity.AlvedexFeedbackActivity;
import com.alvedex.android.mail.activity.AlvedexFileManagerActivity;
import com.alvedex.android.mail.activity.AlvedexMailDetailActivity;
import com.alvedex.android.mail.activity.AlvedexWriteMailActivity;
import com.alvedex.android.mail.activity.MailFileDetailActivity;
import com.alvedex.android.mail.adapter.AlvedexTextViewAdapter;
import com.alvedex.android.mail.common.AppHelper;
import com.alvedex.android.mail.common.AlvedexAPI;
import com.alvedex.android.mail.common.AlvedexTextItemData;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.data.MailHttpResponseHandler;
import com.alvedex.android.mail.fileuploader.MailAttachFile;
import com.alvedex.android.mail.model.AttachmentModel;
import com.alvedex.android.mail.model.BaseModel;
import com.alvedex.android.mail.model.FolderModel;
import com.alvedex.android.mail.model.LabelModel;
import com.alvedex.android.mail.plugin.http.AlvedexMailHttpClient;
import com.loopj.android.http.RequestParams;
import com.alvedex.android.libs.util.FileOpenUtil;
import com.alvedex.android.libs.util.FileUtil;
import com.torrivia.android.basic.util.JsonUtil;
import com.torrivia.android.basic.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AlvedexListViewDialog extends Dialog implements AdapterView.OnItemClickListener {
	private Activity context;
	private TextView titlename_tv;
	private ListView content_listview;
	private AlvedexTextViewAdapter textViewAdapter;
	/**
	 * The same list object goes to the adapter in onCreate and is afterwards only cleared and
	 * refilled, each time followed by notifyDataSetChanged.
	 */
	private List<Object> contentList;
	/**
	 * Holds one of the constants below; it selects the title and entries built in
	 * initDialogTileName and the branch taken in onItemClick.
	 */
	private int action;
	private String titleName;
	/**
	 * Sent unchanged by queryLabelList and queryFolderList; it stays null if setParams is never
	 * called.
	 */
	private RequestParams params;
	
	private String attachmentFile;
	private AttachmentModel attachmentModel;
	private String mUserName;
	
	/**
	 * Action codes for the constructor. MARK_LABEL_MAILDETAIL and DIALOG_MARK_LABEL only set a
	 * title: onItemClick has no branch for them, so a tap just dismisses.
	 */
	public static final int DIALOG_MARK_LABEL = 100000;	
	public static final int DIALOG_MOVE_MAIL = 100001;
	public static final int DIALOG_OPERATE_FILE_FROM_EMAIL = 100003;
	public static final int DIALOG_OPERATE_FILE_FROM_ATTACH = 100004;
	public static final int DIALOG_WRITE_FILE = 100005;
	public static final int MARK_LABEL_MAILDETAIL = 1;

	/**
	 * username selects the account used for HTTP requests and is passed on to the attachment and
	 * file-manager screens.
	 */
	public AlvedexListViewDialog(final Activity context, int action, String username) {
		super(context, R.style.ML_Dialog);
		this.context = context;
		this.action = action;
		contentList = new ArrayList<Object>();
		mUserName = username;
		
		// Dims the host window to alpha 0.7 as soon as the dialog is constructed; the listener
		// below sets it back to 1 on dismiss.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.7f;
        context.getWindow().setAttributes(lp);
        
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		        lp.alpha = 1f;
		        context.getWindow().setAttributes(lp);
			}
		});
	}
	
	public void setParams(RequestParams params) {
		this.params = params;
	}
	
	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}
	
	/**
	 * Copies the strings into the existing list. initDialogTileName adds its default entries only
	 * when the list is empty, so entries set here replace those defaults.
	 */
	public void setContentList(List<String> contentList) {
		this.contentList.clear();
		this.contentList.addAll(contentList);
	}
	
	public void setAttachmentFile(String attachmentFile) {
		this.attachmentFile = attachmentFile;
	}
	
	public void setAttachmentModel(AttachmentModel attachmentModel) {
		this.attachmentModel = attachmentModel;
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.alvedex_dialog_listview);
        
        titlename_tv = (TextView) findViewById(R.id.titlename_tv);
        content_listview = (ListView) findViewById(R.id.content_listview);
        content_listview.setOnItemClickListener(this);
        
        // The adapter must exist before initDialogTileName runs, because its branches call
        // notifyDataSetChanged on it.
        textViewAdapter = new AlvedexTextViewAdapter(context, contentList);
        content_listview.setAdapter(textViewAdapter);
        
        initDialogTileName();
	}

    private void initDialogTileName() {
    	switch (action) {
    	case MARK_LABEL_MAILDETAIL:
    		titlename_tv.setText("标记标签");
    		break;
		case DIALOG_MARK_LABEL:
			titlename_tv.setText("标记标签");
			break;
		case DIALOG_MOVE_MAIL:
			titlename_tv.setText("移除至");
			// Folders arrive asynchronously using the params from setParams(); the list is replaced
			// when the response comes back.
			queryFolderList();
			break;
		case DIALOG_OPERATE_FILE_FROM_EMAIL:
			titlename_tv.setText("附件操作");
			// A title set through setTitleName replaces the fixed text; a null or empty one keeps
			// it.
			if(!TextUtils.isEmpty(titleName)) {
				titlename_tv.setText(titleName);
			}
			// The default entries line up with onItemClick for this action: position 0 opens the
			// file and position 1 mails it.
			if(contentList.size() == 0) {
				contentList.add("打开附件");
				contentList.add("邮件发送");
				textViewAdapter.notifyDataSetChanged();
			}
			break;
		case DIALOG_OPERATE_FILE_FROM_ATTACH:
			titlename_tv.setText("附件操作");
			if(!TextUtils.isEmpty(titleName)) {
				titlename_tv.setText(titleName);
			}
			// The order matters, because onItemClick handles positions 0, 1 and 2 in this order:
			// send, save, open with another app.
			if(contentList.size() == 0) {
				contentList.add("发送文件");
				contentList.add("保存至手机");
				contentList.add("选择其他应用打开");
				textViewAdapter.notifyDataSetChanged();
			}
			break;
		case DIALOG_WRITE_FILE:
			titlename_tv.setText("附件操作");
			FileUtil.getFileSuffix(attachmentFile);
			// The entries are matched by text in onItemClick rather than by position, because
			// preview and re-upload are optional. With no attachmentFile and a failed upload, the
			// list is delete, re-upload, so position 1 is re-upload. attachmentModel must already
			// be set for this action.
			if(contentList.size() == 0) {
				contentList.add(context.getString(R.string.mail_delete));
				if (!TextUtils.isEmpty(attachmentFile)){
					contentList.add(context.getString(R.string.mail_preview));
				}
				if (attachmentModel.isFailed){
					contentList.add(context.getString(R.string.mail_reupload));
				}
				textViewAdapter.notifyDataSetChanged();
			}
			break;
		}
    }
    
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		// Used only by the DIALOG_WRITE_FILE branch, which compares row text against the same
		// string resources that built the list.
		String menu;
		switch (action) {
		case DIALOG_OPERATE_FILE_FROM_EMAIL:
			if(position == 0) {
				// Wraps the single attachment in a one-element list under "file_list" for
				// MailFileDetailActivity.
				MailAttachFile mailAttachFile = new MailAttachFile(context, mUserName, attachmentModel);
				ArrayList<MailAttachFile> fileArrayList = new ArrayList<MailAttachFile>();
				fileArrayList.add(mailAttachFile);
				Intent intent = new Intent(context, MailFileDetailActivity.class);
				intent.putExtra("file_list", fileArrayList);
				context.startActivity(intent);
			} else if(position == 1) {
				Intent intent = new Intent(context, AlvedexWriteMailActivity.class);
				// Account id and mail id come from AlvedexMailDetailActivity.getMailDetail(), not
				// from mUserName.
				intent.putExtra(AlvedexWriteMailActivity.KEY_WRITE_TYPE, AlvedexTextItemData.MAIL_ATTACH);
				intent.putExtra("AttachmentModel", attachmentModel);
				intent.putExtra("username", AlvedexMailDetailActivity.getMailDetail().accountId);
				intent.putExtra(AlvedexWriteMailActivity.KEY_MAIL_DETAIL_ID, AlvedexMailDetailActivity.getMailDetail()._id);
				context.startActivity(intent);
			}
			break;
		case DIALOG_OPERATE_FILE_FROM_ATTACH:
			if(position == 0) {
				Intent intent = new Intent(context, AlvedexWriteMailActivity.class);
				intent.putExtra(AlvedexWriteMailActivity.KEY_WRITE_TYPE, AlvedexTextItemData.MAIL_ATTACH);
				intent.putExtra("AttachmentModel", attachmentModel);
				intent.putExtra("username", AlvedexMailDetailActivity.getMailDetail().accountId);
				intent.putExtra(AlvedexWriteMailActivity.KEY_MAIL_DETAIL_ID, AlvedexMailDetailActivity.getMailDetail()._id);
				context.startActivity(intent);
			} else if(position == 1) {
				// Starts the file manager for a result with request code 1; the result goes to the
				// host activity, since this dialog is dismissed right after.
				Intent intent = new Intent(context, AlvedexFileManagerActivity.class);
				intent.putExtra("save_attach", true);
				intent.putExtra("username", mUserName);
				context.startActivityForResult(intent, 1);
			} else if(position == 2) {
				// The path is the attach directory string joined directly with attachmentName. The
				// file is opened only if it already exists locally; otherwise a toast is shown.
				File attactFile = new File(AppHelper.getInstance().getAttachFilePath(context) + attachmentModel.attachmentName);
				if(null != attactFile && attactFile.exists()) {
					FileOpenUtil.openFile(context, AppHelper.getInstance().getAttachFilePath(context) + attachmentModel.attachmentName);
				}else{
					ToastUtil.showToast(R.string.mail_file_not_download);
				}
			}
			break;
		case DIALOG_WRITE_FILE:
			menu = (String) contentList.get(position);
			if (menu.equals(context.getString(R.string.mail_delete))){
				// Delete is forwarded only to the two known host activity types; any other host
				// ignores it.
				if (context instanceof AlvedexWriteMailActivity){
					((AlvedexWriteMailActivity) context).doRemoveAttachment(attachmentModel);
				} else if (context instanceof AlvedexFeedbackActivity){
					((AlvedexFeedbackActivity)context).doRemoveAttachment(attachmentModel);
				}
			} else if (menu.equals(context.getString(R.string.mail_preview))){
				if (context instanceof AlvedexWriteMailActivity){
					FileOpenUtil.openFile(context, attachmentFile);
				} else if (context instanceof AlvedexFeedbackActivity){
					FileOpenUtil.openFile(context, attachmentFile);
				}
			} else if (menu.equals(context.getString(R.string.mail_reupload))){
				// Re-upload is handled only when the host is AlvedexWriteMailActivity.
				if (context instanceof AlvedexWriteMailActivity){
					((AlvedexWriteMailActivity)context).uploadFile(attachmentModel);
				}
			}
			break;
		}				
		// Runs after every tap, for every action and position.
		dismiss();
	}
		
	/**
	 * Sends a GET to the label-list URL for mUserName's account with params. On success it parses
	 * a LabelModel and replaces the list contents with its labelList.
	 */
	public void queryLabelList() {
		AlvedexAccount mAlvedexAccount = DataManager.getInstance(context).getAccount(mUserName);
		AlvedexMailHttpClient alvedexHttpClient = AlvedexMailHttpClient.getInstance(getContext(), mAlvedexAccount);
		alvedexHttpClient.get(AlvedexAPI.buildUrl(mUserName, AlvedexAPI.URL_MAIL_LIST_QUERYLABELLIST), params, new MailHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
                LabelModel labelModel = JsonUtil.getInstance().fromJson(responseString, LabelModel.class);
                BaseModel.validateResponseStatus(context, labelModel);
                contentList.clear();
                contentList.addAll(labelModel.labelList);
                textViewAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Follows the same steps as queryLabelList, but sends a POST with the activity context,
	 * targets the folder-list URL and refills the list from folderList.
	 */
	public void queryFolderList() {
		AlvedexAccount mAlvedexAccount = DataManager.getInstance(context).getAccount(mUserName);
		AlvedexMailHttpClient alvedexHttpClient = AlvedexMailHttpClient.getInstance(getContext(), mAlvedexAccount);
		alvedexHttpClient.post(context, AlvedexAPI.buildUrl(mUserName, AlvedexAPI.URL_MAIL_LIST_QUERYFOLDERLIST), params, new MailHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
                FolderModel folderModel = JsonUtil.getInstance().fromJson(responseString, FolderModel.class);
                BaseModel.validateResponseStatus(context, folderModel);
                contentList.clear();
                contentList.addAll(folderModel.folderList);
                textViewAdapter.notifyDataSetChanged();
			}
		});
	}
}
