/*
 * Loads a user's mail folders by sending two HTTP GETs at the same time, one for system navigation
 * entries and one for custom ones, and merges them into one list for a single callback. Each
 * response handler turns its JSON entries into AlvedexFolder objects in its own list, or records
 * an error in the shared error fields. Each onFinish then marks its side as done and calls
 * onGetList, which reports only once both sides are done. Nothing is sent until getFolder is
 * called.
 */
package com.alvedex.android.mail.data;

import android.content.Context;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.common.AlvedexAPI;
import com.alvedex.android.mail.model.NavigationModel;
import com.alvedex.android.mail.plugin.http.AlvedexMailHttpClient;
import com.alvedex.android.mail.protocol.FolderTypeEnum;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.torrivia.android.basic.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GetAlvedexFolder implements IDataRequestHandle {

	private Context mContext;
	private String mUserName;

	Logger log = Logger.getLogger(GetAlvedexFolder.class);

	AlvedexMailHttpClient mClient;
	/**
	 * Handles for the two requests. getFolder assigns them, and cancel() forwards to both.
	 */
	IDataRequestHandle mSysReq;
	IDataRequestHandle mCusReq;

	/**
	 * Per-request result lists. When both requests succeed, the custom folders are appended to the
	 * system list, and that list is what onSuccess receives.
	 */
	List<AlvedexFolder> mSysFolderList = new ArrayList<AlvedexFolder>();
	List<AlvedexFolder> mCusFolderList = new ArrayList<AlvedexFolder>();

	/**
	 * Each request's onFinish sets its flag. The HTTP library calls onFinish after onSuccess or
	 * onFailure, and onGetList waits until both flags are true.
	 */
	boolean isSysFinished = false;
	boolean isCusFinished = false;
	/**
	 * Shared error slot that either request writes through setErrCode. Zero means no error. If
	 * both requests fail, whichever writes last is the error that gets reported.
	 */
	int mErrCode = 0;
	String mErrMsg = "";

	boolean isCanclled = false;
	boolean isFinished = false;
	IMailHelper.ICallback<List<AlvedexFolder>> cb;

	public GetAlvedexFolder(AlvedexMailHttpClient client, Context mContext, final String mUserName, IMailHelper.ICallback<List<AlvedexFolder>> cb) {
		this.mContext = mContext;
		this.mUserName = mUserName;
		this.mClient = client;
		this.cb = cb;
	}

	@Override
	public void cancel() {
		// Needs getFolder to have run first, because both handles are dereferenced here.
		this.isCanclled = true;
		mSysReq.cancel();
		mCusReq.cancel();
	}

	@Override
	public boolean isCancelled() {
		return this.isCanclled;
	}

	@Override
	public boolean isFinished() {
		return this.isFinished;
	}

	/**
	 * Calls onStart before either request is issued, then starts both requests so they run
	 * concurrently. Returns this object as the one handle that covers both.
	 */
	public IDataRequestHandle getFolder() {
		cb.onStart();
		mSysReq = doRequestSystemNavList();
		mCusReq = doRequestCustomNavList();
		return this;
	}

	public IDataRequestHandle doRequestSystemNavList() {
		log.d("doRequestSystemNavList ");
		String url = AlvedexAPI.buildUrl(mUserName, AlvedexAPI.URL_MAIL_LIST_SYSTEMNAVLIST);
		RequestParams params = new RequestParams();
		RequestHandle reqHandle = mClient.get(url, params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				log.d("doRequestSystemNavList() onStart:");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				log.d("doRequestSystemNavList() onSuccess:" + responseBody);
				NavigationModel navigationModel = JsonUtil.getInstance().fromJson(responseBody, NavigationModel.class);
				// Each validated entry becomes one folder. A null or empty data list adds nothing
				// and still counts as success.
				if (AlvedexMailValidate.isSuccess(navigationModel)) {
					if (navigationModel.data != null && !navigationModel.data.isEmpty()) {
						for (int i = 0; i < navigationModel.data.size(); i++) {
							NavigationModel.Navigation navigation = navigationModel.data.get(i);
							AlvedexFolder folder = new AlvedexFolder();
							folder.username = mUserName;
							folder.navName = navigation.navName;
							folder.navId = navigation.navId;
							folder.type = navigation.type;
							folder.tableName = navigation.tableName;
							// System folders get their folderType from navName through
							// FolderTypeEnum. The custom handler never sets it.
							folder.folderType = FolderTypeEnum.getFolderType(folder.navName).intValue();
							// parseInt throws NumberFormatException for both null and non-numeric
							// text, so either case leaves unreadCount at its existing value.
							try {
								folder.unreadCount = Integer.parseInt(navigation.unreadCount);
							} catch (NumberFormatException ignore) {
							}
							folder.navColor = navigation.navColor;
							mSysFolderList.add(folder);
							log.d(" folderName:" + navigation.navName);
						}
					}
				} else {
					// A response that fails validation only records its code and message. onFinish
					// still follows and triggers onGetList.
					setErrCode(AlvedexMailValidate.getErrorCode(navigationModel), 
					AlvedexMailValidate.getErrorMsg(navigationModel));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
				log.d("doRequestSystemNavList() onFailure:" + statusCode);
				// A transport failure maps the HTTP status to an app error code. The message for
				// that code is resolved through the Context.
				int errCode = AlvedexMailValidate.getFailureCode(statusCode);
				setErrCode(errCode, AlvedexMailValidate.getFailureMsg(mContext, errCode));
			}

			@Override
			public void onFinish() {
				log.d("doRequestSystemNavList() onFinish:");
				isSysFinished = true;
				onGetList();
			}

		});
		return new AlvedexDataRequestHandle(reqHandle);
	}

	public IDataRequestHandle doRequestCustomNavList() {
		log.d("doRequestCustomNavList() ");
		String url = AlvedexAPI.buildUrl(mUserName, AlvedexAPI.URL_MAIL_LIST_CUSTOMNAVLIST);
		RequestParams params = new RequestParams();
		RequestHandle reqHandle = mClient.get(url, params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				log.d("doRequestCustomNavList  onStart:");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				log.d("doRequestCustomNavList  onSuccess:" + responseBody);
				NavigationModel navigationModel = JsonUtil.parseJsonObject(responseBody, NavigationModel.class);
				if (AlvedexMailValidate.isSuccess(navigationModel)) {
					if (navigationModel.data != null && !navigationModel.data.isEmpty()) {
						for (int i = 0; i < navigationModel.data.size(); i++) {
							NavigationModel.Navigation navigation = navigationModel.data.get(i);
							AlvedexFolder folder = new AlvedexFolder();
							folder.username = mUserName;
							folder.navName = navigation.navName;
							folder.navId = navigation.navId;
							folder.type = navigation.type;
							// Custom entries of type "1" or "2" use navId as their tableName. For
							// example, type "2" with navId "87" gives tableName "87". Any other
							// type keeps the server's tableName.
							if ("1".equals(navigation.type) || "2".equals(navigation.type)) {
								folder.tableName = navigation.navId;
							} else {
								folder.tableName = navigation.tableName;
							}
							try {
								folder.unreadCount = Integer.parseInt(navigation.unreadCount);
							} catch (NumberFormatException ignore) {
							}
							folder.navColor = navigation.navColor;
							mCusFolderList.add(folder);
							log.d("Cus folderName:" + navigation.navName);
						}
					}
				} else {
					log.e("doRequestCustomNavList  error:"
							+ AlvedexMailValidate.getErrorCode(navigationModel) + " "
							+ AlvedexMailValidate.getErrorMsg(navigationModel));
					setErrCode(AlvedexMailValidate.getErrorCode(navigationModel), AlvedexMailValidate.getErrorMsg(navigationModel));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
				log.d("doRequestCustomNavList() onFailure:" + statusCode);
				int errCode = AlvedexMailValidate.getFailureCode(statusCode);
				setErrCode(errCode, AlvedexMailValidate.getFailureMsg(mContext, errCode));
			}

			@Override
			public void onFinish() {
				log.d("doRequestCustomNavList() onFinish:");
				isCusFinished = true;
				onGetList();
			}
		});
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Synchronized because either response handler may record an error. A later call overwrites
	 * the earlier code and message.
	 */
	private synchronized void setErrCode(int code, String msg) {
		this.mErrCode = code;
		this.mErrMsg = msg;
	}

	private synchronized void onGetList() {
		log.d("onGetList ");
		// The first onFinish to arrive returns here. Only the call that finds both flags set goes
		// on to report.
		if (!isSysFinished || !isCusFinished) {
			return;
		}
		// Any recorded error fails the whole load and throws away the folders the other request
		// parsed.
		isFinished = true;
		if (mErrCode != 0) {
			cb.onFailed(mErrCode, mErrMsg);
		} else {
			// Custom folders go after system folders. For example, 3 system and 2 custom folders
			// give a list of 5, with the custom ones at indices 3 and 4.
			mSysFolderList.addAll(mCusFolderList);
			cb.onSuccess(mSysFolderList);
			for (AlvedexFolder f : mSysFolderList) {
				log.d("name:" + f.navName);
				log.d("navId:" + f.navId);
			}
		}
		// Runs after both the failure and the success outcome.
		cb.onFinish();

	}


}
