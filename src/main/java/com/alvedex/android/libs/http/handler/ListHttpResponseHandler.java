/*
 * Turns a JSON envelope reply into a List<T> for an ICallbackBase. The body is parsed into
 * ResultObject and checked by AlvedexValidate. On success, its data string is parsed as an array
 * whose elements are converted to the class given at construction. Start and finish go straight to
 * the callback, and transport failures are mapped from the HTTP status code.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ListHttpResponseHandler<T> extends TextHttpResponseHandler {

	private Logger logger = Logger.getLogger(ListHttpResponseHandler.class);
	
	private ICallbackBase<List<T>> mCallback;
	
	private Class<T> mClazz;
	
	private Context mContext;
	
	/**
	 * clazz fixes the element type for every list this handler builds.
	 */
	public ListHttpResponseHandler(Context context, ICallbackBase<List<T>> callback, Class<T> clazz) {
		mContext = context;
		mClazz = clazz;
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
		try {
			// If the envelope cannot be parsed, the callback gets JSON_PARSE_ERROR and the method
			// returns before validation.
			res = JSON.parseObject(responseString, ResultObject.class);
		} catch (Exception e) {
			// -5: the response body could not be parsed
			mCallback.onFailed(ResultCodeConstant.JSON_PARSE_ERROR, AlvedexValidate.getFailureMsg(mContext, ResultCodeConstant.JSON_PARSE_ERROR));
			return;
		}
		boolean succ = AlvedexValidate.isSuccess(res);
		if(succ) {
			logger.d("validate succeed");
			String data = res.getData();
			logger.d("data = " + data);
			// The data string is expected to hold an array. For example, two objects in it give a
			// two-element list, each converted to mClazz.
			List<T> list = JSON.parseArray(data, mClazz);
			logger.d("list = " + list);
			// A null parse result is replaced with an empty list, so the callback always gets a
			// list it can iterate on this path.
			if(list == null) {
				list = new ArrayList<T>();
			}
			mCallback.onSuccess(list);
		} else {
			logger.e("validate failed");
			// Code and message come from the rejected envelope, not from the HTTP status.
			mCallback.onFailed(AlvedexValidate.getErrCode(res), AlvedexValidate.getErrMsg(mContext, res));
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		logger.e("onFailure");
		// The status code alone decides the reported error; the response text and throwable are
		// not used.
		int errCode = AlvedexValidate.getFailureCode(statusCode);
		mCallback.onFailed(errCode, AlvedexValidate.getFailureMsg(mContext, errCode));
	}
	
}
