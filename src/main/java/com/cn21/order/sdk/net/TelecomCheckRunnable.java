package com.cn21.order.sdk.net;

import com.cn21.order.sdk.Order;
import com.cn21.order.sdk.entity.Channel;

import org.json.JSONObject;

/**
 * Off the UI thread: asks for the channel of this cp and number, then fills the pay screen; a failed
 * query shows the server's msg.
 */
final class TelecomCheckRunnable implements Runnable {
	private final PayInfoActivity mActivity;

	TelecomCheckRunnable(PayInfoActivity activity) {
		mActivity = activity;
	}

	public void run() {
		String message;
		try {
			JSONObject json = Order.getChannel(mActivity.mobile);
			if (json.getInt("status") == 0) {
				// mChannel is set on this worker thread before fillContents is posted to the UI
				// thread.
				mActivity.mChannel = new Channel(json);
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						mActivity.fillContents();
					}
				});
				return;
			}
			message = json.getString("msg");
		} catch (Exception e) {
			message = "网络连接错误";
		}
		// A failed query shows the server's msg in the code result line and ends the countdown.
		mActivity.updateSmsCodeViews(false, message);
	}
}
