/*
 * Sends the order server's GET requests and parses their answers. init must run first: it keeps
 * the server address (from a string resource), the cp id and the channel id in static fields that
 * every request reads, and sets the public login flag. Each public call passes request an action
 * name and name/value pairs.
 */
package com.cn21.order.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * The order server's calls: each is one HTTP request with its values as request parameters, and its
 * answer, which always has "status" (0 accepted, 70003 still processing) and "msg".
 */
public final class Order {
	public static boolean needLogin189Account = false;
	private static String sServerUrl;
	private static String sCpId;
	private static String sChannelId;

	public static void init(Context context, String cpId, String cpSecret, boolean needLogin, String channelId) {
		// The address is the string resource order_sdk_server_url, which a host app can override.
		sServerUrl = context.getString(context.getResources().getIdentifier("order_sdk_server_url", "string", context.getPackageName()));
		sCpId = cpId;
		sChannelId = channelId;
		needLogin189Account = needLogin;
	}

	public static JSONObject getChannel(String mobile) throws Exception {
		return request("channel", "mobile", mobile);
	}

	public static JSONObject getSmsCode(String mobile, String outOrderNo) throws Exception {
		return request("code", "mobile", mobile, "outOrderNo", outOrderNo);
	}

	public static JSONObject pay(String otid, String smsCode) throws Exception {
		return request("pay", "otid", otid, "code", smsCode);
	}

	public static JSONObject getOrderStatus(String otid, String version) throws Exception {
		return request("status", "otid", otid, "version", version);
	}

	private static JSONObject request(String action, String... params) throws Exception {
		StringBuilder url = new StringBuilder(sServerUrl).append(action)
				.append("?cpId=").append(URLEncoder.encode(sCpId, "UTF-8"))
				.append("&channelId=").append(URLEncoder.encode(sChannelId, "UTF-8"));
		// params come as name, value, name, value; a null value drops its pair, so
		// getOrderStatus(otid, null) sends no version parameter.
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null) {
				url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		try {
			// With the \A delimiter next() returns the whole stream as one token; an empty body, a
			// body that is not JSON, or an HTTP error status, on which getInputStream throws,
			// reaches the caller as an exception.
			return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		} finally {
			connection.disconnect();
		}
	}
}
