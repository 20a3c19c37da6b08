/*
 * Callback that receives a numeric pay status code plus its text.
 */
package com.cn21.order.sdk.net;

public interface OnPayResult {
	
	void onResult(int result, String extra);
}
