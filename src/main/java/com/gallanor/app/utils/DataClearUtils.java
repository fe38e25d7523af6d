/*
 * Deletes the contents of the external cache directory when external storage is mounted, reusing
 * DataCleanManager.deleteContents.
 */
package com.gallanor.app.utils;

import android.content.Context;
import android.os.Environment;

/**
 * 清除外部缓存 (/mnt/sdcard/android/data/包名/cache)
 */
public class DataClearUtils {

	public static void cleanExternalCache(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			DataCleanManager.deleteContents(context.getExternalCacheDir());
		}
	}
}
