/*
 * Passes dp and sp values straight to DensityUtil for conversion to pixels, adding no logic of its
 * own.
 */
package com.torrivia.android.basic.util;

import android.content.Context;

import com.alvedex.android.libs.util.DensityUtil;

/**
 * 屏幕尺寸换算
 */
public class DisplayUtil {

	public static int dp2px(Context context, float dp) {
		return DensityUtil.dp2px(context, dp);
	}

	public static int sp2px(Context context, float sp) {
		return DensityUtil.sp2px(context, sp);
	}
}
