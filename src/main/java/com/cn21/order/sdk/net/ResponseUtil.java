/*
 * Process-wide singleton that collects OnPayResult listeners and turns "code,text" status strings
 * into callbacks. onResult parses the string and posts it as message 1 to a handler on the main
 * looper. notifyResult walks the listeners.
 */
package com.cn21.order.sdk.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK购买的返回监听，其状态码可见 {@link #PAY_STATUS_FAILED} 等
 */
public final class ResponseUtil {
	
	/**
	 * Volatile so that a fully built instance is visible to threads outside the lock.
	 */
	private static volatile ResponseUtil mInstance;
	private Handler mMainHandler;
	private List<OnPayResult> mListeners = new ArrayList<OnPayResult>();
	
	
	private ResponseUtil() {
		mMainHandler = new ResponseHandler(this, Looper.getMainLooper());
	}
	
	public static ResponseUtil getInstance() {
		// Double-checked locking on a volatile field.
		if (null == mInstance) {
			synchronized (ResponseUtil.class) {
				if (null == mInstance) {
					mInstance = new ResponseUtil();
				}
			}
		}
		
		return mInstance;
	}
	
	public final void registerListener(OnPayResult listener) {
		// Ignores null listeners and listeners already present by equals, so each one is called at
		// most once per notifyResult.
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}
	
	public final void unregisterListener(OnPayResult listener) {
		if (listener != null) {
			mListeners.remove(listener);
		}
	}
	
	final void onResult(String codeMsgString) {
		Log.w("order", "on result--> " + codeMsgString);
		// The code is the text before the first comma; "-703,未发起支付" gives -703 and "未发起支付". A
		// non-null string must hold an integer and a comma, otherwise valueOf or index 1 throws.
		// Null maps to -701 and a default text.
		int code = (codeMsgString == null?PAY_STATUS_FAILED:Integer.valueOf(codeMsgString.split(",")[0]));
		String extra = (codeMsgString == null?"支付订单提交失败":codeMsgString.split(",", 2)[1]);
		// Passes the code as arg1 and the text as obj to a handler tied to the main looper.
		mMainHandler.obtainMessage(1, code, 0, extra).sendToTarget();
	}
	
	/**
	 * Loops over a copy, so a listener may unregister itself in its callback.
	 */
	final void notifyResult(int result, String extra) {
		// Returns early to skip copying an empty list.
		if (mListeners.isEmpty()) {
			return;
		}
		
		for (OnPayResult listener : new ArrayList<OnPayResult>(mListeners)) {
			listener.onResult(result, extra);
		}
	}
	
	/**
	 * 支付失败
	 */
	public static final int PAY_STATUS_FAILED = -701;
	
	/**
	 * 支付中，提交订单
	 */
	public static final int PAY_STATUS_COMMITTING_ORDER = -702;
	
	/**
	 * 未提交订单
	 */
	public static final int PAY_STATUS_UNCOMMIT_ORDER = -703;
	
	/**
	 * 天翼帐号未绑定中国电信手机号码
	 */
	public static final int PAY_STATUS_UNBINDING_TELECOM_NUMBER = -704;
}
