package com.torrivia.android.basic.plugin.network;

/**
 * 网络类型
 */
public enum NetTypeEnum {

	/**
	 * NONET is the no-connection value; the others name connection types.
	 */
	WIFT,//wifi
	CMNET,
	CMWAP,
	NONET;//没有网络
}
