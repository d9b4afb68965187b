/*
 * Writes a download into a file supplied by the caller and relays the transfer to an
 * IProgressCallback<Void>. Start, progress, finish and cancel first let the superclass run its own
 * handling and then notify the callback. A completed HTTP transfer is not success by itself:
 * ErroCodeProcess checks the status, headers and written file. A non-zero code from that check
 * turns the download into a failure.
 */
package com.alvedex.android.libs.http.handler;

import android.content.Context;

import com.alvedex.android.libs.http.AlvedexValidate;
import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.bean.ErrCode;
import com.alvedex.android.libs.http.interfaces.IProgressCallback;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.Logger;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

public class FileDownloadHttpResponseHandler extends FileAsyncHttpResponseHandler {

	private Logger logger = Logger.getLogger(FileDownloadHttpResponseHandler.class);

	private Context mContext;
	
	private IProgressCallback<Void> callback;

	/**
	 * The file goes to the superclass as the download target; the context is kept only for
	 * building messages.
	 */
	public FileDownloadHttpResponseHandler(File file, Context context, IProgressCallback<Void> callback) {
		super(file);
		mContext = context;
		this.callback = callback;
	}

	@Override
	public void onStart() {
		super.onStart();
		callback.onStart();
	}

	@Override
	public void onFailure(int status, Header[] headers, Throwable throwable,
			File file) {
		logger.d("onFailure statusCode:" + status);
		// The status code becomes a library error code, and its message is looked up through the
		// context.
		int errCode = AlvedexValidate.getFailureCode(status);
		callback.onFailed(errCode, AlvedexValidate.getFailureMsg(mContext, errCode));
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, File file) {
		logger.d("status code = " + statusCode);
		// A non-zero code marks the download as failed even though HTTP succeeded. The callback is
		// told first, then the file is deleted so the target path does not keep the rejected
		// content.
		ErrCode errCode = ErroCodeProcess.checkFileResult(mContext, statusCode, headers, file);
		if(errCode.getErrCode() != 0) {
			callback.onFailed(errCode.getErrCode(), errCode.getErrMsg());
			logger.e("delete json result file");
			FileUtil.delete(file);
		} else {
			logger.d("onSuccess response : " + file.getAbsolutePath());
			callback.onSuccess();
		}
	}

	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		super.onProgress(bytesWritten, totalSize);
		logger.d("onProgress: bytesWritten " + bytesWritten + "  totalSize::"
				+ totalSize);
		// The byte counts are passed through unchanged, so any percentage has to be worked out by
		// the callback.
		callback.onProgressUpdate(bytesWritten, totalSize);
	}

	@Override
	public void onFinish() {
		super.onFinish();
		callback.onFinish();
	}
	
	@Override
	public void onCancel() {
		super.onCancel();
		callback.onCancel();
	}
}
