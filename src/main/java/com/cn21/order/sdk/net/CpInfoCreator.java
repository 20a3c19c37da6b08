/*
 * Rebuilds a CpInfo through its Parcel constructor and makes CpInfo arrays for unmarshalling.
 */
package com.cn21.order.sdk.net;

import android.os.Parcel;
import android.os.Parcelable;

final class CpInfoCreator implements Parcelable.Creator<CpInfo> {

	public CpInfo createFromParcel(Parcel in) {
		return new CpInfo(in);
	}

	public CpInfo[] newArray(int size) {
		return new CpInfo[size];
	}
}
