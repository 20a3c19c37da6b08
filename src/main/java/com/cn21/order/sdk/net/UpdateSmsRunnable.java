/*
 * Shows a code-request or channel-query result in the message line and keeps it in mMessage; a
 * failure also ends the countdown so get-code can be tapped again.
 */
package com.cn21.order.sdk.net;

import android.view.View;

final class UpdateSmsRunnable implements Runnable {
	private final PayInfoActivity mActivity;
	private final boolean mSuccess;
	private final String mMessage;

	UpdateSmsRunnable(PayInfoActivity activity, boolean success, String message) {
		mActivity = activity;
		mSuccess = success;
		mMessage = message;
	}

	public void run() {
		mActivity.mMessage = mMessage;
		mActivity.mSendSmsResult.setText(mMessage);
		mActivity.mSendSmsResult.setVisibility(View.VISIBLE);
		if (!mSuccess) {
			PayInfoHandler.endCountdown(mActivity);
		}
	}
}
