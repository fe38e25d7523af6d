/*
 * Reads this package's version code and version name, and the default display's size.
 */
package com.gallanor.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.WindowManager;

public final class SysUtils {
	/**
	 * Returns -1 if the package info cannot be read.
	 */
	public static int getAppVersion(Context context) {
		int ver = -1;
		try {
			String name = context.getPackageName();
			PackageInfo pi = context.getPackageManager().getPackageInfo(name,
					PackageManager.GET_CONFIGURATIONS);
			ver = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ver;
	}

	/**
	 * Returns an empty string if the lookup throws.
	 */
	public static String getAppVersionName(Context context) {
		String verName = "";
		try {
			String name = context.getPackageName();
			PackageInfo pi = context.getPackageManager().getPackageInfo(name,
					PackageManager.GET_CONFIGURATIONS);
			verName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verName;
	}

	@SuppressLint("NewApi")
	public static Rect getWindowRect(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Rect outRect = new Rect();
		wm.getDefaultDisplay().getRectSize(outRect);
		return outRect;
	}
}
