package com.alvedex.android.mail.common;

import com.loopj.android.http.RequestParams;

public class AlvedexAPI {

	/**
	 * HOST_PREFIX is read only while the class initializes, when BASE_URL_HEADER is built.
	 * Assigning it later at runtime does not change BASE_URL_HEADER or BASE_URL.
	 */
	public static String HOST_PREFIX = "ioa.";
	public static String BASE_URL_HEADER = "https://" + HOST_PREFIX;
	/**
	 * This is used only to form BASE_URL. The build methods ignore it and use the account's own
	 * domain instead.
	 */
	public static String DOAMIN = "webmail.example";

	// notice 基础地址
	public static String BASE_URL = BASE_URL_HEADER + DOAMIN;

	/**
	 * This is a path and not a full address. It becomes usable only after buildUrl joins it to the
	 * host taken from the account.
	 */
	public static String URL_USER_LOGIN = "/m/j_spring_security_check";

	public static String URL_VALIDATE = "/m/validate";

	// =================== 邮件 =======================
	// notice 获取各个模块未读数。
	public static String URL_MAIL_GET_UNREAD_COUNT = "/mail/rs/m/mail/mailReadService/queryUnReadCount";

	// notice获取系统标签以及未读数
	public static String URL_MAIL_LIST_SYSTEMNAVLIST = "/mail/rs/m/mail/mailListService/systemNavList";

	// notice获取自定义文件夹
	public static String URL_MAIL_LIST_CUSTOMNAVLIST = "/mail/rs/m/mail/mailListService/customNavList";

	// notice获取邮箱列表
	public static String URL_MAIL_LIST_MAILBOXLIST = "/mail/rs/m/mail/mailListService/queryMailBoxs";

	// notice搜索邮件列表
	public static String URL_MAIL_LIST_SEARCHMAIL = "/mail/rs/m/mail/mailListService/searchMails";

	// notice 查询文件夹列表
	public static String URL_MAIL_LIST_QUERYFOLDERLIST = "/mail/rs/m/mail/mailListService/queryFolders";

	// notice 根据标签查询邮件列表
	public static String URL_MAIL_LIST_QUERYMAILLABELS = "/mail/rs/m/mail/mailLabelService/queryMailLabels";

	// notice 查询标签列表
	public static String URL_MAIL_LIST_QUERYLABELLIST = "/mail/rs/m/mail/mailLabelService/queryLabels";

	// notice 添加标签
	public static String URL_MAIL_LIST_ADDLABEL = "/mail/rs/m/mail/mailLabelService/addLabel";

	// notice 删除/清空邮件
	public static String URL_MAIL_OPERATE_DELETEMAIL = "/mail/rs/m/mail/mailOperateService/deleteMails";

	// notice 彻底删除邮件
	public static String URL_MAIL_OPERATE_SECURE_DELMAIL = "/mail/rs/m/mail/mailOperateService/removeMails";

	// notice 标记为已读
	public static String URL_MAIL_OPERATE_MARKASREAD = "/mail/rs/m/mail/mailOperateService/markAsReads";

	// notice 标记为未读
	public static String URL_MAIL_OPERATE_MARKASUNREAD = "/mail/rs/m/mail/mailOperateService/markAsUnreads";

	// notice 标记全部为已读
	public static String URL_MAIL_OPERATE_MARKALLASREAD = "/mail/rs/m/mail/mailOperateService/markAllAsRead";

	// notice 邮件标记标签
	public static String URL_MAIL_OPERATE_MARKLABEL = "/mail/rs/m/mail/mailLabelService/markLabels";

	// notice 联系人标记标签
	public static String URL_MAIL_OPERATE_SETLABELCONTACTS = "/contacts/rs/m/contacts/mobileContactsService/setContactsLabels";

	// notice 移动邮件
	public static String URL_MAIL_OPERATE_MOVEMAIL = "/mail/rs/m/mail/mailOperateService/moveMails";

	// notice 标记为垃圾邮件
	public static String URL_MAIL_OPERATE_REJECTMAIL = "/mail/rs/m/mail/mailOperateService/rejectMails";

