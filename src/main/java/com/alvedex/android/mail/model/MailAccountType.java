/*
 * Integer codes for mail account kinds (0 to 9) and for protocol types (1 to 4), plus SUFFIX, a
 * table of domain suffixes indexed by account code. In that table, entries 0 and 5 hold the same
 * default suffix.
 */
package com.alvedex.android.mail.model;

public class MailAccountType {

	public static final int Mail_HYY = 0;
	public static final int Mail_QQ = 1;
	public static final int Mail_163 = 2;
	public static final int Mail_126 = 3;
	public static final int Mail_139 = 4;
	public static final int Mail_OTHER = 5;
	public static final int Mail_Hotmail = 6;
	public static final int Mail_Sina = 7;
	public static final int Mail_Gmail = 8;
	public static final int Mail_MIX = 9;

	/**
	 * Protocol codes start at 1 and form a range separate from the Mail_* account codes.
	 */
	public static final int PROTOCOL_TYPE_HHY = 1; // 科技云类型
	public static final int PROTOCOL_TYPE_IMAP = 2; // IMAP类型
	public static final int PROTOCOL_TYPE_POP = 3; // POP类型
	public static final int PROTOCOL_TYPE_MIX = 4; // 混合类型

	// company.com 表示处理为默认后缀
	// 注意：此数组按上面的 Mail_* 常量取下标
	 public static final String[] SUFFIX = new String[] {"company.com", // 0:科技邮箱
             "qq.com", // 1:QQ
             "163.com", "126.com", "139.com",
	 		"company.com", // 其他
	 		"hotmail.com", // outlook
	 		"sina.com", // sina邮箱
	 		"gmail.com" }; // gmail
}
