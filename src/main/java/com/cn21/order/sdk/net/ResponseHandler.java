/*
 * On its looper, message 1 hands arg1 as the result code and obj as the text to notifyResult;
 * other messages are dropped.
 */
package com.cn21.order.sdk.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ResponseHandler extends Handler {
	private final ResponseUtil mResponseUtil;

	ResponseHandler(ResponseUtil responseUtil, Looper looper) {
		super(looper);
		mResponseUtil = responseUtil;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			mResponseUtil.notifyResult(msg.arg1, (String) msg.obj);
		}
	}
}
