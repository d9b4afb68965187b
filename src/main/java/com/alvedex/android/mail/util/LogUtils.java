/*
 * Wraps android.util.Log with a fixed tag and a level threshold. A message is written only when
 * the instance's level is at least the level of the method called.
 */
package com.alvedex.android.mail.util;

import android.util.Log;

public class LogUtils {
	public static final int LEVEL_ERROR = 1;
	public static final int LEVEL_WARN = 2;
	public static final int LEVEL_INFO = 3;
	public static final int LEVEL_DEBUG = 4;
	public static final int LEVEL_VERBOSE = 5;
	
	/**
	 * The default of 6 is above every LEVEL_ constant, so a new instance logs all five kinds. A
	 * level of 3 keeps e, w and i but drops d and v, and 0 drops everything.
	 */
	public static final int DEF_LEVEL = 6;
	public static final String DEF_FILTER = "";
	
	private String mTag = DEF_FILTER;
	private int mLevel = DEF_LEVEL;
	
	public LogUtils(String filter) {
		setFilter(filter);
	}
	
	public LogUtils(String filter,int level) {
		setFilter(filter);
		setLevel(level);
	}
	
	public void setFilter(String filter) {
		// A null filter leaves the previous tag in place.
		if (filter != null) {
			mTag = filter;
		}
	}
	
	public void setLevel(int level) {
		mLevel = level;
	}
	
	public void e(String msg) {
		if (mLevel >= LEVEL_ERROR) {
			Log.e(mTag, msg);
		}
	}
	
	public void w(String msg) {
		if (mLevel >= LEVEL_WARN) {
			Log.w(mTag, msg);
		}
	}
	
	public void i(String msg) {
		if (mLevel >= LEVEL_INFO) {
			Log.i(mTag, msg);
		}
	}
	
	
	public void d(String msg) {
		if (mLevel >= LEVEL_DEBUG) {
			Log.d(mTag, msg);
		}
	}
	
	public void v(String msg) {
		if (mLevel >= LEVEL_VERBOSE) {
			Log.v(mTag, msg);
		}
	}
}
