/*
 * Forwards dp-to-pixel conversion to DensityUtil for callers in this package.
 */
package com.torrivia.android.basic.util;

import android.content.Context;

import com.alvedex.android.libs.util.DensityUtil;

/**
 * 单位换算
 */
public class ConvertUtil {

	public static int dp2px(Context context, float dp) {
		return DensityUtil.dp2px(context, dp);
	}
}
