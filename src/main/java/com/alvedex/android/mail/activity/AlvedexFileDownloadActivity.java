/*
 * Shows one mail attachment passed in the intent and lets the user download it into the attachment
 * folder, open it, preview it as an image, or save it elsewhere. initView binds the views and
 * calls initAttachmentData, which picks the layout from whether the local copy exists and what its
 * suffix is. Taps on download_btn or download_operate_tv call downloadFile, whose handler
 * callbacks drive isDownloading, the progress bar and, in onFinish, a fresh initAttachmentData
 * run. requestHandle is shared by downloadFile, the cancel path in onClick and onFinish. Every
 * local path is built as default_savafile_path plus a separator plus localFileName of the
 * attachment name.
 */
package com.alvedex.android.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.AppHelper;
import com.alvedex.android.mail.common.AlvedexAPI;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.model.AttachmentModel;
import com.alvedex.android.mail.plugin.http.AlvedexMailHttpClient;
import com.alvedex.android.mail.widget.AlvedexDownloadDialog;
import com.alvedex.android.mail.widget.AlvedexListViewDialog;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.alvedex.android.libs.util.FileOpenUtil;
import com.torrivia.android.basic.util.ImageUtil;
import com.torrivia.android.basic.util.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

/** 
 * 文件下载
 */
public class AlvedexFileDownloadActivity extends AlvedexBaseActivity {

	Logger log = Logger.getLogger(AlvedexFileDownloadActivity.class);

	public ImageView fileicon_img,browse_file_img;

	public TextView filename_tv,browse_filename_tv,
					download_operate_tv,label_download_tv,label_save_as_tv,filesize_tv;

	public Button download_btn;

	public AttachmentModel attachmentModel;

	public RelativeLayout browse_layout,download_progress_layout;

	public ProgressBar download_progressbar;

	public LinearLayout download_layout;

	/**
	 * Attachment folder read from AppHelper in initView; every local copy of the attachment lives
	 * directly inside it.
	 */
	private String default_savafile_path = null;
	
	/**
	 * Set in onStart and cleared in onFinish of the download handler, or when the download is
	 * cancelled. While it is set, the
	 * title-bar menu is refused.
	 */
	private boolean isDownloading = false;
	
	private AlvedexAccount mAccount;
	
	/**
	 * Request code for the folder chooser. Its result is only acted on when the result code is 10,
	 * which AlvedexFileManagerActivity sets on save.
	 */
	public final static int REQUEST_SAVE_ATTACH = 1;

	//  用于取消http下载请求
	RequestHandle requestHandle;
	
	/**
	 * Runs the delayed delete after a cancel on the main thread, so the button can be re-enabled
	 * there.
	 */
	Handler mHandler=new Handler();

	@Override
	public void initView() {
		// mUserName comes from the base activity; the account is later used for the list dialog
		// and for building the download URL and HTTP client.
		mAccount = DataManager.getInstance(AlvedexFileDownloadActivity.this).getAccount(mUserName);
		addActivity(this);
		setContentView(R.layout.alvedex_activity_filedownload);
		// Must be read before initAttachmentData, which builds the local file path from it.
		default_savafile_path = AppHelper.getInstance().getAttachFilePath(this);
		// May be null; initAttachmentData and doRightAction then do nothing, and the download_btn
		// click branch checks it too.
		attachmentModel = (AttachmentModel) getIntent().getSerializableExtra("AttachmentModel");
		
		download_layout	= (LinearLayout) findViewById(R.id.download_layout);
		fileicon_img = (ImageView) findViewById(R.id.fileicon_img);
		filename_tv = (TextView) findViewById(R.id.filename_tv);
		filesize_tv = (TextView) findViewById(R.id.filesize_tv);
		download_progress_layout = (RelativeLayout) findViewById(R.id.download_progress_layout);
		download_progressbar = (ProgressBar) findViewById(R.id.download_progressbar);
		download_operate_tv	= (TextView) findViewById(R.id.download_operate_tv);
		download_operate_tv.setOnClickListener(this);
		label_save_as_tv = (TextView) findViewById(R.id.label_save_as_tv);
		label_save_as_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		label_save_as_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		label_save_as_tv.setOnClickListener(this);
		download_btn = (Button) findViewById(R.id.download_btn);
		label_download_tv = (TextView) findViewById(R.id.label_download_tv);
		download_btn.setOnClickListener(this);
		browse_layout = (RelativeLayout) findViewById(R.id.browse_layout);
		browse_file_img = (ImageView) findViewById(R.id.browse_file_img);
		browse_filename_tv = (TextView) findViewById(R.id.browse_filename_tv);
		initAttachmentData();
	}

