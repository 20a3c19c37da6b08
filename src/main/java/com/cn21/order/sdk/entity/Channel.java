/*
 * Copies the display fields of a channel answer once, in the constructor; optString makes a
 * missing key read as an empty string instead of throwing.
 */
package com.cn21.order.sdk.entity;

import org.json.JSONObject;

public class Channel {
	private String chargeType;
	private String price;
	private String empName;
	private String appName;
	private String cpName;
	private String channelName;

	public Channel(JSONObject json) {
		chargeType = json.optString("chargeType");
		price = json.optString("price");
		empName = json.optString("empName");
		appName = json.optString("appName");
		cpName = json.optString("cpName");
		channelName = json.optString("channelName");
	}

	public String getChargeType() {
		return chargeType;
	}

	public String getPrice() {
		return price;
	}

	public String getEmpName() {
		return empName;
	}

	public String getAppName() {
		return appName;
	}

	public String getCpName() {
		return cpName;
	}

	public String getChannelName() {
		return channelName;
	}
}
