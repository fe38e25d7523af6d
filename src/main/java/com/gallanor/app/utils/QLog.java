/*
 * Wraps android.util.Log and runs String.format only when arguments are passed.
 */
package com.gallanor.app.utils;

import android.util.Log;

/**
 * 日志; 只有带参数时才按格式串处理
 */
public class QLog {

	public static void d(String tag, String msg, Object... args) {
		Log.d(tag, format(msg, args));
	}

	public static void i(String tag, String msg, Object... args) {
		Log.i(tag, format(msg, args));
	}

	public static void e(String tag, String msg, Object... args) {
		Log.e(tag, format(msg, args));
	}

	private static String format(String msg, Object... args) {
		// So d(tag, "100%") logs the text unchanged, while d(tag, "id=%d", 5) logs "id=5".
		return args.length == 0 ? msg : String.format(msg, args);
	}
}
