/*
 * Sets the picker's selection limit, which is held in a shared static field.
 */
package com.torrivia.android.basic.plugin.mediachooser;

/**
 * 图片选择器的设置入口
 */
public class MediaChooser {

	/**
	 * 设置一次最多可选的图片数
	 */
	public static void setSelectionLimit(int limit) {
		MediaChooserConstants.MAX_MEDIA_LIMIT = limit;
	}
}
