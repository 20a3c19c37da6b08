/*
 * Stand-in for the telecom account sign-in service, which can't be had here. A sign-in answers the
 * account that the run signed in with setAccount(), or nothing (sign-in failed) when there is none.
 */
package cn.com.chinatelecom.account.lib.ct;

import android.content.Context;

import cn.com.chinatelecom.account.lib.apk.UserInfo;

public final class Authorizer {
	private static volatile UserInfo sAccount;

	public static void init(Context context, String appId, String appSecret) {
	}

	public static Authorizer getInstance(Context context) {
		return new Authorizer();
	}

	public static void setAccount(UserInfo account) {
		sAccount = account;
	}

	/** Signs in, blocking: the account, or null when the sign-in failed. */
	public UserInfo login() {
		return sAccount;
	}
}
