/*
 * Thin wrapper over fastjson, reached through a lazily created, synchronized singleton. Object
 * parsing catches any exception, prints it and returns null. Array parsing and serialization let
 * exceptions propagate.
 */
package com.torrivia.android.basic.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JsonUtil {
	private static JsonUtil gson;
  
	public static synchronized JsonUtil getInstance() {
		if (gson == null) {
			gson = new JsonUtil();
		}
		return gson;
	}

	/**
	 * JSON字符串 转换为 对象
	 */
	public <T> T fromJson(String jsonData, Class<T> type) {
		return parseJsonObject(jsonData, type);
	}

	/**
	 * 对象 转换为 JSON字符串
	 */
	public String toJson(Object src) {
		return JSON.toJSONString(src);
	}

	/**
	 * JSONArray 转换为 List
	 */
	public <T> List<T> parseArray(String text, Class<T> clazz) {
		
		return JSON.parseArray(text, clazz);
	}
	
	/**
	 * JSONObject 转换为 对象
	 */
	public static <T>T parseJsonObject(String text, Class<T> clazz){

		// Stays null when parsing throws, so callers must check the result.
		T t = null;
		try {
			t = JSON.parseObject(text, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}
}
