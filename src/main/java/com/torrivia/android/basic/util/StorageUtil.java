package com.torrivia.android.basic.util;

import com.alvedex.android.ioa.config.LibConstant;
import com.alvedex.android.libs.util.CommonUtil;

/**
 * 存储目录
 */
public class StorageUtil {

	/**
	 * 图片磁盘缓存目录（应用的ImageLoader使用的目录，清除缓存清的就是它）
	 */
	public static final String CACHES_DIR = CommonUtil.getSavePath(LibConstant.FILE_SAVE_TYPE_IMAGE_CACHE);
}
