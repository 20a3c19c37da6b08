/*
 * Two checks: whether a network is connected now, and whether a string is an 11-digit number with
 * a listed telecom prefix.
 */
package com.cn21.order.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class Util {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * China Telecom's mobile numbers: 11 digits starting 133, 149, 153, 162, 173, 177, 180, 181,
	 * 189, 190, 191, 193 or 199.
	 */
	public static boolean isTelecomNumber(String number) {
		// E.g. 18912345678 matches (8[019], then eight digits) but 13812345678 does not; null
		// gives false.
		return number != null && number.matches("1(33|49|53|62|7[37]|8[019]|9[0139])\\d{8}");
	}
}
