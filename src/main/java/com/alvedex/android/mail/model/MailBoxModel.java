/*
 * Maps a mail-list response whose "data" key holds the entries plus an unread count. Each entry
 * carries server fields (id, UUID, timestamp, table name), display strings for time and size, and
 * int flags for forwarded, replied, seen, pinned and attachment, where 0 means no and 1 means yes.
 */
package com.alvedex.android.mail.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class MailBoxModel extends BaseModel implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * 数据
	 */
	@JSONField(name = "data")
	public Data data;

	/**
	 * Sits under the JSON "data" key; unReadCount is an int, so it reads 0 when the response
	 * leaves it unset.
	 */
	public static class Data implements Serializable {
		public List<MailBox> mailBoxs;
		public int unReadCount;
	}

	/**
	 * 单个邮件数据结构
	 */
	public static class MailBox implements Serializable {

		private static final long serialVersionUID = 1L;
		/** 邮箱ID **/
		public String id;
		/** 类型标识，0没有，1文件夹，2标签 **/
		public String flag;
		/** 邮件UUID **/
		public String uuid;
		/** 邮件时间戳 **/
		public long timestamp;
		/** 邮件表名称 **/
		public String tableName;
		public String event_Id;
		/** 日期显示，例如：今天，10月12日 等等. **/
		public String displayTime;
		/** 日期显示大小，例如：1B,22.00K,10.21M 等等. **/
		public String displaySize;

		/** 联系人 **/
		public String sender;
		/** 邮件主题 **/
		public String subject;
		/** 邮件概要 **/
		public String summary;
		/** 邮件时间，10:25，昨天，02-22，2015-09-12 等等. **/
		public String time;
		/** 邮件标签 **/
		public String label;

		/** 是否转发（0false，1true） **/
		public int is_passed;
		/** 是否回复（0false，1true） **/
		public int is_replied;
		/** 是否查看了邮件 -0：未读，1：已读 **/
		public int is_seen;
		/** 是否置顶--0: 未置顶，1：置顶 **/
		public int is_top;
		/** 是否有附件（0无附件，1有附件） **/
		public int is_attach;
		public String maildir;
		/**收件人**/
		public String recipient;

	}
}
