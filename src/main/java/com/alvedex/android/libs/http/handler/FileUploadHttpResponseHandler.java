/*
 * Sends an upload and turns its JSON envelope reply into an object of the class given at
 * construction. The reply is parsed twice: first into ResultObject, whose validity AlvedexValidate
 * decides, then its data string into T for onSuccess(T). If either parse throws, the callback gets
 * JSON_PARSE_ERROR and processing stops. An envelope judged unsuccessful reports its own code and
 * message. Upload progress, start, cancel and finish reach the callback after the superclass
 * handles them.
 */
package com.alvedex.android.libs.http.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.libs.http.AlvedexValidate;
import com.alvedex.android.libs.http.ResultCodeConstant;
import com.alvedex.android.libs.http.bean.ResultObject;
import com.alvedex.android.libs.http.interfaces.IProgressCallback;
import com.alvedex.android.libs.util.Logger;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class FileUploadHttpResponseHandler<T> extends TextHttpResponseHandler {

	private Logger logger = Logger.getLogger(FileUploadHttpResponseHandler.class);
	
	private Class<T> mClazz;
	
	private IProgressCallback<T> callback;
	
	private Context mContext;
	
	/**
	 * clazz is the type the envelope's data string is converted into.
	 */
	public FileUploadHttpResponseHandler(Context context, IProgressCallback<T> callback, Class<T> clazz) {
		mContext = context;
		this.mClazz = clazz;
		this.callback = callback;
	}

	@Override
	public void onStart() {
		super.onStart();
		callback.onStart();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		logger.d("onFailure");
		// A transport failure ignores the response text; only the status code decides which error
		// is reported.
		int errCode = AlvedexValidate.getFailureCode(statusCode);
		callback.onFailed(errCode, AlvedexValidate.getFailureMsg(mContext, errCode));
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		logger.d("onSuccess response : " + responseString);
		ResultObject res;
		try {
			res = JSON.parseObject(responseString, ResultObject.class);
		} catch (Exception e) {
			// -5: the response body could not be parsed
			callback.onFailed(ResultCodeConstant.JSON_PARSE_ERROR, AlvedexValidate.getFailureMsg(mContext, ResultCodeConstant.JSON_PARSE_ERROR));
			return;
		}
		boolean succ = AlvedexValidate.isSuccess(res);
		if(succ) {
			// getData returns a String, so a second parse is needed to reach T.
			String data = res.getData();
			logger.d("data = " + data);
			T t;
			// This try matches the envelope parse, so malformed or mismatched data is reported as
			// a parse error instead of escaping this method.
			try {
				t = JSON.parseObject(data, mClazz);
			} catch (Exception e) {
				// -5: the response body could not be parsed
				callback.onFailed(ResultCodeConstant.JSON_PARSE_ERROR, AlvedexValidate.getFailureMsg(mContext, ResultCodeConstant.JSON_PARSE_ERROR));
				return;
			}
			callback.onSuccess(t);
		} else {
			// A rejected envelope supplies the code, and AlvedexValidate builds the message from
			// the envelope using the context.
			callback.onFailed(AlvedexValidate.getErrCode(res), AlvedexValidate.getErrMsg(mContext, res));
		}
		
	}
	
	@Override
	public void onCancel() {
		super.onCancel();
		logger.d("onCancel");
		callback.onCancel();
	}
	
	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		super.onProgress(bytesWritten, totalSize);
		logger.d("onProgress: bytesWritten " + bytesWritten + "  totalSize::"
				+ totalSize);
		// Bytes written so far and the total size are forwarded as received.
		callback.onProgressUpdate(bytesWritten, totalSize);
	}

	@Override
	public void onFinish() {
		super.onFinish();
		callback.onFinish();
	}
	

}
