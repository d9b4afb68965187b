/*
 * Holds the folder keys and display names for one account; the constructor replaces the keys with
 * the folder names some providers use, chosen by the username's domain.
 */
package com.alvedex.android.mail.model;

public class FolderType {
	public String INBOX = "INBOX";
	public String INBOX_NAME = "收件箱";
	public String SENT_MESSAGES = "Sent Messages";
	public String SENT_MESSAGES_NAME = "发件箱";
	public String DRAFTS = "Drafts";
	public String DRAFTS_NAME = "草稿箱";
	public String DELETED_MESSAGES = "Deleted Messages";
	public String DELETED_MESSAGES_NAME = "已删除";
	public String JUNK = "Junk";
	public String JUNK_NAME = "垃圾箱";

	public String OTHER = "其他文件夹";
	public String OTHER_NAME = "其他文件夹";

	public String AD = "广告邮件";
	public String DY = "订阅邮件";
	public String BD = "病毒邮件";

	/**
	 * username must be non-null. A name matching neither check keeps the defaults, and only the
	 * five folder keys change, never the *_NAME labels.
	 */
	public FolderType(String username) {

		if (username.contains("@163.com")) {
			INBOX = "INBOX";
			SENT_MESSAGES = "已发送";
			DRAFTS = "草稿箱";
			DELETED_MESSAGES = "已删除";
			JUNK = "垃圾邮件";
		}

		if (username.contains("@126.com") || username.contains("@139.com")) {
			INBOX = "INBOX";
			SENT_MESSAGES = "已发送";
			DRAFTS = "草稿箱";
			DELETED_MESSAGES = "已删除";
			JUNK = "垃圾邮件";
		}
	}

}
