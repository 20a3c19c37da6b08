/*
 * Asks the server for an SMS code for the activity's mobile and out order number, keeps the otid
 * only on status 0, and shows the server's msg, or a network tip, unless mInterrupted is set.
 */
package com.cn21.order.sdk.net;

import com.cn21.order.sdk.Order;

import org.json.JSONObject;

final class SendCodeRunnable implements Runnable {
	private final PayInfoActivity mActivity;

	SendCodeRunnable(PayInfoActivity activity) {
		mActivity = activity;
	}

	public void run() {
		boolean success = false;
		String message;
		try {
			JSONObject json = Order.getSmsCode(mActivity.mobile, mActivity.outOrderNo);
			success = json.getInt("status") == 0;
			if (success) {
				mActivity.otid = json.getString("otid");
			}
			message = json.getString("msg");
		} catch (Exception e) {
			message = "网络连接错误";
		}
		if (!mActivity.mInterrupted) {
			mActivity.updateSmsCodeViews(success, message);
		}
	}
}
