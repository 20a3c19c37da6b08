/*
 * Takes the first run of four or more digits in an SMS body as the code and puts it in the code
 * field; a body without such a run changes nothing.
 */
package com.cn21.order.sdk.net;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SmsListener {
	private static final Pattern CODE = Pattern.compile("\\d{4,}");
	private final PayInfoActivity mActivity;

	SmsListener(PayInfoActivity activity) {
		mActivity = activity;
	}

	void onSmsReceived(String body) {
		Matcher matcher = CODE.matcher(body);
		if (matcher.find()) {
			mActivity.mSmsCode = matcher.group();
			mActivity.mSmsVerifyCode.setText(mActivity.mSmsCode);
		}
	}
}
