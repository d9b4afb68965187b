/*
 * Client-side mail operations for one account: folders and mail lists, reading, drafting and
 * sending, marking, moving, deleting, labels, contacts and settings. Each public method builds a
 * JSON, form or GET request, sends it through the account's AlvedexMailHttpClient and answers
 * through an ICallback. Inline handlers parse the body with JsonUtil into a model and judge it
 * with AlvedexMailValidate, while the shorter methods hand that work to BaseHttpResponseHandler or
 * ModelHttpResponseHandler. Shared state is the account object, whose session fields relogin
 * rewrites and pushes into the client, and the local userDB, which relogin and deleteMail write
 * to. saveDraft writes the server's box uuid and eml file name back onto the detail, and sendMail
 * sends them again for drafts.
 */
package com.alvedex.android.mail.data;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.libs.http.AlvedexHttpClientBase;
import com.alvedex.android.libs.http.AlvedexValidate;
import com.alvedex.android.libs.http.ResultCodeConstant;
import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.common.AlvedexAPI;
import com.alvedex.android.mail.common.AlvedexLocalData;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.handler.BaseHttpResponseHandler;
import com.alvedex.android.mail.data.handler.ModelHttpResponseHandler;
import com.alvedex.android.mail.data.params.StarUser;
import com.alvedex.android.mail.model.AttachmentModel;
import com.alvedex.android.mail.model.AuditModel;
import com.alvedex.android.mail.model.BaseModel;
import com.alvedex.android.mail.model.ContactsModel;
import com.alvedex.android.mail.model.LabelModel;
import com.alvedex.android.mail.model.MailAddress;
import com.alvedex.android.mail.model.MailBoxModel;
import com.alvedex.android.mail.model.MailDetailModel;
import com.alvedex.android.mail.model.MailEditModel;
import com.alvedex.android.mail.model.SetupModel;
import com.alvedex.android.mail.model.TreeNodeModel;
import com.alvedex.android.mail.plugin.http.AlvedexMailHttpClient;
import com.alvedex.android.mail.protocol.FolderTypeEnum;
import com.alvedex.android.mail.util.HTMLUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.torrivia.android.basic.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * Runs each mail operation for one account as an HTTP request built with AlvedexAPI.buildUrl and
 * the account's username. Each operation returns a AlvedexDataRequestHandle around the request. The
 * inline handlers forward onStart, then onSuccess or onFailed, and finally onFinish to the wrapped
 * callback.
 */
public class AlvedexMailHelper implements IMailHelper, IAlvedexMailProtocol {
	public static final int FOLDER_TYPE_CUS = 2;
	public static final int FOLDER_TYPE_SYS = 1;

	/**
	 * Context passed to AlvedexMailValidate for failure messages, to HTMLUtil when rewriting mail
	 * bodies, to AlvedexLocalData for the local sender name, and to the login and response-handler
	 * helpers.
	 */
	Context mContext;
	/**
	 * Account this helper works for. Its username goes into every URL through AlvedexAPI.buildUrl
	 * and is the key for the token saved in userDB. relogin overwrites its domain name, status,
	 * token and session id in place, so every holder of this same object sees the new values.
	 */
	AlvedexAccount mAccount;
	/**
	 * Per-account client taken from AlvedexMailHttpClient.getInstance in the constructor. Every
	 * request in this class goes through it as postJson, postForm or get. relogin reaches its
	 * lower-level client base and pushes the fresh token into it.
	 */
	AlvedexMailHttpClient mHttpClient;

	Logger log = Logger.getLogger(AlvedexMailHelper.class);

	/**
	 * Reads account.username for the log line before storing anything, so a null account throws
	 * here. The HTTP client is fetched once and kept for the helper's lifetime.
	 */
	public AlvedexMailHelper(Context context, AlvedexAccount account) {
		log.d(" create Mail helper  " + account.username);
		this.mAccount = account;
		this.mContext = context;
		mHttpClient = AlvedexMailHttpClient.getInstance(context, mAccount);
	}

	/**
	 * Signs in again with the stored username and password and, on success, refreshes the
	 * account's session data from the returned User. The caller's callback is wrapped in
	 * MailCallBackProxy. The inner ICallback forwards onStart, onSuccess with the updated account,
	 * and onFailed with the login's code and message.
	 */
	public IDataRequestHandle relogin(ICallback<AlvedexAccount> callback) {
		log.d("relogin " + mAccount.username);
		final ICallback<AlvedexAccount> cb = new MailCallBackProxy<AlvedexAccount>(callback);
		AlvedexAccount account = mAccount;
		String password = account.password;

		// An empty or null password is only logged. The login request is still sent, and any
		// rejection comes back through onFailed.
		if (TextUtils.isEmpty(password)) {
			log.e("Empty password.");
		}

		// Login uses the client base behind the mail client rather than its postJson or postForm
		// helpers, because AlvedexLogin.login takes that base directly.
		AlvedexHttpClientBase client = mHttpClient.getClientBase();

		RequestHandle requestHandle= AlvedexLogin.login(mContext, client, account.username, password, null, new ICallback<User>() {

			public void onStart() {
				log.d("relogin onStart");
				cb.onStart();
			}

			public void onFinish() {
				log.d("relogin Finish");
			}

			public void onSuccess(User user) {
				log.d("user = " + user);
				String token = user.getAttributes().getSecurityToken();
				log.d("token = " + token);
				User.AttributesEntity attributesEntity = user.getAttributes();

				// Copies session values from the returned attributes into the shared account.
				// Order matters: first the account fields, then the HTTP client token, then the
				// stored token, and only then cb.onSuccess, so the callback receives an account
				// that is already complete.
				mAccount.domainName = attributesEntity.getDomainName();

				// 账号为激活状态
				mAccount.userstatus = 0;

				mAccount.tokenCookie = attributesEntity.getSecurityToken();

				mAccount.sessionId = attributesEntity.getSessionId();

				// Set on the client before the callback runs, so any request the callback starts
				// goes out through a client that already holds the new token.
				mHttpClient.setToken(mAccount.tokenCookie);

				// Saves the token and session id in the local user database under the account's
				// username.
				MailApplication.userDB.setToken(mAccount.username, token, mAccount.sessionId);

				cb.onSuccess(mAccount);
			}

			// The login's error code and message are passed on unchanged.
			public void onFailed(int code, String msg) {
				log.d("login onFailed " + code + " msg " + msg);
				cb.onFailed(code, msg);
			}

			public void onCancle() {
				log.d("login onCancle ");
			}
		});
		return  new AlvedexDataRequestHandle(requestHandle);
	}

	/**
	 * Folder loading is handed to GetAlvedexFolder, built with the client, context, account id and
	 * callback. The request it starts is what this method returns.
	 */
	@Override
	public IDataRequestHandle getFolder(String accountId, int folderType,ICallback<List<AlvedexFolder>> cb) {
		log.d("getFolder()");
		return new GetAlvedexFolder(mHttpClient, mContext ,accountId, cb).getFolder();
	}


	/**
	 * Set at the start of each requestMailList call and read only by its success handler for the
	 * elapsed-time log. One field is shared by all calls on this helper.
	 */
	long startTime;


	/**
	 * Refreshes a folder from the newest mail. Timestamp -1 leaves the timestamp out of the
	 * request, and loadType 1 asks for a page of 80.
	 */
	@Override
	public IDataRequestHandle	updateMailList(final AlvedexFolder folder, final ICallback<List<AlvedexMail>> cb){
		log.d("updateMailList :" + folder.navName);
		return requestMailList(folder, -1, 1, cb);
	}

