/*
 * Shared constants for the mail app: broadcast action names, activity request and result codes,
 * and page and batch sizes. getUpdateSize chooses how many mails to fetch in one update from the
 * account's protocol type.
 */
package com.alvedex.android.mail.common;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.model.MailAccountType;

public class AlvedexConst {

	public final static boolean isSingle = false;

	public final static String OSTYPE = "android";

	public final static String BROADCAST_REFRESHFOLDER = "com.alvedex.android.mail.BROADCAST_REFRESHFOLDER";
	public final static String BROADCAST_REFRESHMAIL = "com.alvedex.android.mail.BROADCAST_REFRESH_MAILLIST";
	public final static String BROADCAST_REFRESHLABEL = "com.alvedex.android.mail.BROADCAST_REFRESHLABEL";
	public final static String BROADCAST_REFRESH4LOGIN = "com.alvedex.android.mail.BROADCAST_REFRESH4LOGIN";
	public final static String BROADCAST_DELETE_USER = "com.alvedex.android.mail.BROADCAST_DELETE_USER";
	public static final String BROADCAST_JPUSH_CONNECTED = "com.alvedex.android.mail.BROADCAST_JPUSH_CONNECTED";

	public static final String BROADCAST_RECEIVE_MAIL = "com.alvedex.android.mail.BROADCAST_RECEIVE_MAIL";

	public static final String ACTION_CHOOSE_CLOUD_FILE = "com.alvedex.android.clouddisk.intent.action.CHOOSE_CLOUD_FILE";

	public final static String FILE_TYPE_ATTACH = "mailAttach";

	public final static int PAGE_SIZE = 30;

	/**
	 * Request codes 5–8 do not collide with RequestCode_CC through RequestCode_FOLDER (1–4), so
	 * one onActivityResult can tell all of them apart.
	 */
	public final static int REQUEST_TAKE_PHOTO = 5;
	public final static int REQUEST_SELECT_IMAGE = 6;
	public final static int REQUEST_CODE_CHOOSE_CLOUD_FILE = 7;
	public final static int REQUEST_CODE_CHOOSE_LOCAL_FILE = 8;

	public static final String ListView_DOWNLOAD = "1";
	public static final String ListView_UPLOAD = "0";

	/**
	 * Each result code is its request code plus 10: CC 1→11, BCC 2→12, TO 3→13, FOLDER 4→14.
	 */
	public static final int RequestCode_CC = 1;
	public static final int RequestCode_BCC = 2;
	public static final int RequestCode_TO = 3;
	public static final int RequestCode_FOLDER = 4;
	public static final int ResultCode_CC = 11;
	public static final int ResultCode_BCC = 12;
	public static final int ResultCode_TO = 13;
	public static final int ResultCode_FOLDER = 14;
	public static final int ResultCode_FOLDER_FAILT = 15;
	public static final int ResultCode_REFLASH_ACCOUNT = 16;

	/**
	 * 1000 × 60 × 5 = 300000 ms, which is five minutes.
	 */
	public static final long UPDATE_DURATION = 1000 * 60 * 5;

	public static int getUpdateSize(int protocolType) {

		int size = UPDATE_SIZE_OTHER;

		// Only PROTOCOL_TYPE_HHY gets 80 per update. Every other protocol type gets 30. It can use
		// the constants declared further down because they are compile-time constants.
		if (protocolType == MailAccountType.PROTOCOL_TYPE_HHY) {
			size = UPDATE_SIZE_HYY;
		}

		return size;
	}

	public static final int POP = 1;
	public static final int IMAP = 2;

	public static final int IMAP_POP_MAIL_LIST_COUNT = 10;

	public static final int UPDATE_SIZE_HYY = 80;
	public static final int UPDATE_SIZE_OTHER = 30;

	public static int getNotifyIcon() {
		return R.drawable.lib_ioa_ntf_icon;
	}

	public static int getLogo() {
		return R.drawable.ml_ioa_logo;
	}
}
