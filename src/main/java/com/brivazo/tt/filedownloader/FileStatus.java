/*
 * Integer constants for file-transfer login results, client roles, per-file states, and download
 * and upload phases, grouped by blank lines.
 */
package com.brivazo.tt.filedownloader;

/*
* file下载类型
 */
public interface FileStatus {
	public static final int FILE_LOGIN_SUCCESS = 0;
	public static final int FILE_LOGIN_FAILTURE = 1;
	
	public static final int CLIENT_REALTIME_SENDER = 1;
	public static final int CLIENT_REALTIME_RECVER = 2;
	public static final int CLIENT_OFFLINE_UPLOAD = 3;
	public static final int CLIENT_OFFLINE_DOWNLOAD = 4;
	
	public static final int CLIENT_FILE_UNDO  = 0X01;
	public static final int CLIENT_FILE_CANCEL = 0X02;
	public static final int CLIENT_FILE_REFUSE = 0x03;
	public static final int CLIENT_FILE_DONE = 0x04;
	public static final int CLIENT_FILE_READY = 0x05;
	public static final int CLIENT_FILE_DOING = 0x06;
	public static final int CLIENT_FILE_FAILD = 0x07;
	
	public static final int CLIENT_FILE_INVALID = 0x08;

	/**
	 * IMFileDownloader passes CLIENT_FILE_DOWNLOAD_DONE to buildFileStatusMsg once a download
	 * reaches the entity size.
	 */
	public static final int CLIENT_FILE_DOWNLOAD_DONE = 0x09;
	
	/**
	 * Values overlap across groups, for example 9 here and 0x09 above, or 1 in both the login and
	 * role groups, so a value has meaning only within the group it was read for.
	 */
	public static final int FILE_DOWNLOAD_NONE = 9;
	public static final int FILE_DOWNLOAD_DOING = 16;
	public static final int FILE_DOWNLOAD_CANCEL = 17;
	public static final int FILE_DOWNLOAD_FINISH = 18;
	
	public static final int FILE_UPLOAD_NONE = 19;
	public static final int FILE_UPLOAD_DOING = 20;
	public static final int FILE_UPLOAD_CANCEL = 21;
	public static final int FILE_UPLOAD_FINISH = 22;
		
}
