package com.cn21.order.sdk.net;

import android.os.AsyncTask;

import cn.com.chinatelecom.account.lib.apk.UserInfo;

/**
 * Signs in with the telecom account, then shows the order for its bound mobile; without an account
 * the pay screen reports its result and closes, as back does.
 */
final class LoginTask extends AsyncTask<Void, Void, UserInfo> {
	private final PayInfoActivity mActivity;

	LoginTask(PayInfoActivity activity) {
		mActivity = activity;
	}

	@Override
	protected UserInfo doInBackground(Void... params) {
		// Blocks until sign-in ends, so it must stay off the UI thread.
		return mActivity.auth.login();
	}

	@Override
	protected void onPostExecute(UserInfo user) {
		if (user == null) {
			// Reports the pay screen's current code message, as back does, before closing.
			ResponseUtil.getInstance().onResult(mActivity.mCodeMsg);
			mActivity.finish();
			return;
		}
		mActivity.user = user;
		// The account's bound number replaces any mobile the intent gave.
		mActivity.mobile = user.getMobile();
		mActivity.setOrderInfo(mActivity.mobile);
	}
}