	/**
	 * Shared by updateMailList and loadMoreMailList. Builds ReqMailListParams from the folder's
	 * navId and type plus paging fields, posts them as JSON to the mailbox-list URL, and turns
	 * each returned MailBox into an AlvedexMail tagged with the folder's name. The callback sees
	 * onStart, then exactly one of onSuccess or onFailed, then onFinish.
	 */
	private IDataRequestHandle requestMailList(final AlvedexFolder folder,
                                               long timestamp, int loadType, ICallback<List<AlvedexMail>> mailcb) {

	    log.d("requestMailList loadType:" + loadType + " timeStamp:" + timestamp);
		startTime = System.currentTimeMillis();
	    final ICallback<List<AlvedexMail>> cb = new MailCallBackProxy<List<AlvedexMail>>(
	            mailcb);

		ReqMailListParams params = new ReqMailListParams();
		params.setNavId(folder.navId);
		params.setType(folder.type);

		ReqMailListParams.PageParamsEntity entity = new ReqMailListParams.PageParamsEntity();
		params.setPageParams(entity);
		// -1 means no anchor: the timestamp field is then never set, so the request carries none.
		// Any other value is sent as its decimal string, for example 12345 becomes "12345".
		if (timestamp != -1) {
			entity.setTimestamp(timestamp + "");
		}
		entity.setLoadType(loadType + "");
		// Page size follows the load type. loadType 1 (refresh) asks for 80 mails; any other
		// value, such as loadType 0 from loadMoreMailList, asks for 30. The values go out as
		// strings, as do the load type and the timestamp.
		if (loadType == 1) {
			entity.setPageSize("80");
		} else {
			entity.setPageSize("30");
		}
		String url = AlvedexAPI.buildUrl(mAccount.username, AlvedexAPI.URL_MAIL_LIST_MAILBOXLIST);

		// fastjson serializes the params object through its getters into the JSON request body.
		String jsonStr = JSON.toJSONString(params);
		log.d("jsonStr:" + jsonStr);
		RequestHandle reqHandle = mHttpClient.postJson(url, jsonStr,
				new MailHttpResponseHandler() {

			public void onStart() {
				super.onStart();
				log.d("requestMailList onStart===========");
				cb.onStart();
			};

			@Override
			public void onFinish() {
				super.onFinish();
				log.d("requestMailList onFinish===========");
				cb.onFinish();
			}

			public void onSuccess(int status, Header[] headers,
								  String responseBody) {
				super.onSuccess(status, headers, responseBody);
				log.d("requestMailList onSuccess========responseBody "
						+ responseBody.length());
				log.d("update list time :::"
						+ (System.currentTimeMillis() - startTime)
						+ "  pageSize:30");
				MailBoxModel mailBoxModel = JsonUtil.parseJsonObject(
						responseBody, MailBoxModel.class);

				// A body that does not parse into the model fails with JSON_PARSE_ERROR. A parsed
				// body that AlvedexMailValidate rejects fails with the server's own code and message.
				// The handlers below follow the same pattern.
				if (mailBoxModel == null) {
					cb.onFailed(ResultCodeConstant.JSON_PARSE_ERROR,
							AlvedexMailValidate.getFailureMsg(mContext, ResultCodeConstant.JSON_PARSE_ERROR));
				} else if (AlvedexMailValidate.isSuccess(mailBoxModel)) {
					// A successful reply with no data or no mailBoxs list still reports success,
					// with an empty list rather than null, so callers can iterate the result
					// without a null check.
					List<AlvedexMail> mailList = new ArrayList<AlvedexMail>();
					if (mailBoxModel.data == null
							|| mailBoxModel.data.mailBoxs == null) {

					} else {
						List<MailBoxModel.MailBox> list = mailBoxModel.data.mailBoxs;
						for (int i = 0; i < list.size(); i++) {
							MailBoxModel.MailBox mailBox = list.get(i);
							// Each mail is copied from the server model and labelled with the
							// requesting folder's navName, and the server order is kept. For
							// instance, three MailBox entries from the inbox yield three
							// AlvedexMail objects whose folderName is the inbox's navName.
							AlvedexMail mail = AlvedexMail.copy(mailBox);
							mail.folderName = folder.navName;
							mailList.add(mail);
						}
					}
					cb.onSuccess(mailList);
				} else {
					cb.onFailed(
							AlvedexMailValidate.getErrorCode(mailBoxModel),
							AlvedexMailValidate.getErrorMsg(mailBoxModel));
				}
			}

			@Override
			public void onFailure(int status, Header[] headers,
                                  String responseString, Throwable throwable) {
				super.onFailure(status, headers, responseString, throwable);
				// Transport or HTTP failure. The status code is mapped through
				// AlvedexMailValidate.getFailureCode, and the message for that mapped code comes
				// from the context, so the callback gets a code and message pair just as it does
				// for a server-side rejection.
				log.e("requestMailList onFailure===" + getRequestURI());
				int errCode = AlvedexMailValidate.getFailureCode(status);
				cb.onFailed(errCode,
						AlvedexMailValidate.getFailureMsg(mContext, errCode));
			}
		});

		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Pages older mail after the given mail. Its timestamp becomes the anchor and loadType 0 asks
	 * for 30. For example, a last-shown mail with timestamp 12345 sends timestamp "12345",
	 * loadType "0" and pageSize "30".
	 */
	@Override
	public IDataRequestHandle loadMoreMailList(AlvedexFolder folder,
			final AlvedexMail fromMailInfo, ICallback<List<AlvedexMail>> cb) {
		return requestMailList(folder, fromMailInfo.timestamp, 0, cb);
	}

	/**
	 * Fetches one mail's full content by form-posting its uuid and tableName to the read-mail URL.
	 * On success the server's mail becomes an AlvedexMailDetail linked back to the local list
	 * entry: foreignId takes the list mail's _id, uuid takes the list mail's uuid, and accountId
	 * takes the username.
	 */
	public IDataRequestHandle readMailDetail(final AlvedexMail mail,
			ICallback<AlvedexMailDetail> callback) {
		final ICallback<AlvedexMailDetail> cb = new MailCallBackProxy<AlvedexMailDetail>(
				callback);
		RequestParams params = new RequestParams();
		params.put("uuid", mail.uuid);
		params.put("tableName", mail.tableName);
		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MAIL_OPERATE_READMAIL);

		log.d("readMailDetial URL:" + url);
		log.d("readMailDetial uuid:" + mail.uuid);
		log.d("readMailDetial tableName:" + mail.tableName);

		RequestHandle reqHandle = mHttpClient.postForm(url, params,
				new MailHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						log.d("readMailDetail  onStart()");
						cb.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);

						log.d("readMailDetail  onSuccess()");
						log.d(responseString);
						MailDetailModel baseModel = JsonUtil.parseJsonObject(
								responseString, MailDetailModel.class);
						if (baseModel == null) {
							cb.onFailed(
									ResultCodeConstant.JSON_PARSE_ERROR,
									AlvedexMailValidate.getFailureMsg(mContext,
											ResultCodeConstant.JSON_PARSE_ERROR));
						} else if (AlvedexMailValidate.isSuccess(baseModel)) {
							// uuid and foreignId come from the requested mail rather than from the
							// response, so the detail always matches the list entry it was opened
							// from.
							AlvedexMailDetail detail = AlvedexMailDetail
									.convert(baseModel.mail);
							detail.foreignId = mail._id;
							detail.uuid = mail.uuid;
							detail.accountId = mAccount.username;
							String body = detail.hyperText;

							// The HTML body goes through HTMLUtil.replaceBody before it reaches
							// the callback, so callers receive only the rewritten body.
							body = HTMLUtil.replaceBody(mContext, body);
							detail.hyperText = body;

							cb.onSuccess(detail);
						} else {
							log.e(statusCode
									+ "readMailDetail onFailure==="
									+ AlvedexMailValidate
											.getErrorMsg(baseModel));
							cb.onFailed(
									AlvedexMailValidate.getErrorCode(baseModel),
									AlvedexMailValidate.getErrorMsg(baseModel));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						log.e(statusCode + "readMailDetail onFailure==="
								+ getRequestURI());
						int errCode = AlvedexMailValidate
								.getFailureCode(statusCode);
						cb.onFailed(
								errCode,
								AlvedexMailValidate.getFailureMsg(mContext,
										errCode));
					}

					public void onFinish() {
						super.onFinish();
						log.d("readMailDetail  onFinish()");
						cb.onFinish();
					}

				});
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Opens a draft for editing with the same form fields as readMailDetail, but posts them to the
	 * edit-mail URL and parses the reply as MailEditModel. The result is built by convert, so
	 * unlike readMailDetail no foreignId or accountId is set, and the uuid is the server's box
	 * uuid.
	 */
	public IDataRequestHandle readDraftMailDetail(final AlvedexMail mail,
			ICallback<AlvedexMailDetail> callback) {
		final ICallback<AlvedexMailDetail> cb = new MailCallBackProxy<AlvedexMailDetail>(
				callback);
		RequestParams params = new RequestParams();
		params.put("uuid", mail.uuid);
		params.put("tableName", mail.tableName);
		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MAIL_OPERATE_EDITMAIL);
		RequestHandle reqHandle = mHttpClient.postForm(url, params,
				new MailHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						log.d("readDraftMailDetail  onStart()");
						cb.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);

						log.d("readDraftMailDetail  onSuccess()");
						log.d(responseString);
						MailEditModel baseModel = JsonUtil.parseJsonObject(
								responseString, MailEditModel.class);
						if (baseModel == null) {
							cb.onFailed(
									ResultCodeConstant.JSON_PARSE_ERROR,
									AlvedexMailValidate.getFailureMsg(mContext,
											ResultCodeConstant.JSON_PARSE_ERROR));
						} else if (AlvedexMailValidate.isSuccess(baseModel)) {
							// convert maps the edit payload field by field; the requested mail is
							// only logged there.
							AlvedexMailDetail detail = convert(mail,
									baseModel.mailEdit);
							cb.onSuccess(detail);
						} else {
							cb.onFailed(
									AlvedexMailValidate.getErrorCode(baseModel),
									AlvedexMailValidate.getErrorMsg(baseModel));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						log.e(statusCode + "readDraftMailDetail onFailure==="
								+ getRequestURI());
						int errCode = AlvedexMailValidate
								.getFailureCode(statusCode);
						cb.onFailed(
								errCode,
								AlvedexMailValidate.getFailureMsg(mContext,
										errCode));
					}

					public void onFinish() {
						super.onFinish();
						log.d("readDraftMailDetail  onFinish()");
						cb.onFinish();
					}
				});
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Joins addresses with ';', keeping only the part of each entry before its first '#'. Example:
	 * ["a#1", "b"] gives "a;b". A null or empty list gives "". Entries must be non-null, because
	 * indexOf is called on each one.
	 */
	public static String convertList(List<String> addList) {
		StringBuffer sb = new StringBuffer();
		if (addList != null && addList.size() > 0) {
			for (int i = 0; i < addList.size(); i++) {
				String to = addList.get(i);
				// split("#")[0] takes the text before the first '#'. An entry that begins with '#'
				// contributes an empty piece, so ["x", "#y"] gives "x;".
				if (to.indexOf("#") != -1) {
					String toNew = to.split("#")[0];// 只取 # 之前的部分
					if (sb.length() == 0) {
						sb.append(toNew);
					} else {
						sb.append(";" + toNew);
					}
				} else {
					if (sb.length() == 0) {
						sb.append(to);
					} else {
						sb.append(";" + to);
					}
				}

			}
		}
		return sb.toString();
	}

	/**
	 * Builds a detail from a draft's edit data. The detail's uuid is the draft's boxUuid, which
	 * saveDraft and sendMail later send as the box uuid. Subject, bodies, flags, attachments and
	 * eml file name are copied as they are, and the three address lists go through
	 * covertUserAddress.
	 */
	public AlvedexMailDetail convert(final AlvedexMail mail, MailEditModel.MailEdit mailEdit) {
		AlvedexMailDetail detail = new AlvedexMailDetail();

		log.d("uuid   :" + mail.uuid);
		log.d("boxuuid:" + mailEdit.boxUuid);

		detail.uuid = mailEdit.boxUuid;
		detail.subject = mailEdit.subject;
		detail.hyperText = mailEdit.hyperText;
		detail.iseto = mailEdit.iseto;
		detail.acknowledgme = mailEdit.acknowledgme;
		detail.priority = mailEdit.priority;

		// A list that is null in the edit data stays null here, and an empty list stays empty.
		detail.toList = covertUserAddress(mailEdit.tos);
		detail.ccList = covertUserAddress(mailEdit.ccs);
		detail.bccList = covertUserAddress(mailEdit.bccs);
		detail.attachments = mailEdit.attachs;
		detail.emlFileName = mailEdit.emlFileName;

		return detail;
	}

	/**
	 * Turns "Name <user@host>" strings into MailAddress objects, one per input entry and in the
	 * same order. A null input returns null rather than an empty list, and convert passes that on
	 * as is.
	 */
	private List<MailAddress> covertUserAddress(List<String> userList) {
		List<MailAddress> addressList = null;
		if (userList == null) {
			log.e("userList == null");
		} else {
			addressList = new ArrayList<MailAddress>();
			for (String address : userList) {
				log.d("address: " + address);
				MailAddress addr = new MailAddress();
				// Only strings that contain '<' and end with '>' are split. "Name <user@host>"
				// gives username "user@host" (the text between the first '<' and the final '>')
				// and fullname "Name " with its trailing space kept. Any other string still adds a
				// MailAddress, but neither field is set here.
				if (address.contains("<") && address.endsWith(">")) {
					int start = address.indexOf("<");
					addr.setUsername(address.substring(start + 1,
							address.length() - 1));
					addr.setFullname(address.substring(0, start));
				}
				addressList.add(addr);
			}
		}

		return addressList;
	}

	/**
	 * Deletes the given mails on the server and, once the server accepts, removes their rows from
	 * the local userDB for the folder's _id. Mails in the trash or spam folder use the
	 * secure-delete URL; every other folder uses the regular delete URL. On success the callback
	 * gets the same list object back.
	 */
	public IDataRequestHandle deleteMail(final AlvedexFolder navigation,
			final List<AlvedexMail> mailList, ICallback<List<AlvedexMail>> callback) {
		final ICallback<List<AlvedexMail>> cb = new MailCallBackProxy<List<AlvedexMail>>(
				callback);
		// This comma-joined uuid string is used after success to delete the local rows. The
		// request itself sends the uuids as a JSON array from getMailUuidsArr.
		StringBuffer sb = new StringBuffer();
		for (AlvedexMail mailBox : mailList) {
			if (sb.length() == 0) {
				sb.append(mailBox.uuid);
			} else {
				sb.append("," + mailBox.uuid);
			}
		}
		final String mailUuids = sb.toString();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("navId", navigation.navId);
		params.put("type", navigation.type);
		params.put("uuids", getMailUuidsArr(mailList));
		log.d("jsonStr:: " + JSON.toJSONString(params));

		String serverUrl = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MAIL_OPERATE_DELETEMAIL);

		// The folder type is chosen from the folder's navName. TRASH or SPAM switch the URL; every
		// other result keeps the regular delete URL.
		FolderTypeEnum folderType = FolderTypeEnum.getFolderType(
				navigation.navName);
		if (folderType == FolderTypeEnum.TRASH ||
				folderType == FolderTypeEnum.SPAM) {
			serverUrl = AlvedexAPI.buildUrl(mAccount.username,
					AlvedexAPI.URL_MAIL_OPERATE_SECURE_DELMAIL);
		}

		String jsonStr = JSON.toJSONString(params);
		RequestHandle reqHandle = mHttpClient.postJson(serverUrl, jsonStr,
				new MailHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						cb.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);

						BaseModel baseModel = JsonUtil.parseJsonObject(
								responseString, BaseModel.class);

						if (baseModel == null) {
							cb.onFailed(
									ResultCodeConstant.JSON_PARSE_ERROR,
									AlvedexMailValidate.getFailureMsg(mContext,
											ResultCodeConstant.JSON_PARSE_ERROR));
						} else if (AlvedexMailValidate.isSuccess(baseModel)) {
							// Local rows are removed only after server success, with one
							// userDB.deleteMail per uuid, all scoped to navigation._id. With uuids
							// "u1,u2" this runs deleteMail("u1", id) and deleteMail("u2", id); a
							// single uuid skips the split.
							if (mailUuids.contains(",")) {
								String[] strArr = mailUuids.split(",");
								for (int i = 0; i < strArr.length; i++) {
									MailApplication.userDB.deleteMail(strArr[i],
											navigation._id);
								}
							} else {
								MailApplication.userDB.deleteMail(mailUuids,
										navigation._id);
							}

							cb.onSuccess(mailList);
						} else {
							cb.onFailed(
									AlvedexMailValidate.getErrorCode(baseModel),
									AlvedexMailValidate.getErrorMsg(baseModel));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						log.e(statusCode + "deleteMail onFailure==="
								+ getRequestURI());
						int errCode = AlvedexValidate.getFailureCode(statusCode);
						cb.onFailed(
								errCode,
								AlvedexMailValidate.getFailureMsg(mContext,
										errCode));
					}

					public void onFinish() {
						super.onFinish();
						cb.onFinish();
					}
				});
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Comma-joins the mails' uuids in list order, so uuids u1 and u2 give "u1,u2". A null or empty
	 * list gives "".
	 */
	public static String getMailUuids(List<AlvedexMail> mailList) {
		StringBuffer sb = new StringBuffer();
		if (mailList != null && mailList.size() > 0) {
			for (AlvedexMail mailBox : mailList) {
				if (sb.length() == 0) {
					sb.append(mailBox.uuid);
				} else {
					sb.append("," + mailBox.uuid);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Copies the uuids into an array in list order, so [m1, m2] gives {m1.uuid, m2.uuid}. The list
	 * must not be null, because its size is read to allocate the array before any other check. An
	 * empty list gives an empty array.
	 */
	public static String[] getMailUuidsArr(List<AlvedexMail> mailList) {
		String[] uuids = new String[mailList.size()];
		if (mailList != null && mailList.size() > 0) {
			int i = 0;
			for (AlvedexMail mailBox : mailList) {
				uuids[i] = mailBox.uuid;
				i++;
			}
		}
		return uuids;
	}

	/**
	 * Routes to the mark-as-read or mark-as-unread request. Both send the same navId, type and
	 * uuids body and differ only in URL.
	 */
	public IDataRequestHandle setRead(AlvedexFolder folder, final List<AlvedexMail> mailList,
			boolean isRead, final ICallback<List<AlvedexMail>> callback) {

		if (isRead) {
			return setRead(folder, mailList, callback);
		} else {
			return setUnRead(folder, mailList, callback);
		}
	}

	/**
	 * Posts navId, type and the uuid array to the mark-as-read URL. This method changes no local
	 * rows; on success the callback gets back the same list it passed in.
	 */
	private IDataRequestHandle setRead(AlvedexFolder folder, final List<AlvedexMail> mailList,
			final ICallback<List<AlvedexMail>> callback) {
		final ICallback<List<AlvedexMail>> cb = new MailCallBackProxy<List<AlvedexMail>>(
				callback);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("navId", folder.navId);
		params.put("type", folder.type);
		params.put("uuids", getMailUuidsArr(mailList));

		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MAIL_OPERATE_MARKASREAD);
		String jsonStr = JSON.toJSONString(params);

		RequestHandle reqHandle = mHttpClient.postJson(url, jsonStr,
				new MailHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						log.d("setRead  onStart()");
						cb.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);

						log.d("setRead  onSuccess()");

						BaseModel baseModel = JsonUtil.parseJsonObject(
								responseString, BaseModel.class);

						if (baseModel == null) {
							cb.onFailed(
									ResultCodeConstant.JSON_PARSE_ERROR,
									AlvedexMailValidate.getFailureMsg(mContext,
											ResultCodeConstant.JSON_PARSE_ERROR));
						} else if (AlvedexMailValidate.isSuccess(baseModel)) {
							cb.onSuccess(mailList);
						} else {
							cb.onFailed(
									AlvedexMailValidate.getErrorCode(baseModel),
									AlvedexMailValidate.getErrorMsg(baseModel));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						log.e(statusCode + "setRead onFailure==="
								+ getRequestURI());
						int errCode = AlvedexMailValidate
								.getFailureCode(statusCode);
						cb.onFailed(
								errCode,
								AlvedexMailValidate.getFailureMsg(mContext,
										errCode));
					}

					public void onFinish() {
						super.onFinish();
						log.d("setRead  onFinish()");
						cb.onFinish();
					}
				});
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Mirror of setRead aimed at the mark-as-unread URL. Parsing, callbacks and the returned list
	 * are the same.
	 */
	private IDataRequestHandle setUnRead(AlvedexFolder folder, final List<AlvedexMail> mailList,
			final ICallback<List<AlvedexMail>> callback) {
		final ICallback<List<AlvedexMail>> cb = new MailCallBackProxy<List<AlvedexMail>>(
				callback);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("navId", folder.navId);
		params.put("type", folder.type);
		params.put("uuids", getMailUuidsArr(mailList));

		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MAIL_OPERATE_MARKASUNREAD);
		String jsonStr = JSON.toJSONString(params);

		RequestHandle reqHandle = mHttpClient.postJson(url, jsonStr,
				new MailHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						log.d("setUnRead  onStart()");
						cb.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);

						log.d("setUnRead  onSuccess()");

						BaseModel baseModel = JsonUtil.parseJsonObject(
								responseString, BaseModel.class);

						if (baseModel == null) {
							cb.onFailed(
									ResultCodeConstant.JSON_PARSE_ERROR,
									AlvedexMailValidate.getFailureMsg(mContext,
											ResultCodeConstant.JSON_PARSE_ERROR));
						} else if (AlvedexMailValidate.isSuccess(baseModel)) {
							cb.onSuccess(mailList);
						} else {
							cb.onFailed(
									AlvedexMailValidate.getErrorCode(baseModel),
									AlvedexMailValidate.getErrorMsg(baseModel));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						log.e(statusCode + "setUnRead onFailure==="
								+ getRequestURI());
						int errCode = AlvedexMailValidate
								.getFailureCode(statusCode);
						cb.onFailed(
								errCode,
								AlvedexMailValidate.getFailureMsg(mContext,
										errCode));
					}

					public void onFinish() {
						super.onFinish();
						log.d("setUnRead  onFinish()");
						cb.onFinish();
					}
				});
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Moves mails between folders. The body names the source with fromNavId and the source's type,
	 * and names the target only by toNavId; the uuids come from getMailUuidsArr. On success the
	 * callback gets the same list back, and no local rows are touched.
	 */
	public IDataRequestHandle moveMailToFolder(AlvedexFolder srcFolder,
			final List<AlvedexMail> mailList, AlvedexFolder toFolder, final ICallback<List<AlvedexMail>> callback) {
		final ICallback<List<AlvedexMail>> cb = new MailCallBackProxy<List<AlvedexMail>>(
				callback);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("fromNavId", srcFolder.navId);
		params.put("type", srcFolder.type);
		params.put("uuids", getMailUuidsArr(mailList));
		params.put("toNavId", toFolder.navId);

		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MAIL_OPERATE_MOVEMAIL);
		String jsonStr = JSON.toJSONString(params);

		RequestHandle reqHandle = mHttpClient.postJson(url, jsonStr,
				new MailHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						log.d("moveMailToFolder  onStart()");
						cb.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);

						log.d("moveMailToFolder  onSuccess()");

						BaseModel baseModel = JsonUtil.parseJsonObject(
								responseString, BaseModel.class);

						if (baseModel == null) {
							cb.onFailed(
									ResultCodeConstant.JSON_PARSE_ERROR,
									AlvedexMailValidate.getFailureMsg(mContext,
											ResultCodeConstant.JSON_PARSE_ERROR));
						} else if (AlvedexMailValidate.isSuccess(baseModel)) {
							cb.onSuccess(mailList);
						} else {
							cb.onFailed(
									AlvedexMailValidate.getErrorCode(baseModel),
									AlvedexMailValidate.getErrorMsg(baseModel));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						log.e(statusCode + "moveMailToFolder onFailure==="
								+ getRequestURI());
						int errCode = AlvedexMailValidate
								.getFailureCode(statusCode);
						cb.onFailed(
								errCode,
								AlvedexMailValidate.getFailureMsg(mContext,
										errCode));
					}

					public void onFinish() {
						super.onFinish();
						log.d("moveMailToFolder  onFinish()");
						cb.onFinish();
					}
				});
		return new AlvedexDataRequestHandle(reqHandle);

	}

	@Override
	public IDataRequestHandle clearFolder(AlvedexFolder nav, ICallback<Object> cb) {
		return null;
	}

	/**
	 * Builds the body that sendMail and saveDraft share: sender, nickname, recipients, subject,
	 * plain and HTML bodies, and attachments sorted into three groups. Draft identity (box uuid
	 * and file name) is not set here; the callers add it.
	 */
	private ParamSendMail buildMailParam(AlvedexMailDetail mail) {
		ParamSendMail par = new ParamSendMail();
		ParamSendMail.Mail parMail = new ParamSendMail.Mail();
		par.setMail(parMail);

		ParamSendMail.RSMailAttach attach = new ParamSendMail.RSMailAttach();
		par.setMailAttach(attach);

		// 写信
		if (mail.fromList != null && mail.fromList.size() > 0) {
			// Only the first from address is used as the sender. With no from list, no from field
			// is set.
			MailAddress address = mail.fromList.get(0);
			parMail.setFrom(address.username);
		}

		AlvedexAccount userDetail = mAccount;

		String nickName = AlvedexLocalData.getSenderName(userDetail.username, mContext);
		// 优先取本地设置的发件人名称，取不到则用账号的 fullName
		if (!TextUtils.isEmpty(nickName)) {
			parMail.setNickName(nickName);
		} else {
			parMail.setNickName(userDetail.fullName);
		}

		// Recipient lists go through MailAddress.getAddressList, the same helper that builds
		// replyTo in replyCalendarMail.
		parMail.setTo(MailAddress.getAddressList(mail.toList));
		parMail.setCc(MailAddress.getAddressList(mail.ccList));
		parMail.setBcc(MailAddress.getAddressList(mail.bccList));

		parMail.setSubject(mail.subject);
		parMail.setPlainText(mail.plainText);

		parMail.setHyperText(mail.hyperText);
		List<AttachmentModel> attachList = mail.attachments;
		// With attachments null, the three attachment lists are never set on the attach object.
		// With a non-null but empty list, all three are set to empty lists.
		if (attachList != null) {

			List<String> attchPaths = new ArrayList<String>();
			List<String> cloudAttachIds = new ArrayList<String>();
			List<ParamSendMail.RSMailAttach.CloudAttach> cloudUrlAttachs = new ArrayList<ParamSendMail.RSMailAttach.CloudAttach>();

			for (AttachmentModel model : attachList) {

				// attachmentFrom 0 marks a local file, sent by its path. attachmentFrom 1 marks a
				// cloud file, sent by its file id when no path is set, or otherwise as a
				// CloudAttach with name, size and the path used as its URL. Any other
				// attachmentFrom value adds nothing to the request.
				if (model.attachmentFrom == 0) {
					attchPaths.add(model.attachmentPath);
				} else if (model.attachmentFrom == 1) {
					if (TextUtils.isEmpty(model.attachmentPath)) {
						cloudAttachIds.add(model.attachFileId);
					} else {
						ParamSendMail.RSMailAttach.CloudAttach cloudAttach = new ParamSendMail.RSMailAttach.CloudAttach();
						cloudAttach.setName(model.attachmentName);
						cloudAttach.setSize(model.attachmentSize);
						cloudAttach.setUrl(model.attachmentPath);
						cloudUrlAttachs.add(cloudAttach);
					}
				}
			}

			log.d("attchPaths = " + attchPaths);
			log.d("cloudUrlAttachs = " + cloudUrlAttachs);

			attach.setAttachPaths(attchPaths);
			attach.setCloudAttachIds(cloudAttachIds);
			attach.setCloudUrlAttachs(cloudUrlAttachs);

		}
		return par;
	}

	/**
	 * Sends a composed mail as JSON built by buildMailParam. For a draft, the box uuid and eml
	 * file name that saveDraft wrote back onto the detail are added to the body; for new mail they
	 * are left out.
	 */
	@Override
	public IDataRequestHandle sendMail(AlvedexMailDetail mail, final ICallback<Object> callback) {
		log.d("sendMail");
		final ICallback<Object> cb = new MailCallBackProxy<Object>(callback);

		ParamSendMail par = buildMailParam(mail);

		if (mail.isDraft) {
			par.setBoxUuid(mail.uuid);
			par.setFileName(mail.emlFileName);
		}

		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MAIL_OPERATE_SENDMAIL);
		String jsonStr = JSON.toJSONString(par);
		log.d("jsonStr:" + jsonStr);
		RequestHandle reqHandle = mHttpClient.postJson(url, jsonStr,
				new MailHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						log.d("sendMail  onStart()");
						cb.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);

						log.d("sendMail  onSuccess()");

						BaseModel baseModel = JsonUtil.parseJsonObject(
								responseString, BaseModel.class);

						if (baseModel == null) {
							cb.onFailed(
									ResultCodeConstant.JSON_PARSE_ERROR,
									AlvedexMailValidate.getFailureMsg(mContext,
											ResultCodeConstant.JSON_PARSE_ERROR));
						} else if (AlvedexMailValidate.isSuccess(baseModel)) {
							// Success carries no payload: onSuccess receives null.
							cb.onSuccess(null);
						} else {
							cb.onFailed(
									AlvedexMailValidate.getErrorCode(baseModel),
									AlvedexMailValidate.getErrorMsg(baseModel));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						log.e(statusCode + "sendMail onFailure==="
								+ getRequestURI());
						int errCode = AlvedexMailValidate
								.getFailureCode(statusCode);
						cb.onFailed(
								errCode,
								AlvedexMailValidate.getFailureMsg(mContext,
										errCode));
					}

					public void onFinish() {
						super.onFinish();
						log.d("sendMail  onFinish()");
						cb.onFinish();
					}
				});
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Rejects senders for the given mails. senderAddrs is a comma-separated string split into the
	 * emails array, so "a,b" becomes ["a","b"], and it must be non-null. On success the callback
	 * gets the same mail list back.
	 */
	@Override
	public IDataRequestHandle rejectMail(AlvedexFolder navigation, List<AlvedexMail> mailList, String senderAddrs,
			ICallback<List<AlvedexMail>> callback) {
		final ICallback<List<AlvedexMail>> cb = new MailCallBackProxy<List<AlvedexMail>>(
				callback);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("navId", navigation.navId);
		params.put("type", navigation.type);
		params.put("uuids", getMailUuidsArr(mailList));
		params.put("emails", senderAddrs.split(","));

		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MAIL_OPERATE_REJECTMAIL);
		String jsonStr = JSON.toJSONString(params);

		RequestHandle reqHandle = mHttpClient.postJson(url, jsonStr,
				new MailHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						log.d("rejectMail onStart");
						cb.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);

						log.d("rejectMail onSuccess");

						BaseModel baseModel = JsonUtil.parseJsonObject(
								responseString, BaseModel.class);

						if (baseModel == null) {
							cb.onFailed(
									ResultCodeConstant.JSON_PARSE_ERROR,
									AlvedexMailValidate.getFailureMsg(mContext,
											ResultCodeConstant.JSON_PARSE_ERROR));
						} else if (AlvedexMailValidate.isSuccess(baseModel)) {
							cb.onSuccess(mailList);
						} else {
							cb.onFailed(
									AlvedexMailValidate.getErrorCode(baseModel),
									AlvedexMailValidate.getErrorMsg(baseModel));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						log.e(statusCode + "rejectMail onFailure==="
								+ getRequestURI());
						int errCode = AlvedexMailValidate
								.getFailureCode(statusCode);
						cb.onFailed(
								errCode,
								AlvedexMailValidate.getFailureMsg(mContext,
										errCode));
					}

					public void onFinish() {
						super.onFinish();
						log.d("rejectMail onFinish");
						cb.onFinish();
					}
				});
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Posts the given StarUser list as contactsLabels to the set-label-contacts URL. Success is
	 * reported as onSuccess(null).
	 */
	@Override
	public IDataRequestHandle setLabelContacts(List<StarUser> userList, ICallback<Object> callback) {
		final ICallback<Object> cb = new MailCallBackProxy<Object>(callback);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("contactsLabels", userList);

		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MAIL_OPERATE_SETLABELCONTACTS);

		String jsonStr = JSON.toJSONString(params);
		log.d("jsonStr " + jsonStr);

		RequestHandle reqHandle = mHttpClient.postJson(url, jsonStr,
				new MailHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						log.d("setLabelContacts  onStart()");
						cb.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);

						log.d("setLabelContacts  onSuccess()");

						BaseModel baseModel = JsonUtil.parseJsonObject(
								responseString, BaseModel.class);

						if (baseModel == null) {
							cb.onFailed(
									ResultCodeConstant.JSON_PARSE_ERROR,
									AlvedexMailValidate.getFailureMsg(mContext,
											ResultCodeConstant.JSON_PARSE_ERROR));
						} else if (AlvedexMailValidate.isSuccess(baseModel)) {
							cb.onSuccess(null);
						} else {
							cb.onFailed(
									AlvedexMailValidate.getErrorCode(baseModel),
									AlvedexMailValidate.getErrorMsg(baseModel));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						log.e(statusCode + "setLabelContacts onFailure==="
								+ getRequestURI());
						int errCode = AlvedexMailValidate
								.getFailureCode(statusCode);
						cb.onFailed(
								errCode,
								AlvedexMailValidate.getFailureMsg(mContext,
										errCode));
					}

					public void onFinish() {
						super.onFinish();
						log.d("setLabelContacts  onFinish()");
						cb.onFinish();
					}
				});
		return new AlvedexDataRequestHandle(reqHandle);

	}

	/**
	 * Marks a whole folder as read. isContacts is 1 when a non-empty email list is given and 0 for
	 * a null or empty one. The list itself goes into contactsEmail in either case, and success is
	 * reported as onSuccess(null).
	 */
	@Override
	public IDataRequestHandle setAllRead(AlvedexFolder folder, List<String> contratsEmail, ICallback<Object> callback) {
		final ICallback<Object> cb = new MailCallBackProxy<Object>(callback);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("navId", folder.navId);
		params.put("type", folder.type);
		if (contratsEmail != null && contratsEmail.size() != 0) {
			params.put("isContacts", 1);
		} else {
			params.put("isContacts", 0);
		}
		params.put("contactsEmail", contratsEmail);

		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MAIL_OPERATE_MARKALLASREAD);
		String jsonStr = JSON.toJSONString(params);

		log.d("jsonStr:" + jsonStr);

		RequestHandle reqHandle = mHttpClient.postJson(url, jsonStr,
				new MailHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						log.d("setAllRead  onStart()");
						cb.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						log.d("setAllRead  onSuccess() " + responseString);

						BaseModel baseModel = JsonUtil.parseJsonObject(
								responseString, BaseModel.class);

						if (baseModel == null) {
							cb.onFailed(
									ResultCodeConstant.JSON_PARSE_ERROR,
									AlvedexMailValidate.getFailureMsg(mContext,
											ResultCodeConstant.JSON_PARSE_ERROR));
						} else if (AlvedexMailValidate.isSuccess(baseModel)) {
							cb.onSuccess(null);
						} else {
							cb.onFailed(
									AlvedexMailValidate.getErrorCode(baseModel),
									AlvedexMailValidate.getErrorMsg(baseModel));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						log.e(statusCode + "setAllRead onFailure==="
								+ getRequestURI());
						int errCode = AlvedexMailValidate
								.getFailureCode(statusCode);
						cb.onFailed(
								errCode,
								AlvedexMailValidate.getFailureMsg(mContext,
										errCode));
					}

					public void onFinish() {
						super.onFinish();
						log.d("setAllRead  onFinish()");
						cb.onFinish();
					}
				});
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Applies labels to mails. labelsIds is a comma-separated id string split into a labelIds
	 * array, so "3,7" gives ["3","7"], and it must be non-null. The value passed to the callback
	 * on success is that same input string, not a server result.
	 */
	@Override
	public IDataRequestHandle markLabel(AlvedexFolder folder, List<AlvedexMail> mailList, String labelsIds, ICallback<String> callback) {
		final ICallback<String> cb = new MailCallBackProxy<String>(callback);

		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("navId", folder.navId);
		params.put("type", folder.type);
		params.put("uuids", getMailUuidsArr(mailList));

		String labelArr[] = labelsIds.split(",");

		params.put("labelIds", labelArr);

		log.d("params:" + params);

		String jsonStr = JSON.toJSONString(params);

		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MAIL_OPERATE_MARKLABEL);
		RequestHandle reqHandle = mHttpClient.postJson(url, jsonStr,
				new MailHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						log.d("markLabel  onStart()");
						cb.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);

						log.d("markLabel  onSuccess()");

						BaseModel baseModel = JsonUtil.parseJsonObject(
								responseString, BaseModel.class);

						if (baseModel == null) {
							cb.onFailed(
									ResultCodeConstant.JSON_PARSE_ERROR,
									AlvedexMailValidate.getFailureMsg(mContext,
											ResultCodeConstant.JSON_PARSE_ERROR));
						} else if (AlvedexMailValidate.isSuccess(baseModel)) {
							cb.onSuccess(labelsIds);
						} else {
							cb.onFailed(
									AlvedexMailValidate.getErrorCode(baseModel),
									AlvedexMailValidate.getErrorMsg(baseModel));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						log.e(statusCode + "markLabel onFailure==="
								+ getRequestURI());
						int errCode = AlvedexMailValidate
								.getFailureCode(statusCode);
						cb.onFailed(
								errCode,
								AlvedexMailValidate.getFailureMsg(mContext,
										errCode));
					}

					public void onFinish() {
						super.onFinish();
						log.d("markLabel  onFinish()");
						cb.onFinish();
					}
				});
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Loads the account's labels with a GET that carries no parameters. Each UserLabel becomes an
	 * AlvedexFolder tied to the account's username, in server order.
	 */
	@Override
	public IDataRequestHandle fetchLabel(
			ICallback<List<AlvedexFolder>> callback) {
		final ICallback<List<AlvedexFolder>> cb = new MailCallBackProxy<List<AlvedexFolder>>(
				callback);
		RequestParams params = new RequestParams();

		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MAIL_LIST_QUERYLABELLIST);

		RequestHandle reqHandle = mHttpClient.get(url, params,
				new MailHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						log.d("fetchLabel  onStart()");
						cb.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);

						log.d("fetchLabel  onSuccess()");

						LabelModel baseModel = JsonUtil.parseJsonObject(
								responseString, LabelModel.class);

						if (baseModel == null) {
							cb.onFailed(
									ResultCodeConstant.JSON_PARSE_ERROR,
									AlvedexMailValidate.getFailureMsg(mContext,
											ResultCodeConstant.JSON_PARSE_ERROR));
						} else if (AlvedexMailValidate.isSuccess(baseModel)) {
							// The loop reads labelList directly, so a successful reply is expected
							// to carry that list.
							List<LabelModel.UserLabel> labels = baseModel.labelList;
							List<AlvedexFolder> folderList = new ArrayList<AlvedexFolder>();
							for (LabelModel.UserLabel label : labels) {
								folderList.add(AlvedexFolder
										.convert(label, mAccount.username));
							}

							cb.onSuccess(folderList);
						} else {
							cb.onFailed(AlvedexMailValidate
									.getErrorCode(baseModel),
									AlvedexMailValidate
											.getErrorMsg(baseModel));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						log.e(statusCode + "fetchLabel onFailure==="
								+ getRequestURI());
						int errCode = AlvedexValidate.getFailureCode(statusCode);
						cb.onFailed(
								errCode,
								AlvedexMailValidate.getFailureMsg(mContext,
										errCode));
					}

					public void onFinish() {
						super.onFinish();
						log.d("fetchLabel  onFinish()");
						cb.onFinish();
					}
				});
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Creates a label by form-posting labelName. Only a BaseModel status is parsed from the reply,
	 * so success returns the same name that was passed in.
	 */
	@Override
	public IDataRequestHandle addLabel(String labelName, ICallback<String> callback) {
		final ICallback<String> cb = new MailCallBackProxy<String>(callback);
		RequestParams params = new RequestParams();
		params.put("labelName", labelName);
		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MAIL_LIST_ADDLABEL);

		RequestHandle reqHandle = mHttpClient.postForm(url, params,
				new MailHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						log.d("addLabel  onStart()");
						cb.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);

						log.d("addLabel  onSuccess()");

						BaseModel baseModel = JsonUtil.parseJsonObject(
								responseString, BaseModel.class);

						if (baseModel == null) {
							cb.onFailed(
									ResultCodeConstant.JSON_PARSE_ERROR,
									AlvedexMailValidate.getFailureMsg(mContext,
											ResultCodeConstant.JSON_PARSE_ERROR));
						} else if (AlvedexMailValidate.isSuccess(baseModel)) {
							cb.onSuccess(labelName);
						} else {
							cb.onFailed(
									AlvedexMailValidate.getErrorCode(baseModel),
									AlvedexMailValidate.getErrorMsg(baseModel));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						log.e(statusCode + "addLabel onFailure==="
								+ getRequestURI());
						int errCode = AlvedexMailValidate
								.getFailureCode(statusCode);
						cb.onFailed(
								errCode,
								AlvedexMailValidate.getFailureMsg(mContext,
										errCode));
					}

					public void onFinish() {
						super.onFinish();
						log.d("addLabel  onFinish()");
						cb.onFinish();
					}
				});
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Saves a draft with the body from buildMailParam plus the mail's current uuid and eml file
	 * name. On success the server's boxUuid and fileName are written back into the same mail
	 * object, which is then returned, so the next saveDraft or a draft sendMail carries them.
	 */
	@Override
	public IDataRequestHandle saveDraft(AlvedexMailDetail mail, final ICallback<AlvedexMailDetail> callback) {
		log.d("sendMail");
		final ICallback<AlvedexMailDetail> cb = new MailCallBackProxy<AlvedexMailDetail>(callback);

		ParamSendMail par = buildMailParam(mail);

		par.setBoxUuid(mail.uuid);
		par.setFileName(mail.emlFileName);

		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MAIL_OPERATE_SAVEDRAFTMAIL);
		String jsonStr = JSON.toJSONString(par);

		RequestHandle reqHandle = mHttpClient.postJson(url, jsonStr,
				new MailHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						log.d("saveDraft  onStart()");
						cb.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);

						log.d("saveDraft  onSuccess() " + responseString);

						BaseModel baseModel = JsonUtil.parseJsonObject(
								responseString, BaseModel.class);

						if (baseModel == null) {
							cb.onFailed(
									ResultCodeConstant.JSON_PARSE_ERROR,
									AlvedexMailValidate.getFailureMsg(mContext,
											ResultCodeConstant.JSON_PARSE_ERROR));
						} else if (AlvedexMailValidate.isSuccess(baseModel)) {
							// The passed-in mail is changed in place: its uuid becomes the
							// server's boxUuid and its emlFileName becomes the server's fileName.
							// Any other holder of that object sees the new identity too.
							mail.uuid = baseModel.boxUuid;
							mail.emlFileName = baseModel.fileName;
							cb.onSuccess(mail);
						} else {
							cb.onFailed(
									AlvedexMailValidate.getErrorCode(baseModel),
									AlvedexMailValidate.getErrorMsg(baseModel));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						log.e(statusCode + "saveDraft onFailure==="
								+ getRequestURI());
						int errCode = AlvedexMailValidate
								.getFailureCode(statusCode);
						cb.onFailed(
								errCode,
								AlvedexMailValidate.getFailureMsg(mContext,
										errCode));
					}

					public void onFinish() {
						super.onFinish();
						log.d("saveDraft  onFinish()");
						cb.onFinish();
					}
				});
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Lists the mails exchanged with one contact. Paging follows requestMailList: loadType 1 asks
	 * for 80 and any other value for 30. The anchor timestamp comes from the given mail, and
	 * results are tagged with the folder's navName.
	 */
	@Override
	public IDataRequestHandle getContractMailList(AlvedexFolder folder,
			AlvedexMail mail, String senderAddr, int loadType, ICallback<List<AlvedexMail>> callback) {

		// With no anchor mail the timestamp stays -1. Unlike in requestMailList, it is still sent,
		// as the string "-1".
		long timestamp = -1;
		if (mail != null) {
			timestamp = mail.timestamp;
		}

		log.d("getContractMailList loadType:" + loadType + " timeStamp:"
				+ timestamp);
		final ICallback<List<AlvedexMail>> cb = new MailCallBackProxy<List<AlvedexMail>>(callback);

		ParamContactMailList param = new ParamContactMailList();
		param.setContactsEmail(senderAddr);
		param.getPageParams().setTimestamp(timestamp + "");
		param.getPageParams().setLoadType(loadType + "");
		if (loadType == 1) {
			param.getPageParams().setPageSize("80");
		} else {
			param.getPageParams().setPageSize("30");
		}

		log.d("params:" + param);
		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MCONTACTS_MAILLIST);
		String jsonStr = JSON.toJSONString(param);
		RequestHandle reqHandle = mHttpClient.postJson(url, jsonStr,
				new MailHttpResponseHandler() {

					public void onStart() {
						super.onStart();
						log.d("getContractMailList onStart===========");
						cb.onStart();
					};

					@Override
					public void onFinish() {
						super.onFinish();
						log.d("getContractMailList onFinish===========");
						cb.onFinish();
					}

					public void onSuccess(int status, Header[] headers,
							String responseBody) {
						super.onSuccess(status, headers, responseBody);
						log.d("getContractMailList onSuccess===========");
						MailBoxModel mailBoxModel = JsonUtil.parseJsonObject(
								responseBody, MailBoxModel.class);

						if (mailBoxModel == null) {
							cb.onFailed(
									ResultCodeConstant.JSON_PARSE_ERROR,
									AlvedexMailValidate.getFailureMsg(mContext,
											ResultCodeConstant.JSON_PARSE_ERROR));
						} else if (AlvedexMailValidate.isSuccess(mailBoxModel)) {
							// Missing data or mailBoxs gives an empty list on success, as in
							// requestMailList.
							List<AlvedexMail> mailList = new ArrayList<AlvedexMail>();
							if (mailBoxModel.data == null
									|| mailBoxModel.data.mailBoxs == null) {

							} else {
								List<MailBoxModel.MailBox> list = mailBoxModel.data.mailBoxs;
								for (int i = 0; i < list.size(); i++) {
									MailBoxModel.MailBox mailBox = list.get(i);
									AlvedexMail mail = AlvedexMail.copy(mailBox);
									mail.folderName = folder.navName;
									mailList.add(mail);
								}
							}
							cb.onSuccess(mailList);
						} else {
							cb.onFailed(AlvedexMailValidate
									.getErrorCode(mailBoxModel),
									AlvedexMailValidate
											.getErrorMsg(mailBoxModel));
						}
					}

					@Override
					public void onFailure(int status, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(status, headers, responseString,
								throwable);
						log.e("getContractMailList onFailure==="
								+ getRequestURI());
						int errCode = AlvedexMailValidate
								.getFailureCode(status);
						cb.onFailed(
								errCode,
								AlvedexMailValidate.getFailureMsg(mContext,
										errCode));
					}
				});

		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Reads the labels of one mail by posting navId, type and uuid as JSON. Here cb is used
	 * directly, without MailCallBackProxy. On success the callback gets labelModel.labelList as
	 * parsed.
	 */
	@Override
	public IDataRequestHandle queryMailLabel(AlvedexFolder folder, AlvedexMail mail, String refLabelIds,
			final ICallback<List<LabelModel.UserLabel>> cb) {

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("navId", folder.navId);
		params.put("type", folder.type);
		params.put("uuid", mail.uuid);

		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MAIL_LIST_QUERYMAILLABELS);

		String jsonStr = JSON.toJSONString(params);
		RequestHandle reqHandle = mHttpClient.postJson(url, jsonStr,
				new MailHttpResponseHandler() {

					public void onStart() {
						super.onStart();
						log.d("queryMailLabel onStart===========");
						cb.onStart();
					};

					@Override
					public void onFinish() {
						super.onFinish();
						log.d("queryMailLabel onFinish===========");
						cb.onFinish();
					}

					public void onSuccess(int status, Header[] headers,
							String responseString) {
						super.onSuccess(status, headers, responseString);
						log.d("queryMailLabel onSuccess===" + getRequestURI());
						LabelModel labelModel = JsonUtil.parseJsonObject(
								responseString, LabelModel.class);

						if (labelModel == null) {
							cb.onFailed(
									ResultCodeConstant.JSON_PARSE_ERROR,
									AlvedexMailValidate.getFailureMsg(mContext,
											ResultCodeConstant.JSON_PARSE_ERROR));
						} else if (AlvedexMailValidate.isSuccess(labelModel)) {

							cb.onSuccess(labelModel.labelList);
						} else {
							cb.onFailed(AlvedexMailValidate
									.getErrorCode(labelModel),
									AlvedexMailValidate
											.getErrorMsg(labelModel));
						}
					}

					@Override
					public void onFailure(int status, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(status, headers, responseString,
								throwable);
						log.e("queryMailLabel onFailure===" + getRequestURI());
						int errCode = AlvedexMailValidate
								.getFailureCode(status);
						cb.onFailed(
								errCode,
								AlvedexMailValidate.getFailureMsg(mContext,
										errCode));
					}
				});

		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Adds contacts labels by posting the StarUser list as contactsLabels. Parsing and callback
	 * dispatch are left to BaseHttpResponseHandler, which is given cb and String.class as the
	 * result type; cb is passed without MailCallBackProxy.
	 */
	@Override
	public IDataRequestHandle addContactsLabels(List<StarUser> userList, final ICallback<String> cb) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("contactsLabels", userList);
		String jsonStr = JSON.toJSONString(params);

		log.d("jsonStr:: " + jsonStr);
		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MCONTACTS_ADDLABELCONTACTS);

		RequestHandle reqHandle = mHttpClient.postJson(url, jsonStr,
				new BaseHttpResponseHandler(mContext, cb, String.class));
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Fetches the unread count with a GET and no parameters. BaseHttpResponseHandler handles the
	 * reply with Integer.class as the result type.
	 */
	@Override
	public IDataRequestHandle getUnreadCount(final ICallback<Integer> cb) {
		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MAIL_GET_UNREAD_COUNT);

		RequestHandle reqHandle = mHttpClient.get(url, new RequestParams(),
				new BaseHttpResponseHandler<Integer>(mContext, cb, Integer.class));
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Saves the sender nickname on the server, keyed by the account's refUserId rather than its
	 * username. The reply is handled by BaseHttpResponseHandler with Object.class.
	 */
	@Override
	public IDataRequestHandle updateSetup(String nickName, final ICallback<Object> cb) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("nickName", nickName);
		params.put("accountId", mAccount.refUserId);
		String jsonStr = JSON.toJSONString(params);

		log.d("jsonStr  " + jsonStr);
		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_UPDATE_SETUP);

		RequestHandle reqHandle = mHttpClient.postJson(url, jsonStr,
				new BaseHttpResponseHandler(mContext, cb, Object.class));
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * GET of personal contacts, with the reply parsed into ContactsModel by
	 * ModelHttpResponseHandler. The empty anonymous subclass adds no behaviour. The star and
	 * recent contact queries below have the same shape.
	 */
	@Override
	public IDataRequestHandle queryPersonContacts(final ICallback<ContactsModel> cb) {
		RequestParams params = new RequestParams();

		RequestHandle reqHandle = mHttpClient.get(
				AlvedexAPI.buildUrl(mAccount.username,
						AlvedexAPI.URL_MCONTACTS_CONTACTS),
				params, new ModelHttpResponseHandler<ContactsModel>(mContext,
						cb, ContactsModel.class) {

				});
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Same as queryPersonContacts, but against the label-contacts URL.
	 */
	@Override
	public IDataRequestHandle queryStarContacts(final ICallback<ContactsModel> cb) {
		RequestParams params = new RequestParams();
		RequestHandle reqHandle = mHttpClient.get(
				AlvedexAPI.buildUrl(mAccount.username,
						AlvedexAPI.URL_MCONTACTS_LABELCONTACTS),
				params, new ModelHttpResponseHandler<ContactsModel>(mContext,
						cb, ContactsModel.class) {
				});
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Recent contacts, handled the same way as queryPersonContacts.
	 */
	@Override
	public IDataRequestHandle queryRecentContacts(final ICallback<ContactsModel> cb) {
		RequestParams params = new RequestParams();
		RequestHandle reqHandle = mHttpClient.get(
				AlvedexAPI.buildUrl(mAccount.username,
						AlvedexAPI.URL_MCONTACTS_RECENTCONTACTS),
				params, new ModelHttpResponseHandler<ContactsModel>(mContext,
						cb, ContactsModel.class) {
				});
		return new AlvedexDataRequestHandle(reqHandle);

	}

	/**
	 * Company contacts come back as a TreeNodeModel rather than a ContactsModel.
	 */
	@Override
	public IDataRequestHandle queryCompanyContacts(final ICallback<TreeNodeModel> cb) {
		RequestParams params = new RequestParams();
		RequestHandle reqHandle = mHttpClient.get(
				AlvedexAPI.buildUrl(mAccount.username,
						AlvedexAPI.URL_MCONTACTS_COMPANYCONTACTS),
				params, new ModelHttpResponseHandler<TreeNodeModel>(mContext,
						cb, TreeNodeModel.class) {
				});
		return new AlvedexDataRequestHandle(reqHandle);

	}

	/**
	 * Answers a calendar invitation. The body carries the mail's uuid, the reply flag, the reply
	 * subject and HTML, replyTo built from the mail's from list, and an event object copied field
	 * by field from mailDetail.event. mailDetail.event must be non-null, because each of its five
	 * fields is read.
	 */
	@Override
	public IDataRequestHandle replyCalendarMail(String replyFlag, String subject, String content,
			AlvedexMailDetail mailDetail, ICallback<Object> cb) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uuid", mailDetail.uuid);
		params.put("replyFlag", replyFlag);
		params.put("replyTo", MailAddress.getAddressList(mailDetail.fromList));
		params.put("replySubject", subject);
		params.put("replyMailHyperText", content);

		HashMap<String, Object> event = new HashMap<String, Object>();
		event.put("summary", mailDetail.event.summary);
		event.put("startTime", mailDetail.event.startTime);
		event.put("endTime", mailDetail.event.endTime);
		event.put("uid", mailDetail.event.uid);
		event.put("location", mailDetail.event.location);

		params.put("event", event);
		String jsonStr = JSON.toJSONString(params);

		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MAIL_OPERATE_REPLYCALENDARMAIL);
		RequestHandle reqHandle = mHttpClient.postJson(url, jsonStr,
				new BaseHttpResponseHandler(mContext, cb, Object.class));
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * 邮件解密
	 *
	 * @param mail
	 *            邮件对象
	 * @param callback
	 *            解密回调
	 */
	@Override
	public IDataRequestHandle decryptMail(AlvedexMail mail, AlvedexMailDetail detail, String password,
			final ICallback<AlvedexMailDetail> callback) {
		// Decrypts a mail with a password: uuid, tableName, the rename of the first attachment and
		// the password go out as JSON. detail must have at least one attachment, because
		// attachments.get(0) is read. On success the result is built like readMailDetail's, with
		// foreignId, uuid and accountId taken from the request side and the HTML body rewritten.
		final ICallback<AlvedexMailDetail> cb = new MailCallBackProxy<AlvedexMailDetail>(
				callback);

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("uuid", mail.uuid);
		params.put("tableName", mail.tableName);
		// Only the first attachment's rename is sent; no other attachment is read.
		params.put("attachRename", detail.attachments.get(0).rename);
		params.put("password", password);

		String jsonStr = JSON.toJSONString(params);

		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MAIL_OPERATE_DECRYPTMAIL);

		log.d("decryptMail URL:" + url);
		log.d("decryptMail uuid:" + mail.uuid);
		log.d("decryptMail tableName:" + mail.tableName);

		RequestHandle reqHandle = mHttpClient.postJson(url, jsonStr,
				new MailHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						log.d("decryptMail  onStart()");
						cb.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);

						log.d("decryptMail  onSuccess()");
						log.d(responseString);
						MailDetailModel baseModel = JsonUtil.parseJsonObject(
								responseString, MailDetailModel.class);
						if (baseModel == null) {
							cb.onFailed(
									ResultCodeConstant.JSON_PARSE_ERROR,
									AlvedexMailValidate.getFailureMsg(mContext,
											ResultCodeConstant.JSON_PARSE_ERROR));
						} else if (AlvedexMailValidate.isSuccess(baseModel)) {
							// This local detail shadows the method parameter. A new detail is
							// built from the reply and passed to the callback, and the one passed
							// in is not changed.
							AlvedexMailDetail detail = AlvedexMailDetail
									.convert(baseModel.mail);
							detail.foreignId = mail._id;
							detail.uuid = mail.uuid;
							detail.accountId = mAccount.username;
							String body = detail.hyperText;

							body = HTMLUtil.replaceBody(mContext, body);
							detail.hyperText = body;

							cb.onSuccess(detail);
						} else {
							log.e(statusCode + "decryptMail onFailure==="
									+ AlvedexMailValidate.getErrorMsg(baseModel));
							cb.onFailed(
									AlvedexMailValidate.getErrorCode(baseModel),
									AlvedexMailValidate.getErrorMsg(baseModel));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						log.e(statusCode + "decryptMail onFailure==="
								+ getRequestURI());
						int errCode = AlvedexMailValidate
								.getFailureCode(statusCode);
						cb.onFailed(
								errCode,
								AlvedexMailValidate.getFailureMsg(mContext,
										errCode));
					}

					public void onFinish() {
						super.onFinish();
						log.d("decryptMail  onFinish()");
						cb.onFinish();
					}

				});
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * 获取焚烧邮件
	 *
	 */
	@Override
	public IDataRequestHandle readImmolationMail(String alvedexBurnId,
			final ICallback<AlvedexMailDetail> callback) {
		// Reads a burn-after-reading mail by form-posting its id. Code 0 gives a full detail with
		// accountId set and a rewritten HTML body; unlike in readMailDetail, foreignId and uuid
		// are not set. burnMailStatus carries the result code, so callers can tell the two success
		// cases apart.
		final ICallback<AlvedexMailDetail> cb = new MailCallBackProxy<AlvedexMailDetail>(
				callback);

		RequestParams params = new RequestParams();
		params.put("id", alvedexBurnId);

		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MAIL_OPERATE_READIMMOLATIONMAIL);

		log.d("readImmolationMail alvedexBurnId:" + alvedexBurnId);

		RequestHandle reqHandle = mHttpClient.postForm(url, params,
				new MailHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						log.d("readImmolationMail  onStart()");
						cb.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);

						log.d("readImmolationMail  onSuccess()");
						log.d(responseString);
						MailDetailModel baseModel = JsonUtil.parseJsonObject(
								responseString, MailDetailModel.class);
						if (baseModel == null) {
							cb.onFailed(
									ResultCodeConstant.JSON_PARSE_ERROR,
									AlvedexMailValidate.getFailureMsg(mContext,
											ResultCodeConstant.JSON_PARSE_ERROR));
						} else {
							// This handler branches on the raw result code instead of
							// AlvedexMailValidate.isSuccess, because code 11 has to reach onSuccess
							// as well.
							int resultCode = AlvedexMailValidate
									.getResultCode(baseModel);
							if (resultCode == 0) {
								AlvedexMailDetail detail = AlvedexMailDetail
										.convert(baseModel.mail);
								detail.accountId = mAccount.username;
								detail.hyperText = HTMLUtil.replaceBody(
										mContext, detail.hyperText);
								detail.burnMailStatus = resultCode;
								cb.onSuccess(detail);
							} else if (resultCode == 11) {
								// Code 11 yields an otherwise empty detail that holds only
								// accountId and burnMailStatus 11, so callers must check
								// burnMailStatus before they read any content field.
								AlvedexMailDetail detail = new AlvedexMailDetail();
								detail.accountId = mAccount.username;
								detail.burnMailStatus = resultCode;
								cb.onSuccess(detail);
							} else {
								log.e(statusCode
										+ "readImmolationMail onFailure==="
										+ AlvedexMailValidate
												.getErrorMsg(baseModel));
								cb.onFailed(AlvedexMailValidate
										.getErrorCode(baseModel),
										AlvedexMailValidate
												.getErrorMsg(baseModel));
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						log.e(statusCode + "readImmolationMail onFailure==="
								+ getRequestURI());
						int errCode = AlvedexMailValidate
								.getFailureCode(statusCode);
						cb.onFailed(
								errCode,
								AlvedexMailValidate.getFailureMsg(mContext,
										errCode));
					}

					public void onFinish() {
						super.onFinish();
						log.d("readImmolationMail  onFinish()");
						cb.onFinish();
					}

				});
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * 审批
	 */
	@Override
	public IDataRequestHandle auditMail(String verifyId, String feedback, String status,
			ICallback<AuditModel> cb) {
		// Posts verifyId, feedback and status as JSON, all as given. BaseHttpResponseHandler
		// parses the reply as AuditModel, and cb is passed without MailCallBackProxy.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("verifyId", verifyId);
		params.put("feedback", feedback);
		params.put("status", status);

		String jsonStr = JSON.toJSONString(params);
		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MAIL_OPERATE_AUDITMAIL);
		RequestHandle reqHandle = mHttpClient.postJson(url, jsonStr,
				new BaseHttpResponseHandler(mContext, cb, AuditModel.class));
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * 获取邮件审批
	 */
	@Override
	public IDataRequestHandle readVerifyMail(String verifyId,
			final ICallback<AlvedexMailDetail> callback) {
		// Reads the mail tied to a verification id by form-posting verifyId. Success handling
		// matches readMailDetail, except that no foreignId or uuid is set, because no list mail is
		// passed in to link to; only accountId and the rewritten body are added.
		final ICallback<AlvedexMailDetail> cb = new MailCallBackProxy<AlvedexMailDetail>(
				callback);

		RequestParams params = new RequestParams();
		params.put("verifyId", verifyId);

		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MAIL_OPERATE_READVERIFYMAIL);

		log.d("readVerifyMail verifyId:" + verifyId);

		RequestHandle reqHandle = mHttpClient.postForm(url, params,
				new MailHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						log.d("readVerifyMail  onStart()");
						cb.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);

						log.d("readVerifyMail  onSuccess()");
						log.d(responseString);
						MailDetailModel baseModel = JsonUtil.parseJsonObject(
								responseString, MailDetailModel.class);
						if (baseModel == null) {
							cb.onFailed(
									ResultCodeConstant.JSON_PARSE_ERROR,
									AlvedexMailValidate.getFailureMsg(mContext,
											ResultCodeConstant.JSON_PARSE_ERROR));
						} else if (AlvedexMailValidate.isSuccess(baseModel)) {
							AlvedexMailDetail detail = AlvedexMailDetail
									.convert(baseModel.mail);

							detail.accountId = mAccount.username;
							String body = detail.hyperText;

							body = HTMLUtil.replaceBody(mContext, body);
							detail.hyperText = body;

							cb.onSuccess(detail);
						} else {
							log.e(statusCode + "readVerifyMail onFailure==="
									+ AlvedexMailValidate.getErrorMsg(baseModel));
							cb.onFailed(
									AlvedexMailValidate.getErrorCode(baseModel),
									AlvedexMailValidate.getErrorMsg(baseModel));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						log.e(statusCode + "readVerifyMail onFailure==="
								+ getRequestURI());
						int errCode = AlvedexMailValidate
								.getFailureCode(statusCode);
						cb.onFailed(
								errCode,
								AlvedexMailValidate.getFailureMsg(mContext,
										errCode));
					}

					public void onFinish() {
						super.onFinish();
						log.d("readVerifyMail  onFinish()");
						cb.onFinish();
					}

				});
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Removes contacts labels by id. The ids go out as contactsLabelIds, and
	 * ModelHttpResponseHandler parses the reply as BaseModel.
	 */
	@Override
	public IDataRequestHandle removeContactsLabels(List<String> userIdList, final ICallback<BaseModel> cb) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("contactsLabelIds", userIdList);

		String jsonStr = JSON.toJSONString(params);

		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_MCONTACTS_DELLABELCONTACTS);

		RequestHandle reqHandle = mHttpClient.postJson(url, jsonStr,
				new ModelHttpResponseHandler(mContext, cb, BaseModel.class));
		return new AlvedexDataRequestHandle(reqHandle);
	}

	@Override
	public IDataRequestHandle downloadAttachment(String uuid, AttachmentModel attach, IProgressCallback<String> cb) {
		return null;
	}

	/**
	 * Asks for the attachment size limit with an empty JSON body. BaseHttpResponseHandler handles
	 * the reply with Long.class.
	 */
	@Override
	public IDataRequestHandle getAttachLimitSize(final ICallback<Long> cb) {
		String url = AlvedexAPI.buildUrl(mAccount.username,
				AlvedexAPI.URL_GET_ATTACH_LIMIT_SIZE);

		RequestHandle reqHandle = mHttpClient.postJson(url, "",
				new BaseHttpResponseHandler(mContext, cb, Long.class));
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Sends a read-receipt decision for a mail. replyFlag true sends flag 3 with replyTo, subject
	 * and HTML body; false sends flag 4 with only the uuid. For example, receiptMail(u, false,
	 * ...) posts {uuid: u, replyFlag: 4} and ignores the other three strings.
	 */
	@Override
	public IDataRequestHandle receiptMail(String mailUuid, boolean replyFlag, String replyTo, String replySubject,
			String replyMailHyperText, final ICallback<BaseModel> cb) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uuid", mailUuid);

		if (replyFlag) {
			params.put("replyFlag", 3);
			params.put("replyTo", replyTo);
			params.put("replySubject", replySubject);
			params.put("replyMailHyperText", replyMailHyperText);
		} else {
			params.put("replyFlag", 4);
		}

		String jsonStr = JSON.toJSONString(params);
		String url = AlvedexAPI
				.buildUrl(mAccount.username, AlvedexAPI.URL_MAIL_RECEIPT);

		RequestHandle reqHandle = mHttpClient.postJson(url, jsonStr,
				new ModelHttpResponseHandler(mContext, cb, BaseModel.class));
		return new AlvedexDataRequestHandle(reqHandle);
	}

	/**
	 * Loads settings with a GET that passes null as the request params, unlike the other GETs
	 * here, which pass an empty RequestParams. The reply is parsed as SetupModel.
	 */
	@Override
	public IDataRequestHandle getSetup(final ICallback<SetupModel> cb) {

		String url = AlvedexAPI.buildUrl(mAccount.username, AlvedexAPI.URL_GET_SETUP);
		RequestHandle reqHandle = mHttpClient.get(url, null, new ModelHttpResponseHandler<SetupModel>(mContext, cb, SetupModel.class));
		return new AlvedexDataRequestHandle(reqHandle);
	}

}
