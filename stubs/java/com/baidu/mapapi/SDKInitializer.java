// Stand-in for Baidu map SDKInitializer: keeps the application context the geocoder works with.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
