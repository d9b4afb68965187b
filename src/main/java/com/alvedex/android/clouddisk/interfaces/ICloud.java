package com.alvedex.android.clouddisk.interfaces;

/**
 * 接口：云盘
 */
public interface ICloud {
	/**
	 * @return 云文件id
     */
	String getId();

	/**
	 * @return 云文件名
     */
	String getName();

	/**
	 *
	 * @return 云文件创建时间
	 */
	long getCreateTime();
}
