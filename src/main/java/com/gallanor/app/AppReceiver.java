package com.gallanor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gallanor.app.activity.MainActivity;
import com.gallanor.app.utils.QLog;
import com.gallanor.app.utils.UCUtils;

/**
 * Dispatches JPush broadcasts by action. Only an opened notification starts anything; a registration
 * id is kept for the request headers; every other action is just logged.
 */
public class AppReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			QLog.i(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			UCUtils.getInstance().setRegistrationID(regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			QLog.i(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			QLog.i(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			QLog.i(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			QLog.i(TAG, "[MyReceiver] 用户点击打开了通知");
			Intent i = new Intent();
			// The "type" field of the notification's extra JSON is passed to MainActivity as
			// "mtype"; getIntValue gives 0 when the key, or the whole extra JSON, is absent.
			JSONObject jsonObject = JSON.parseObject(bundle.getString(JPushInterface.EXTRA_EXTRA, "{}"));
            i.setClass(context.getApplicationContext(),MainActivity.class);
            // Required because the activity is started from a non-activity context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("mtype", jsonObject.getIntValue("type"));
            QLog.d("freething", "type=%d",jsonObject.getIntValue("type"));
            context.getApplicationContext().startActivity(i);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			QLog.i(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Reads false when the extra is missing.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			QLog.i(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			QLog.i(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

}
