/*
 * Carries a content provider's id, secret, login flag and channel id between activities as a
 * Parcelable extra. The fields are written to and read from a Parcel in the same fixed order.
 */
package com.cn21.order.sdk.net;

import android.os.Parcel;
import android.os.Parcelable;

public class CpInfo implements Parcelable {
	
	public String cpId;
	public String cpSecret;
	public boolean needLogin;
	public String channelId;
	
	public static final Creator<CpInfo> CREATOR = new CpInfoCreator();
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(cpId);
		out.writeString(cpSecret);
		// A Parcel has no boolean writer here, so the flag goes out as byte 1 or 0.
		out.writeByte((byte) (needLogin ? 1 : 0));
		out.writeString(channelId);
	}

	public CpInfo() {
		
	}
	
	/**
	 * The reads must mirror writeToParcel exactly: id, secret, login byte, channel id. Any byte
	 * other than 0 reads back as true.
	 */
	CpInfo(Parcel in) {
		cpId = in.readString();
		cpSecret = in.readString();
		needLogin = in.readByte() != 0;
		channelId = in.readString();
	}
}
