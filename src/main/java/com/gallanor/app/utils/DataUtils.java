/*
 * Reads and writes the private "user_data" preferences file through the application context,
 * committing each write synchronously. Objects are stored as fastjson strings and parsed back into
 * the requested class.
 */
package com.gallanor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.gallanor.app.AppContex;

/**
 * 用户数据存储; 对象以JSON保存
 */
public class DataUtils {

	private static final String FILE_NAME = "user_data";

	public static void putPreferences(String key, boolean value) {
		getSharedPreferences().edit().putBoolean(key, value).commit();
	}

	public static void putPreferences(String key, String value) {
		getSharedPreferences().edit().putString(key, value).commit();
	}

	public static void putPreferences(String key, Object value) {
		// The object is stored as an ordinary string entry, so getPreferences(key, String) on the
		// same key returns the JSON text.
		putPreferences(key, JSON.toJSONString(value));
	}

	public static boolean getPreferences(String key, boolean defValue) {
		return getSharedPreferences().getBoolean(key, defValue);
	}

	public static String getPreferences(String key, String defValue) {
		return getSharedPreferences().getString(key, defValue);
	}

	/**
	 * 没有保存时返回null
	 */
	public static <T> T getPreferences(String key, Class<T> clazz) {
		String json = getSharedPreferences().getString(key, null);
		if (json == null) {
			return null;
		}
		return JSON.parseObject(json, clazz);
	}

	public static void removePreferences(String key) {
		getSharedPreferences().edit().remove(key).commit();
	}

	private static SharedPreferences getSharedPreferences() {
		return AppContex.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
}