	// notice 获取邮件详情
	public static String URL_MAIL_OPERATE_READMAIL = "/mail/rs/m/mail/mailReadService/readMail";

	// notice解密邮件
	public static String URL_MAIL_OPERATE_DECRYPTMAIL = "/mail/rs/m/mail/mailOperateService/decryptMail";

	// notice 获取密邮详情
	public static String URL_MAIL_OPERATE_READIMMOLATIONMAIL = "/mail/rs/m/mail/mailReadService/readImmolationMail";

	// notice 审核密邮
	public static String URL_MAIL_OPERATE_AUDITMAIL = "/mail/rs/m/mail/mailOperateService/auditMail";

	// notice 接收验证密邮
	public static String URL_MAIL_OPERATE_READVERIFYMAIL = "/mail/rs/m/mail/mailReadService/readVerifyMail";

	// notice 编辑待发邮件。
	public static String URL_MAIL_OPERATE_EDITMAIL = "/mail/rs/m/mail/mailWriteService/editMail";

	// notice 发送邮件
	public static String URL_MAIL_OPERATE_SENDMAIL = "/mail/rs/m/mail/mailWriteService/sendMail";

	// notice 保存草稿
	public static String URL_MAIL_OPERATE_SAVEDRAFTMAIL = "/mail/rs/m/mail/mailWriteService/saveDraftMail";

	// notice 回复邮件
	public static String URL_MAIL_OPERATE_REPLYMAIL = "/m/mailOperateJson/replyMail";

	// notice 回复日历邮件
	public static String URL_MAIL_OPERATE_REPLYCALENDARMAIL ="/mail/rs/m/mail/mailReadService/replyCalendarMail";

	// notice 转发邮件
	public static String URL_MAIL_OPERATE_TRANSPONDMAIL = "/m/mailOperateJson/transpondMail";

	// notice 上传附件
	public static String URL_MAIL_OPERATE_UPLOADFILE = "/mail/rs/m/mail/mailWriteService/uploadFile";

	// notice 下载附件
	public static String URL_MAIL_OPERATE_DOWNLOADFILE = "/mail/rs/m/mail/mailWriteService/downloadFile";

	// notice 更新邮箱配置
	public static String URL_UPDATE_SETUP = "/mail/rs/m/mail/mailSetupService/updateSetup";

	// ==================云盘=============================
	// notice 获取文件列表
	public static String URL_MCLOUND_STORAGE_FILELIST = "/m/mCloudStorage/fileList";

	// notice 搜索文件
	public static String URL_MCLOUND_STORAGE_SEARCHFILE = "/m/mCloudStorage/searchFile";

	// notice 上传文件
	public static String URL_MCLOUND_STORAGE_UPLOADFILE = "/m/mCloudStorage/uploadFile";

	//NOTICE 删除网盘文件
	public static String URL_MCLOUND_STORAGE_DELETEFILE = "/m/mCloudStorage/deleteFile";
	
	// notice 下载网盘文件
	public static String URL_MCLOUND_STORAGE_DOWNFILE = "/m/mCloudStorage/downloadFile";

	// ===================客户联系人======================
	// 根据邮箱地址筛选出邮件列表地址
	public static String URL_MCONTACTS_MAILLIST = "/mail/rs/m/mail/mailListService/queryContactsMailList";

	// 搜索联系人邮件列表信息
	public static String URL_MCONTACTS_MAILSEARCH = "/mail/rs/m/mail/mailListService/searchContactsMails";

	// 最近联系人列表
	public static String URL_MCONTACTS_RECENTCONTACTS = "/contacts/rs/m/contacts/mobileContactsService/queryRecentContacts";

	// 根据选中的联系人标签筛选联系人列表
	public static String URL_MCONTACTS_LABELCONTACTS = "/contacts/rs/m/contacts/mobileContactsService/queryLabelContacts";

	// 查询所有联系人
	public static String URL_MCONTACTS_CONTACTS = "/contacts/rs/m/contacts/mobileContactsService/queryContacts";

