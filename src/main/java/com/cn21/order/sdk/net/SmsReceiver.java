/*
 * Decodes each PDU in the broadcast with the given format and hands each body to the listener
 * separately, so a multipart message arrives part by part.
 */
package com.cn21.order.sdk.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

final class SmsReceiver extends BroadcastReceiver {
	private final SmsListener mListener;

	SmsReceiver(SmsListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
		String format = intent.getStringExtra("format");
		for (Object pdu : pdus) {
			mListener.onSmsReceived(SmsMessage.createFromPdu((byte[]) pdu, format).getMessageBody());
		}
	}
}
