/*
 * Runs the pay screen's two timers through the activity's fields: count is the seconds left on the
 * button, mPayStatusCount the polls left.
 */
package com.cn21.order.sdk.net;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 is the get-code button's countdown, one a second; message 2 polls the order's status
 * off the UI thread, about once a second while mPayStatusCount lasts.
 */
final class PayInfoHandler extends Handler {
	private final PayInfoActivity mActivity;

	PayInfoHandler(PayInfoActivity activity) {
		mActivity = activity;
	}

	/**
	 * Resets count to 60 so the next tap gets a full minute; used at zero and when a code request
	 * fails.
	 */
	static void endCountdown(PayInfoActivity activity) {
		activity.mHandler.removeMessages(1);
		activity.count = 60;
		activity.mBtnGetSmsCode.setEnabled(true);
		activity.mBtnGetSmsCode.setText(activity.resMap.stringOf("order_sdk_get_sms_code"));
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			// From 60 the first tick shows 59, and the tick that brings count to 0 restores the
			// button.
			if (--mActivity.count > 0) {
				mActivity.mBtnGetSmsCode.setText(mActivity.count + "秒后重新获取");
				sendEmptyMessageDelayed(1, 1000);
			} else {
				endCountdown(mActivity);
			}
		} else if (msg.what == 2 && !mActivity.isFinishing()) {
			new Thread(new Runnable() {
				public void run() {
					String status = mActivity.getOrderStatus();
					// The answer reads "status,msg": anything but 70003 ends polling, 0 as
					// success, and the text after the first comma becomes the tip.
					if (!status.startsWith("70003,")) {
						mActivity.mCodeMsg = status;
						mActivity.displayPayResult(status.startsWith("0,"), false, status.substring(status.indexOf(',') + 1));
					} else if (--mActivity.mPayStatusCount > 0) {
						sendEmptyMessageDelayed(2, 1000);
					} else {
						mActivity.displayPayResult(false, true, "订单已提交，支付结果请稍后查询");
					}
				}
			}).start();
		}
	}
}
