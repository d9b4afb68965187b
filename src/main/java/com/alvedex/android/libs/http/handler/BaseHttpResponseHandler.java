/*
 * Turns a text HTTP reply into an outcome for an ICallbackBase, with no payload delivered. Start
 * and finish events go straight to the callback. A transport failure becomes an error code derived
 * from the HTTP status. A received body is parsed into a ResultObject envelope, which
 * AlvedexValidate judges, so the caller sees only a bare onSuccess() or onFailed(code, message).
 */
package com.alvedex.android.libs.http.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.libs.http.AlvedexValidate;
import com.alvedex.android.libs.http.ResultCodeConstant;
import com.alvedex.android.libs.http.bean.ResultObject;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.util.Logger;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class BaseHttpResponseHandler extends TextHttpResponseHandler {

	private Logger logger = Logger.getLogger(BaseHttpResponseHandler.class);
	
	private ICallbackBase mCallback;
	
	private Context mContext;
	
	/**
	 * The context is used only to build failure messages for error codes. The callback receives
	 * every event this handler forwards.
	 */
	public BaseHttpResponseHandler(Context context, ICallbackBase callback) {
		mContext = context;
		mCallback = callback;
	}

	@Override
	public void onStart() {
		logger.d("onStart");
		mCallback.onStart();
	}

	@Override
	public void onFinish() {
		logger.d("onFinish");
		mCallback.onFinish();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String responseString) {
		logger.d("onSuccess");
		logger.d("responseString = " + responseString);
		ResultObject res;
		// A body that fails to parse is reported as JSON_PARSE_ERROR and the method returns, so
		// validation never runs on a null envelope.
		try {
			res = JSON.parseObject(responseString, ResultObject.class);
		} catch (Exception e) {
			// -5: the response body could not be parsed
			mCallback.onFailed(ResultCodeConstant.JSON_PARSE_ERROR, AlvedexValidate.getFailureMsg(mContext, ResultCodeConstant.JSON_PARSE_ERROR));
			return;
		}
		boolean succ = AlvedexValidate.isSuccess(res);
		if(succ) {
			logger.d("validate succeed");
			mCallback.onSuccess();
		} else {
			logger.e("validate failed");
			// On a rejected envelope, both the code and the message come from the parsed envelope
			// itself, not from the HTTP status.
			mCallback.onFailed(AlvedexValidate.getErrCode(res), AlvedexValidate.getErrMsg(mContext, res));
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		logger.e("onFailure");
		// The status code is turned into a library error code, and the message is looked up for
		// that code rather than taken from the response text.
		int errCode = AlvedexValidate.getFailureCode(statusCode);
		mCallback.onFailed(errCode, AlvedexValidate.getFailureMsg(mContext, errCode));
	}

}
