/*
 * Turns a paged JSON envelope reply into a List<T>, with the page number and a last-page flag, for
 * an ICallbackBase. The body is parsed into ResultObject and validated by AlvedexValidate. On
 * success, its data string is read as an object holding page, lastPage and results. The results
 * array is converted to elements of the class given at construction and passed on through the
 * three-argument onSuccess. Start and finish go straight to the callback, and transport failures
 * become status-derived codes.
 */
package com.alvedex.android.libs.http.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvedex.android.libs.http.AlvedexValidate;
import com.alvedex.android.libs.http.ResultCodeConstant;
import com.alvedex.android.libs.http.bean.ResultObject;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.util.Logger;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PageHttpResponseHandler<T> extends TextHttpResponseHandler {

	private Logger logger = Logger.getLogger(PageHttpResponseHandler.class);
	
	private ICallbackBase<List<T>> mCallback;
	
	private Class<T> mClazz;
	
	private Context mContext;
	
	/**
	 * clazz is the element type for each page's results.
	 */
	public PageHttpResponseHandler(Context context, ICallbackBase<List<T>> callback, Class<T> clazz) {
		this.mContext = context;
		this.mClazz = clazz;
		this.mCallback = callback;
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
			// data is read as an untyped JSONObject so the paging fields and the results array can
			// be pulled out separately.
			JSONObject jsonObject = JSON.parseObject(data);
			if(jsonObject == null) {
				// -5: the page object is absent
				mCallback.onFailed(ResultCodeConstant.JSON_PARSE_ERROR, AlvedexValidate.getFailureMsg(mContext, ResultCodeConstant.JSON_PARSE_ERROR));
				return;
			}
			// getIntValue yields 0 when "page" is missing, getBooleanValue false when "lastPage" is.
			int curPage = jsonObject.getIntValue("page");
			boolean isLastPage = jsonObject.getBooleanValue("lastPage");
			// If results is missing, getJSONArray returns null, and the null check below still
			// leaves the callback with a list.
			JSONArray jsonArray = jsonObject.getJSONArray("results");
			// The array is written back to text because this parseArray overload takes a String.
			// Each element is converted to mClazz.
			List<T> list = JSON.parseArray(JSON.toJSONString(jsonArray), mClazz);
			logger.d("list = " + list);
			logger.d("curPage = " + curPage);
			logger.d("isLastPage = " + isLastPage);
			// A null parse result becomes an empty list, so an empty page still reaches onSuccess.
			if(list == null) {
				list = new ArrayList<T>();
			}
			// For example, data with page 3, lastPage true and two results gives onSuccess(a
			// two-element list, 3, true).
			mCallback.onSuccess(list, curPage, isLastPage);
		} else {
			logger.e("validate failed");
			// A rejected envelope supplies both the code and the message.
			mCallback.onFailed(AlvedexValidate.getErrCode(res), AlvedexValidate.getErrMsg(mContext, res));
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		logger.e("onFailure");
		// The HTTP status alone is mapped to the reported code.
		int errCode = AlvedexValidate.getFailureCode(statusCode);
		mCallback.onFailed(errCode, AlvedexValidate.getFailureMsg(mContext, errCode));
	}

}
