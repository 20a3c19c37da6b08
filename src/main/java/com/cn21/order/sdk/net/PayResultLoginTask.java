/*
 * Signs in off the UI thread from the result screen. With an account it reopens the pay screen for
 * that account's mobile, passing the cp info and out order number with logined set, and closes
 * this screen; a failed sign-in leaves it open.
 */
package com.cn21.order.sdk.net;

import android.content.Intent;
import android.os.AsyncTask;

import cn.com.chinatelecom.account.lib.apk.UserInfo;

final class PayResultLoginTask extends AsyncTask<Void, Void, UserInfo> {
	private final PayResultActivity mActivity;

	PayResultLoginTask(PayResultActivity activity) {
		mActivity = activity;
	}

	@Override
	protected UserInfo doInBackground(Void... params) {
		return mActivity.auth.login();
	}

	@Override
	protected void onPostExecute(UserInfo user) {
		if (user == null) {
			return;
		}
		mActivity.user = user;
		mActivity.mobile = user.getMobile();
		Intent intent = new Intent(mActivity, PayInfoActivity.class);
		intent.putExtra("cpInfo", mActivity.mCpInfo);
		intent.putExtra("outOrderNo", mActivity.getIntent().getStringExtra("outOrderNo"));
		intent.putExtra("logined", true);
		intent.putExtra("mobile", mActivity.mobile);
		mActivity.startActivity(intent);
		mActivity.finish();
	}
}
