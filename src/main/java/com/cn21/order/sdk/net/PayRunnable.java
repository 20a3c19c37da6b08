package com.cn21.order.sdk.net;

import com.cn21.order.sdk.Order;

import org.json.JSONObject;

/**
 * Off the UI thread: submits the order's otid with the SMS code. Once accepted, leaving the screen
 * reports that the order is committed; a refusal ends on the failure screen.
 */
final class PayRunnable implements Runnable {
	private final PayInfoActivity mActivity;
	private final String mSmsCode;

	PayRunnable(PayInfoActivity activity, String smsCode) {
		mActivity = activity;
		mSmsCode = smsCode;
	}

	public void run() {
		try {
			JSONObject json = Order.pay(mActivity.otid, mSmsCode);
			// Acceptance changes no screen: the status polls or back report the committed order.
			if (json.getInt("status") == 0) {
				mActivity.mCodeMsg = ResponseUtil.PAY_STATUS_COMMITTING_ORDER + ",支付订单已提交";
				return;
			}
			// Same "status,msg" form that the status polls produce.
			mActivity.mCodeMsg = json.getInt("status") + "," + json.getString("msg");
			// A missing "status" or "msg" throws JSONException and ends in the catch below.
			mActivity.displayPayResult(false, false, json.getString("msg"));
		} catch (Exception e) {
			// No answer: the result screen reports PAY_STATUS_FAILED.
			mActivity.mCodeMsg = null;
			mActivity.displayPayResult(false, false, "网络连接错误");
		}
	}
}
