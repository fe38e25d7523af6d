/*
 * Joins the bodies of all parts of an incoming SMS in order and passes the whole text to the
 * listener. The listener has to be set through setOnReceivedMessageListener before a message
 * arrives.
 */
package com.gallanor.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * 接收短信(android.provider.Telephony.SMS_RECEIVED), 把短信内容交给监听者
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	private MessageListener mMessageListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// A long message arrives as several PDUs, one per part.
		Object[] pdus = (Object[]) bundle.get("pdus");
		String format = intent.getStringExtra("format");
		StringBuilder body = new StringBuilder();
		for (Object pdu : pdus) {
			// When present, the format extra tells createFromPdu whether the PDU is 3GPP or 3GPP2;
			// without it the one-argument form is used.
			SmsMessage message = format == null ? SmsMessage.createFromPdu((byte[]) pdu)
					: SmsMessage.createFromPdu((byte[]) pdu, format);
			body.append(message.getMessageBody());
		}
		mMessageListener.onReceived(body.toString());
	}

	public void setOnReceivedMessageListener(MessageListener messageListener) {
		mMessageListener = messageListener;
	}

	public interface MessageListener {
		void onReceived(String message);
	}
}
