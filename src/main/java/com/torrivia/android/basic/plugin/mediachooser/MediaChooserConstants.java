/*
 * Static picker settings that can be changed at run time, plus a builder for a waiting dialog that
 * cannot be cancelled. Callers finish configuring the dialog and show it.
 */
package com.torrivia.android.basic.plugin.mediachooser;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 图片选择器的常量与公用对话框
 */
public class MediaChooserConstants {

	/**
	 * 拍照图片保存在公共图片目录下的该文件夹中
	 */
	public static String folderName = "MediaChooser";

	/**
	 * 一次最多可选的图片数，由MediaChooser.setSelectionLimit设置
	 */
	public static int MAX_MEDIA_LIMIT = 20;

	/**
	 * 等待新拍的图片入库时显示的对话框
	 */
	public static AlertDialog.Builder getDialog(Context context) {
		return new AlertDialog.Builder(context)
				.setMessage("正在加载图片，请稍候...")
				.setCancelable(false);
	}
}
