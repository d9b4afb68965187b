/*
 * Saves and reads single values in a named SharedPreferences file opened in private mode. The
 * setter picks the matching put method from the runtime type of the value, and the getter picks
 * the matching get method from the runtime type of a flag argument. Only Boolean, String, Integer
 * and Long are handled.
 */
package com.alvedex.android.mail.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	public static String SAVE_PATH_PRE_KEY = "save_path_pre_key";   //文件保存路径key 存储优先级
	public static String SAVE_PATH_KEY = "save_path_key";   //文件保存路径 值
	public static String SAVE_ACCOUNT_KEY = "save_account_key";   //账号存储key
	
	public static String ALL_NET_KEY = "all_net_key";   //在任何网络下都自动加载
	public static String WIFI_NET_KEY = "wifi_net_key"; //在wifi网络下自动加载
	public static String NO_LOAD_KEY = "no_load_key";   //不自动加载
	public static String IS_FIRST_LOGIN = "is_first_login";   //是否第一次登陆
	
	/**
	 * 保存信息到偏好设置中
	 * @param context  上下文
	 * @param pre_key  偏好设置的key
	 * @param key    键值<--->值
	 * @param content 需要保存的值
	 */
	public static void saveLocalPreference(Context context , String pre_key
			,String key ,Object content){
		SharedPreferences sp = context.getSharedPreferences(pre_key,  
	            Context.MODE_PRIVATE);  
	    SharedPreferences.Editor editor = sp.edit();
	    // Any other type, including null, Float or Double, matches no branch, so nothing is
	    // stored, though commit still runs.
	    if (content instanceof Boolean) {
	    	editor.putBoolean(key, ((Boolean)content).booleanValue());
		} else if(content instanceof String){
			editor.putString(key, (String)content);
		} else if(content instanceof Integer){
			editor.putInt(key, ((Integer)content).intValue());
		} else if(content instanceof Long){
			editor.putLong(key, ((Long)content).longValue());
		}
		
	    // commit writes synchronously on the calling thread.
	    editor.commit();
	}
	
	/**
	 * 读取由flag决定类型的偏好设置
	 * @param context 上下文
	 * @param pre_key 偏好设置的key
	 * @param key     值的键
	 * @param flag    可用标志数据类型来判断数据的类型， 应为Boolen,String,Integer或Long类型
	 * @return        默认设定的类型
	 */
	public static Object getLocalPrefrence(Context context,
			String pre_key, String key , Object flag){
		Object content = null;
		SharedPreferences preferences = context.getSharedPreferences(pre_key,
				Context.MODE_PRIVATE);
		// flag only selects the type; its value is ignored, and the default is fixed at false, "",
		// 0 or 0L. For example, reading IS_FIRST_LOGIN with flag true before any save returns
		// false. A stored value of a different type makes the SharedPreferences getter throw
		// ClassCastException.
		if (flag instanceof Boolean) {
			Boolean ordefault = false;
			content = preferences.getBoolean(key, ordefault);
		} else if (flag instanceof String) {
			String ordefault = "";
			content = preferences.getString(key, ordefault);
		} else if (flag instanceof Integer) {
			int ordefault = 0;
			content = preferences.getInt(key, ordefault);
		} else if (flag instanceof Long) {
			long ordefault = 0L;
			content = preferences.getLong(key, ordefault);
		}

		// An unsupported flag type returns null; otherwise the returned Object must be cast to the
		// same type as flag.
		return content;
	}
}