	// 查询公司联系人
	public static String URL_MCONTACTS_COMPANYCONTACTS = "/contacts/rs/m/contacts/mobileContactsService/queryCompanyContacts";

	// 添加联系人标签
	public static String URL_MCONTACTS_ADDLABELCONTACTS = "/contacts/rs/m/contacts/mobileContactsService/addContactsLabels";

	// 删除联系人标签
	public static String URL_MCONTACTS_DELLABELCONTACTS = "/contacts/rs/m/contacts/mobileContactsService/deleteContactsLabels";

	// notice 获取服务端最新版本信息
	public static String URL_SETUP_GETLATESTVERSION = "/m/mSetup/getLatestVersion";

	// ===================帮助中心=================
	public static String URL_HELPCENTER = "http://www.webmail.example/mobile/index.html";

	// =================各种推送===================
	// 推送吐司通知
	public static String URL_PUSH_TOAST = "/m/addUserMailPush";
	//去除推送吐司通知
	public static String URL_DEL_PUSH_TOAST = "/m/delUserMailPush";
	//清除推送设置
	public static String URL_CLEAR_PUSH = "/m/jPush/clearPushSet";
	// 输入之前获取验证码
	public static String URL_GET_VERIFY = "/picCheckCode.img";

	// 邮件回执
	public static String URL_MAIL_RECEIPT = "/mail/rs/m/mail/mailReadService/receiptMail";
	//查询允许的附件大小
	public static String URL_GET_ATTACH_LIMIT_SIZE = "/mail/rs/m/mail/mailSetupService/getMailSize";
	
	//Notice 获取邮箱全部设置信息
	public static String URL_GET_SETUP = "/mail/rs/m/mail/mailSetupService/getSetup";
	
	//NOTICE 设置新邮件通知
	public static String URL_SET_NEW_MAIL_NOTIFY = "/m/mSetup/setNewMailNotify";

	/**
	 * 请求方法拼装
	 *
	 * @param account
	 *            账号
	 * @param URL
	 *            请求地址 /m/mCloudStorage/fileList
	 */
	public static String buildUrl(String account, String URL) {
		String requesturl = null;
		String[] temp = account.split("@");
		int len = temp == null ? 0 : temp.length;
		// When the account has no '@', split yields one element, so len is 1, this branch is
		// skipped and the method returns null. Callers must handle null.
		if (len > 1) {
			requesturl = AlvedexAPI.BASE_URL_HEADER + temp[1] + URL;
		}
		return requesturl;
	}

	public static String buildBaseUrl(String account) {
		String requesturl = null;
		String[] temp = account.split("@");
		int len = temp == null ? 0 : temp.length;
		if (len > 1) {
			requesturl = AlvedexAPI.BASE_URL_HEADER + temp[1];
		}
		return requesturl;
	}

	/**
	 * 请求方法拼装
	 *
	 * @param account
	 *            账号
	 * @param URL
	 *            请求地址 /m/mCloudStorage/fileList
	 * @param params
	 *            请求参数
	 */
	public static String buildUrl(String account, String URL, RequestParams params) {
		// Builds a GET-style address: the host and path as in the two-argument buildUrl, then "?",
		// then the parameters.
		String requesturl = null;
		String[] temp = account.split("@");
		int len = temp == null ? 0 : temp.length;
		if (len > 1) {
			requesturl = AlvedexAPI.BASE_URL_HEADER + temp[1] + URL;
		}
		// The parameters' string form is used as the query text, with every space replaced by "+"
		// so that values containing spaces stay in one URL token.
		String postData = params.toString().replaceAll(" ", "+");
		return requesturl + "?" + postData;
	}

	/**
	 * 组装头像fileId
	 *
	 * @param account
	 * @param fileId
	 */
	public static String buildPortraitUrl(String account, String fileId) {
		String requesturl = null;
		String[] temp = account.split("@");
		int len = temp == null ? 0 : temp.length;
		if (len > 1) {
			requesturl = AlvedexAPI.BASE_URL_HEADER + temp[1] + "/fs/file/previewFilePublic?fileId=" + fileId;
		}
		return requesturl;
	}
}
