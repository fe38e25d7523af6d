/*
 * Stores values in the private "share_data" preferences file, choosing the typed setter or getter
 * from the runtime type of the value or the default.
 */
package com.gallanor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallanor.app.AppContex;

/**
 * 按值的类型(String, Boolean, Long)存取SharedPreferences
 */
public class SPUtils {

	private static final String FILE_NAME = "share_data";

	public static void put(String key, Object value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// Any value that is not a Boolean or a Long must be a String or null; another type,
			// such as Integer, fails this cast.
			editor.putString(key, (String) value);
		}
		editor.commit();
	}

	public static Object get(String key, Object defaultValue) {
		SharedPreferences sp = getSharedPreferences();
		if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		}
		// A null default falls through to getString, so the default's type must match how the key
		// was stored.
		return sp.getString(key, (String) defaultValue);
	}

	private static SharedPreferences getSharedPreferences() {
		return AppContex.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
}
