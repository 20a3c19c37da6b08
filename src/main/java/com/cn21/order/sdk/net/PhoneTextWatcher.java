package com.cn21.order.sdk.net;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Once the number in the field is no longer the one that the order and its code belong to, hides
 * the message line and drops the otid.
 */
final class PhoneTextWatcher implements TextWatcher {
	private final PayInfoActivity mActivity;

	PhoneTextWatcher(PayInfoActivity activity) {
		mActivity = activity;
	}

	public void afterTextChanged(Editable s) {
		// The whole text is compared. Typing the same number back keeps the message and otid, and
		// a null mobile always clears them.
		if (!s.toString().equals(mActivity.mobile)) {
			mActivity.mMessage = null;
			mActivity.mSendSmsResult.setVisibility(View.GONE);
			mActivity.otid = null;
		}
	}

	/**
	 * Only afterTextChanged is needed; the other two callbacks are left empty.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int count, int after) {
	}
}
