package com.cn21.order.sdk.net;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK needs no R class of its host app. Touches the context only
 * at a lookup: it is made in a field initializer, before the activity has a base context.
 */
final class ResMap {
	private final Context mContext;

	ResMap(Context context) {
		mContext = context;
	}

	int idOf(String name) {
		return valueOf(name, "id");
	}

	int layoutOf(String name) {
		return valueOf(name, "layout");
	}

	int stringOf(String name) {
		return valueOf(name, "string");
	}

	int colorOf(String name) {
		return valueOf(name, "color");
	}

	int drawableOf(String name) {
		return valueOf(name, "drawable");
	}

	/**
	 * getIdentifier returns 0 when no resource has this name and type, and looking up id 0 then
	 * throws Resources.NotFoundException.
	 */
	private int valueOf(String name, String type) {
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}
}
