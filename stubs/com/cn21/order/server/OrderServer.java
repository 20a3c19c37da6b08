/*
 * Stand-in for the order server, a billing service that can't be had here: an HTTP server on
 * loopback that the tests start. An order stays 70003 (unpaid) unless the starter's setStatus ends it.
 */
package com.cn21.order.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class OrderServer implements HttpHandler {
	private final HttpServer mServer;
	private final Map<String, JSONObject> mChannels = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> mOrders = new HashMap<String, JSONObject>();
	private final Map<String, String> mSms = new HashMap<String, String>();
	private final Random mRandom = new Random();
	private int mLastOtid = 0;

	public OrderServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	public synchronized void addChannel(String cpId, String channelId, JSONObject channel) {
		mChannels.put(cpId + "/" + channelId, channel);
	}

	public synchronized void setStatus(String otid, int status, String msg) throws JSONException {
		mOrders.get(otid).put("status", status).put("msg", msg);
	}

	/** The last SMS sent to this mobile. */
	public synchronized String smsTo(String mobile) {
		return mSms.get(mobile);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
		}
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		try {
			body = answer(path.substring(path.lastIndexOf('/') + 1), query).toString().getBytes("UTF-8");
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private synchronized JSONObject answer(String action, Map<String, String> query) throws JSONException {
		JSONObject channel = mChannels.get(query.get("cpId") + "/" + query.get("channelId"));
		JSONObject order = mOrders.get(query.get("otid"));
		if (channel == null) {
			return result(1001, "渠道不存在");
		} else if ("channel".equals(action)) {
			return new JSONObject(channel.toString()).put("status", 0).put("msg", "查询成功");
		} else if ("code".equals(action)) {
			String otid = String.valueOf(++mLastOtid);
			String code = String.valueOf(100000 + mRandom.nextInt(900000));
			mOrders.put(otid, result(70003, "支付请求处理中").put("code", code));
			mSms.put(query.get("mobile"), "您的验证码为" + code + "，请勿泄露。");
			return result(0, "验证码已发送至" + query.get("mobile")).put("otid", otid);
		} else if (order == null) {
			return result(1002, "订单不存在");
		} else if ("pay".equals(action)) {
			return order.getString("code").equals(query.get("code")) ? result(0, "支付请求已受理") : result(1003, "验证码错误");
		}
		return result(order.getInt("status"), order.getString("msg"));
	}

	private static JSONObject result(int status, String msg) throws JSONException {
		return new JSONObject().put("status", status).put("msg", msg);
	}
}
