/*
 * Measures and empties the app's internal cache directory, plus its external cache directory when
 * external storage is mounted. getFolderSize sums file lengths recursively, getFormatSize turns
 * the byte total into a K/M/G label, and deleteContents passes each child to
 * FileUtils.deleteFileWithPath.
 */
package com.gallanor.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存(内部和外部缓存目录)的大小和清理
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) throws Exception {
		long cacheSize = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(cacheSize);
	}

	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	static void deleteContents(File dir) {
		// Removes the directory's children but keeps the directory itself; a null directory or one
		// that cannot be listed is left alone.
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			FileUtils.deleteFileWithPath(child.getPath());
		}
	}

	private static long getFolderSize(File file) {
		if (file == null) {
			return 0;
		}
		File[] children = file.listFiles();
		// listFiles returns null for a plain file, which ends the recursion with that file's
		// length.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFolderSize(child);
		}
		return size;
	}

	/**
	 * 例如 0K, 12.50K, 1.20M
	 */
	private static String getFormatSize(double size) {
		// Example: 12800 bytes is 12.5 KB, below one MB, so the result is "12.50K".
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return "0K";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return scale(kiloByte) + "K";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return scale(megaByte) + "M";
		}
		return scale(gigaByte) + "G";
	}

	private static String scale(double value) {
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
