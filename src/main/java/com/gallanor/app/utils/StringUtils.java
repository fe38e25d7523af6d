/*
 * Provides string helpers for blank checks, an 11-digit mobile number pattern, random UUIDs and
 * date formatting.
 */
package com.gallanor.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public class StringUtils {

	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 11位手机号, 以1开头
	 */
	public static boolean isMobile(String mobile) {
		return Pattern.matches("^1\\d{10}$", mobile);
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	public static String dateFormat(Date date, String pattern) {
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		// callers.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * 当前时间, 用作文件名前缀
	 */
	public static String getDateTimeString() {
		return dateFormat(new Date(), "yyyyMMddHHmmss");
	}
}
