/*
 * Static read and write helpers over one private SharedPreferences file, opened lazily from the
 * first Context passed in and cached for all later calls. Each write goes through one of two
 * putValue forms, chosen either by a byte type code or by the runtime class of the value, and
 * commits synchronously. Reads come in pairs: one takes a default and one uses a fixed default.
 * getValue maps the same type codes to typed reads.
 */
package com.torrivia.android.basic.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreUtil {
	/**
	 * Shared by every method. Each entry point calls getSharedPreferencesInstance first, so the
	 * field is set before use.
	 */
	private static SharedPreferences preferences;
	
	/**
	 * Type codes for putValue and getValue. There is no float code, so floats are stored only
	 * through putFloat.
	 */
	public static final byte STRING = 0;
	public static final byte INT = 1;
	public static final byte BOOLEAN = 2;
	public static final byte LONG = 3;
	

	/**
	 * Synchronized so concurrent first calls open the file once. After that, the Context argument
	 * is ignored.
	 */
	public static synchronized void getSharedPreferencesInstance(
			Context context) {
		if (preferences == null) {
			preferences = context
					.getSharedPreferences("share.keyvallue", Context.MODE_PRIVATE
					);
		}
	}

	/**
	 * 保存键值对
	 * 
	 * @param key
	 * @param value
	 * @param type
	 * @param context
	 */
	public static void putValue(String key, Object value, byte type, Context context) {
		getSharedPreferencesInstance(context);
		SharedPreferences.Editor editor = preferences.edit();
		// A type code outside the four constants matches no case, so nothing is put but the empty
		// edit is still committed. The value must match the code's class: type INT with a Long
		// throws ClassCastException, and a null Boolean, Integer or Long throws
		// NullPointerException on unboxing.
		switch (type) {
		case STRING:
			editor.putString(key, (String) value);
			break;
		case BOOLEAN:
			editor.putBoolean(key, (Boolean) value);
			break;
		case INT:
			editor.putInt(key, (Integer) value);
			break;
		case LONG:
			editor.putLong(key, (Long) value);
			break;
		}
		// commit writes to disk synchronously on the calling thread and returns whether it
		// succeeded, and that result is dropped here.
		editor.commit();
	}
	
	private static void putValue(String key, Object value, Context context) {
		getSharedPreferencesInstance(context);
		SharedPreferences.Editor editor = preferences.edit();
		// Chooses the put by the value's class. Anything that is not an Integer, Long, Float or
		// Boolean is cast to String, so a null value goes through putString.
		if(value instanceof Integer){
			editor.putInt(key, (Integer) value);
		}else if(value instanceof Long){
			editor.putLong(key, (Long) value);
		}else if(value instanceof Float){
			editor.putFloat(key, (Float) value);
		}else if(value instanceof Boolean){
			editor.putBoolean(key, (Boolean) value);
		}else{
			editor.putString(key, (String) value);
		}
		editor.commit();
	}
	
	/**
	 * 添加字符串
	 * @param key
	 * @param value
	 */
	public static void putString(String key,String value,Context context){
		putValue(key, value, context);
	}
	
	/**
	 * 添加Int类型
	 * @param key
	 * @param value
	 */
	public static void putInt(String key,int value,Context context){
		putValue(key, value, context);
	}
	
	/**
	 * 添加long类型
	 * @param key
	 * @param value
	 */
	public static void putLong(String key,long value,Context context){
		putValue(key, value, context);
	}
	
	/**
	 * 添加float类型
	 * @param key
	 * @param value
	 */
	public static void putFloat(String key,float value,Context context){
		putValue(key, value, context);
	}
	
	/**
	 * 添加boolean类型
	 * @param key
	 * @param value
	 */
	public static void putBoolean(String key,boolean value,Context context){
		putValue(key, value, context);
	}
	
	/**
	 * 获取字符串保存值
	 * @param key
	 * @param defValue
	 * @param context
	 * @return String
	 */
	public static String getString(String key,String defValue,Context context){
		getSharedPreferencesInstance(context);
		return preferences.getString(key, defValue);
	}
	
	/**
	 * 获取字符串保存值
	 * @param key
	 * @param context
	 * @return String
	 */
	public static String getString(String key,Context context){
		getSharedPreferencesInstance(context);
		return preferences.getString(key, "");
	}
	
	/**
	 * 获取Int类型保存值
	 */
	public static int getInt(String key,int defValue,Context context){
		getSharedPreferencesInstance(context);
		return preferences.getInt(key, defValue);
	}
	
	/**
	 * 获取Int类型保存值
	 */
	public static int getInt(String key,Context context){
		getSharedPreferencesInstance(context);
		return preferences.getInt(key, 0);
	}
	
	/**
	 * 获取Long类型保存值
	 */
	public static long getLong(String key,long defValue,Context context){
		getSharedPreferencesInstance(context);
		return preferences.getLong(key, defValue);
	}
	
	/**
	 * 获取Long类型保存值
	 */
	public static long getLong(String key,Context context){
		getSharedPreferencesInstance(context);
		return preferences.getLong(key, 0);
	}

	/**
	 * 获取Float类型保存值
	 */
	public static float getFloat(String key,float defValue,Context context){
		getSharedPreferencesInstance(context);
		return preferences.getFloat(key, defValue);
	}
	
	/**
	 * 获取Float类型保存值
	 */
	public static float getFloat(String key,Context context){
		getSharedPreferencesInstance(context);
		return preferences.getFloat(key, 0);
	}
	
	/**
	 * 获取Boolean类型保存值
	 */
	public static boolean getBoolean(String key,boolean defValue,Context context){
		getSharedPreferencesInstance(context);
		return preferences.getBoolean(key, defValue);
	}
	
	/**
	 * 获取Boolean类型保存值
	 */
	public static boolean getBoolean(String key,Context context){
		getSharedPreferencesInstance(context);
		return preferences.getBoolean(key, false);
	}

	/**
	 * 判断是否含有指定的key
	 * 
	 * @param key
	 * @param context
	 * @return boolean
	 */
	public static boolean contains(String key, Context context) {
		getSharedPreferencesInstance(context);
		return preferences.contains(key);
	}

	/**
	 * 根据key获得保存的值
	 * 
	 * @param key
	 * @param type
	 * @param context
	 * @return Object
	 */
	public static Object getValue(String key, byte type, Context context) {
		getSharedPreferencesInstance(context);
		Object object = null;
		switch (type) {
		case STRING:
			// These fixed defaults differ from the typed getters. A missing boolean reads as true
			// and a missing int as -1, while getBoolean and getInt default to false and 0.
			object = preferences.getString(key, "");
			break;
		case BOOLEAN:
			object = preferences.getBoolean(key, true);
			break;
		case INT:
			object = preferences.getInt(key, -1);
			break;
		case LONG:
			object = preferences.getLong(key, 0);
			break;
		}
		// An unknown type code returns null.
		return object;
	}

	public static Object getValue(String key, byte type, Object defValue,
			Context context) {
		getSharedPreferencesInstance(context);
		Object object = null;
		switch (type) {
		case STRING:
			// defValue must match the type code's class. An unknown code returns null without
			// reading.
			object = preferences.getString(key, (String) defValue);
			break;
		case BOOLEAN:
			object = preferences.getBoolean(key, (Boolean) defValue);
			break;
		case INT:
			object = preferences.getInt(key, (Integer) defValue);
			break;
		case LONG:
			object = preferences.getLong(key, (Long) defValue);
			break;
		}
		return object;
	}
}
