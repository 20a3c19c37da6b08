/*
 * Stand-in for the telecom account sign-in service's account: the mobile number bound to it.
 */
package cn.com.chinatelecom.account.lib.apk;

public class UserInfo {
	private final String mMobile;

	public UserInfo(String mobile) {
		mMobile = mobile;
	}

	public String getMobile() {
		return mMobile;
	}
}
