// Stand-in for JPush JPushInterface: no push service; the registration id is made once and kept in the
// app's shared preferences, and the action/extra names are JPush's own.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static final String REGISTRATION_ID_KEY = "jpush_registration_id";

	public static void setDebugMode(boolean debugMode) {
	}

	/**
	 * Empty here, whereas JPush's own init starts its push service, so nothing registers with a
	 * push server.
	 */
	public static void init(Context context) {
	}

	public static String getRegistrationID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		String registrationId = preferences.getString(REGISTRATION_ID_KEY, null);
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString(REGISTRATION_ID_KEY, registrationId).commit();
		}
		return registrationId;
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
