/*
 * Opens the result screen in place of the pay screen, carrying the result and failure text with
 * the pay screen's mobile, price, code message, cp info and out order number. Once the pay screen
 * is finishing it does nothing, so a result that comes after the user left opens no second screen.
 */
package com.cn21.order.sdk.net;

import android.content.Intent;

final class DisplayResultRunnable implements Runnable {
	private final PayInfoActivity mActivity;
	private final boolean mPaySuccess;
	private final String mFailTips;
	private final boolean mCheckTimeout;

	DisplayResultRunnable(PayInfoActivity activity, boolean paySuccess, String failTips, boolean paySuccessWithTimeout) {
		mActivity = activity;
		mPaySuccess = paySuccess;
		mFailTips = failTips;
		mCheckTimeout = paySuccessWithTimeout;
	}

	public void run() {
		if (mActivity.isFinishing()) {
			return;
		}
		Intent intent = new Intent(mActivity, PayResultActivity.class);
		intent.putExtra("payResult", mPaySuccess);
		intent.putExtra("mobile", mActivity.mobile);
		intent.putExtra("price", mActivity.mChannel.getPrice());
		intent.putExtra("failureType", PayResultActivity.PAY_FAILED_OTHER);
		intent.putExtra("failureMsg", mFailTips);
		intent.putExtra("checkTimeout", mCheckTimeout);
		intent.putExtra("codeMsg", mActivity.mCodeMsg);
		intent.putExtra("cpInfo", mActivity.mCpInfo);
		intent.putExtra("outOrderNo", mActivity.outOrderNo);
		mActivity.startActivity(intent);
		mActivity.finish();
	}
}
