/*
 * Dialog that shows the upload progress of a single file and relays each transfer event to a
 * caller-supplied listener. setFilePath must run before the dialog is attached, because onAttach
 * registers with the shared upload manager for that file and starts the transfer at once. The
 * inner listener updates the progress bar, forwards every callback except onReady, and dismisses
 * the dialog on success, failure or cancellation. The confirm button is hidden, so negative, which
 * stops the upload and closes the dialog, is the only button. onDetach unregisters the listener.
 */
package com.alvedex.android.workflow.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvedex.android.libs.file.filetransfer.AlvedexFileUploadManager;
import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
import com.alvedex.android.libs.file.filetransfer.IFileTransferListener;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.widget.dialog.BaseDialog;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.file.AttachFile;

public class UploadDialog extends BaseDialog {
	private Logger logger = Logger.getLogger(UploadDialog.class);
	ProgressBar mProgressbar;
	TextView mFileNameTv;
	String mFilePath;
	AttachFile mAttachFile;

	/**
	 * Receives the forwarded events; it must be set before the upload starts, as the callbacks
	 * call it without a null check.
	 */
	IFileTransferListener mDlgFileUploadListener;

	AlvedexFileUploadManager mFileUploadManager;
	IFileTransfer mFileUploader;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		// Only the negative button remains, so cancelling is the one action offered.
		tvConfirm.setVisibility(View.GONE);
		return dlg;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mFileUploadManager = AlvedexFileUploadManager.getInstance(this.getActivity());
		// mAttachFile is null unless setFilePath was called earlier; the returned uploader is kept
		// so the negative button can stop it.
		mFileUploader = mFileUploadManager.registerListener(mAttachFile, mFileUploadListener);
		mFileUploader.start();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Removes the same listener registered in onAttach, so events that arrive after detach no
		// longer reach this dialog.
		mFileUploadManager.unRegisterListener(mAttachFile, mFileUploadListener);
	}

	@Override
	protected String getTitle() {
		return getActivity().getResources().getString(R.string.file_upload);
	}

	@Override
	protected View getContentView(FrameLayout parent) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		ViewGroup tvTip = (ViewGroup) inflater.inflate(R.layout.oa_dialog_upload, null);
		mProgressbar = (ProgressBar) tvTip.findViewById(R.id.pb_upload);
		mFileNameTv = (TextView) tvTip.findViewById(R.id.tv_file_name);
		mFileNameTv.setText(mAttachFile.getFileName());
		return tvTip;
	}

	/**
	 * Shared by every upload callback: it updates this dialog's views and then passes each event
	 * on to mDlgFileUploadListener.
	 */
	IFileTransferListener mFileUploadListener = new IFileTransferListener() {
		@Override
		public void onStart(FileModel file) {
			logger.d("onStart :" +file);
			mDlgFileUploadListener.onStart(file);
		}

		@Override
		public void onUpdate(FileModel file, long size, long totalSize) {
			// an empty file reports a total size of 0
			if (totalSize > 0) {
				// Progress is a percentage: 50 of 200 bytes gives 50 * 100 / 200 = 25. Multiplying
				// before dividing keeps integer precision, and the long arithmetic avoids overflow
				// for large files.
				mProgressbar.setProgress((int) (size * 100 / totalSize));
			}
			mDlgFileUploadListener.onUpdate(file, size, totalSize);
		}

		@Override
		public void onReady(FileModel file) {
		}

		@Override
		public void onFailure(FileModel file, int errCode, String errMsg) {
			mDlgFileUploadListener.onFailure(file, errCode, errMsg);
			// Failure, success and cancellation all end the transfer, so each closes the dialog
			// after notifying the caller.
			dismiss();
		}

		@Override
		public void onSuccess(FileModel file) {
			logger.d("onSuccess :" +file);
			mDlgFileUploadListener.onSuccess(file);
			dismiss();
		}

		@Override
		public void onCancelled(FileModel file) {
			logger.d("onCancelled :" +file);
			mDlgFileUploadListener.onCancelled(file);
			dismiss();
		}
	};

	public void setFilePath(String filePath) {
		mFilePath = filePath;
		// Builds the model that onAttach registers, using the file size read from the given path.
		mAttachFile = new AttachFile("", filePath, "WORKFLOW_LIMIT_SIZE", FileUtil.getFileSize(filePath));
	}

	@Override
	protected void onDialogPositiveClick() {
	}

	@Override
	protected void onDialogNegativeClick() {
		// Stops the transfer before closing, so the cancel button does not leave the upload
		// running.
		mFileUploader.stop();
		dismiss();
	}

	private void upload() {
		mFileUploader.start();
	}

	public void setFileUPloadListenr(IFileTransferListener listener) {
		mDlgFileUploadListener = listener;
	}
}
