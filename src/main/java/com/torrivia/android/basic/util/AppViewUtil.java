/*
 * Static helpers for compound drawables, the app's version name and code, the device's ANDROID_ID,
 * and hiding the soft keyboard.
 */
package com.torrivia.android.basic.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.torrivia.android.basic.common.BaseApplication;

/**
 * 界面与应用信息的常用方法
 */
public class AppViewUtil {

	/**
	 * 设置TextView四周的图标，0表示该方向不显示
	 */
	public static void setTextDrawable(int left, int top, int right, int bottom, TextView textView) {
		// The arguments are drawable resource ids, and each drawable is sized to its intrinsic
		// bounds.
		textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}

	/**
	 * 清除TextView四周的图标
	 */
	public static void clearDrawable(TextView textView) {
		textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}

	/**
	 * Looks up this app's own package. A lookup failure is logged and yields null, which both
	 * version getters turn into a default.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 应用版本名，取不到时为""
	 */
	public static String GetVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * 应用版本号，取不到时为0
	 */
	public static int GetVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 设备标识（ANDROID_ID）
	 */
	public static String getDeviceId() {
		// BaseApplication.globalContext must be set before the first call.
		return Settings.Secure.getString(BaseApplication.globalContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSystemKeyBoard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Nothing happens without the service or a view; the view only supplies the window token.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