	/**
	 * Chooses one of three states: no local copy shows the download layout with the file-type
	 * icon; a local .png, .jpg or .jpeg shows the browse layout with the image; any other local
	 * file shows the download layout with the open text, and if FileOpenUtil reports it cannot be
	 * opened, the button is hidden and the save-as link shown. onFinish calls it again after each
	 * download.
	 */
	private void initAttachmentData() {
		if(attachmentModel != null ){
			browse_filename_tv.setText(attachmentModel.attachmentName);
			filename_tv.setText(attachmentModel.attachmentName);
			filesize_tv.setText(FileUtil.getMemorySizeString(attachmentModel.attachmentSize));
			download_progress_layout.setVisibility(View.GONE);
			if(attachmentModel.attachmentName == null) {
				ToastUtil.showToast("\u6587\u4ef6\u4e3a\u7a7a");
			} else {
				// Example: folder "/sdcard/mail" and attachment name "docs/a.pdf" give
				// "/sdcard/mail/a.pdf", because localFileName keeps only the last component.
				String filePath = default_savafile_path + File.separator
								+ localFileName(attachmentModel.attachmentName);
				File attactFile = new File(filePath);
				if (attactFile == null || !attactFile.exists()) {
					// 文件未下载
					browse_layout.setVisibility(View.GONE);
					download_layout.setVisibility(View.VISIBLE);
					// 设置文件类型图标
					fileicon_img.setImageResource(FileUtil.getFileIcon(attachmentModel.attachmentName));
					download_btn.setText("\u5f00\u59cb\u4e0b\u8f7d");
				} else {
					// 判断文件是否是图片类型
					String fileSuffix = FileUtil.getFileSuffix(attachmentModel.attachmentName);
					// Only these three exact suffixes take the preview branch; every other local
					// file goes to the open branch.
					if (fileSuffix.equals(".png") || fileSuffix.equals(".jpg") || fileSuffix.equals(".jpeg")) {
						browse_layout.setVisibility(View.VISIBLE);
						download_layout.setVisibility(View.GONE);
						ImageUtil.loadSdCardImage(filePath, browse_file_img);
					} else {
						browse_layout.setVisibility(View.GONE);
						download_layout.setVisibility(View.VISIBLE);
						download_btn.setVisibility(View.VISIBLE);
						download_btn.setText("\u6253\u5f00\u9644\u4ef6");
						// 设置文件类型图标
						fileicon_img.setImageResource(FileUtil.getFileIcon(attachmentModel.attachmentName));
						if (attactFile != null && attactFile.exists()) {
							long length = attactFile.length();
							log.d("================length:" + length);
							// 判断文件是否能打开
							boolean isOpened = FileOpenUtil.isOpenAble(context, filePath);
							if (!isOpened) {
									download_btn.setVisibility(View.GONE);
									label_download_tv.setText(R.string.mail_attach_save_as_msg);
									label_save_as_tv.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void setTitleBarAction() {
		addImageLeftAction(R.drawable.ml_icon_left);
		addImageRightAction(R.drawable.ml_icon_dian);
		setTitleName("\u9644\u4ef6\u6587\u4ef6");
	}

	@Override
	public void doRightAction() {
		// The menu is refused while a download runs, so the list dialog never acts on a
		// half-written file.
		if (isDownloading) {
			Toast.makeText(getApplicationContext(), "\u6587\u4ef6\u4e0b\u8f7d\u4e2d\uff0c \u4e0d\u652f\u6301\u6b64\u64cd\u4f5c", Toast.LENGTH_SHORT).show();
		} else if (attachmentModel != null) {
			// 显示右上角列表
			AlvedexListViewDialog operateListViewDialog = new AlvedexListViewDialog(context,AlvedexListViewDialog.DIALOG_OPERATE_FILE_FROM_ATTACH,mAccount.username);
			operateListViewDialog.setTitleName(attachmentModel.attachmentName);
			operateListViewDialog.setAttachmentModel(attachmentModel);
			operateListViewDialog.show();
			
			// Also stores the model through AlvedexMailDetailActivity's static setter.
			AlvedexMailDetailActivity.setAttachmentModel(attachmentModel);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.download_operate_tv) {
			// A set requestHandle means downloadFile was called and this path has not yet
			// cancelled it. Cancelling clears the flag, shows the button disabled, hides the
			// progress, and 500 ms later deletes the partial file and enables the button again.
			if(requestHandle != null){
				requestHandle.cancel(true);
				requestHandle = null;
				isDownloading = false;
				download_btn.setVisibility(View.VISIBLE);
				download_btn.setEnabled(false);
				mHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						delFile(default_savafile_path + File.separator + localFileName(attachmentModel.attachmentName));
						download_btn.setEnabled(true);
					}
				}, 500);
				download_progress_layout.setVisibility(View.GONE);
			}else{
				log.d("attach:" + attachmentModel.attachmentSize);
				File attactFile = new File(default_savafile_path + File.separator
						+ localFileName(attachmentModel.attachmentName));
				if (attactFile != null && attactFile.exists()) {
					long length = attactFile.length();
					log.d("length:" + length);
				}
				// Requests from offset 0 with endPos -1; how -1 is read is up to
				// AlvedexMailHttpClient.
				downloadFile(context, attachmentModel.attachmentName, attachmentModel.attachmentPath, 0, -1);
			}
		} else if (id == R.id.download_btn && attachmentModel != null) {
			// 直接以sdcard配置路径+文件名作为存放路径
			File attactFile = new File(default_savafile_path + File.separator
					+ localFileName(attachmentModel.attachmentName));
			// An existing local copy is opened instead of downloaded again; otherwise the button
			// is hidden and the download starts.
			if (attactFile != null && attactFile.exists()) {
				long length = attactFile.length();
				log.d("length:" + length);
				FileOpenUtil.openFile(context, default_savafile_path
						+ File.separator + localFileName(attachmentModel.attachmentName));
			} else {
				download_btn.setVisibility(View.INVISIBLE);
				downloadFile(context, attachmentModel.attachmentName, attachmentModel.attachmentPath, 0, -1);
			}
		} else if (id == R.id.label_save_as_tv) {
			// 跳转到文件选择器
			Intent intent = new Intent(context, AlvedexFileManagerActivity.class);
			intent.putExtra("save_attach", true);
			// save_attach=true makes the chooser return the folder without overwriting the default
			// attachment folder; the chosen path comes back in onActivityResult.
			context.startActivityForResult(intent, REQUEST_SAVE_ATTACH);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code first; 10 is what AlvedexFileManagerActivity passes to
		// setResult on save, and only then is the request code checked.
		switch (resultCode) {
		case 10:
			// 文件管理器
			if (requestCode == REQUEST_SAVE_ATTACH) {
				String path = data.getExtras().getString("save_path");
				// The target keeps the sanitized attachment name inside the chosen folder. An
				// existing file there is not replaced: only a toast shows. Otherwise
				// AlvedexDownloadDialog downloads into that file.
				File file = new File(path, localFileName(attachmentModel.attachmentName));
				if (file.exists()) {
					ToastUtil.showToast(R.string.mail_file_already_add);
				} else {
					AlvedexDownloadDialog downloadDlg = new AlvedexDownloadDialog(AlvedexFileDownloadActivity.this);
					downloadDlg.setAccount(mUserName);
					downloadDlg.showDownloadDialog(file,attachmentModel.attachmentName, attachmentModel.attachmentPath);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * fileName and filePath are sent as request params and also used by AlvedexAPI.buildUrl. The
	 * response is written to the local path derived from attachmentModel, not from fileName, so
	 * callers pass the model's own name.
	 */
	public void downloadFile(Activity context,String fileName,String filePath,long startPos ,long endPos) {
		log.d("downloadFile startPos:" + startPos +" endPos:" + endPos);
		RequestParams params = new RequestParams();
		params.put("fileName", fileName);
		params.put("filePath", filePath);
		final String localFilePath =  default_savafile_path + File.separator + localFileName(attachmentModel.attachmentName);
		final File attactFile = new File(localFilePath);
		AlvedexMailHttpClient httpClient = AlvedexMailHttpClient.getInstance(context, mAccount);
		// The handle is kept so onClick can cancel the request and onFinish can tell a cancelled
		// request from a finished one.
		requestHandle = httpClient.downloadFile(
				AlvedexAPI.buildUrl(mAccount.username, AlvedexAPI.URL_MAIL_OPERATE_DOWNLOADFILE, params),
				params, startPos, endPos,
				new FileAsyncHttpResponseHandler(attactFile) {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
						Toast.makeText(getApplicationContext(), "\u4e0b\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
						log.d("onFailure:" + statusCode);
						// A failed transfer leaves no partial file, so initAttachmentData in
						// onFinish shows the download state again.
						delFile(localFilePath);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, File file) {
						Toast.makeText(getApplicationContext(), "\u4e0b\u8f7d\u6210\u529f", Toast.LENGTH_SHORT).show();
						log.d("onSuccess:" + file.getPath());
					}

					@Override
					public void onStart() {
						super.onStart();
						isDownloading = true;
						download_progress_layout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);
						log.d("totalSize:" + totalSize + " bytesWritten:" + bytesWritten + " attach:" + attachmentModel.attachmentSize );
						long attachSizeK = attachmentModel.attachmentSize/1000;
						// 附件小于1000字节时不计算进度，避免除以0
						if (attachSizeK > 0) {
							// Progress uses the model's size, not totalSize, with integer division
							// in thousands: size 250000 gives attachSizeK 250, and bytesWritten
							// 125500 gives 125*100/250 = 50.
							int progress = (int) ((bytesWritten/1000)*100/attachSizeK);
							download_progressbar.setProgress(progress);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after success and failure alike. A cancelled request has
						// its partial file deleted here; a failed one in onFailure.
						if( requestHandle == null || requestHandle.isCancelled()){
							delFile(localFilePath);
						}
						download_progress_layout.setVisibility(View.GONE);
						// Rerunning it after the file appears switches the screen to the preview
						// or open state.
						initAttachmentData();
						isDownloading = false;
					}
		});
	}
	
	/**
	 * The result of delete is ignored, so a missing file is a no-op.
	 */
	void delFile(String filePath){
		File file = new File(filePath);
		file.delete();
	}

	/**
	 * Keeps only the last path component of the server-supplied name, so "../x/y.txt" becomes
	 * "y.txt". "." and ".." become "_" so the path never names the folder itself or its parent.
	 * null is returned unchanged.
	 */
	private String localFileName(String name) {
		if (name == null) {
			return null;
		}
		String baseName = new File(name).getName();
		if (baseName.equals("..") || baseName.equals(".")) {
			return "_";
		}
		return baseName;
	}

	/**
	 * Creates the folder if needed and writes the whole buffer to path/fileName. Any exception is
	 * printed and swallowed, so callers get no signal of failure; both streams are closed in
	 * finally.
	 */
	public void getFile(byte[] buffer, String path,String fileName) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(path + File.separator + fileName);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the addActivity call made in initView.
		removeActivity(this);
		super.onDestroy();
	}
}
