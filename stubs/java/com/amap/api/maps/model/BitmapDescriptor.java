/*
 * Stand-in for the AMap SDK's BitmapDescriptor: the image of a marker, either a bitmap or a
 * drawable resource that is decoded when first needed.
 */
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

	private Bitmap bitmap;
	private final int resId;

	BitmapDescriptor(Bitmap bitmap, int resId) {
		this.bitmap = bitmap;
		this.resId = resId;
	}

	/**
	 * The image, decoded from its resource on the first call; null when it cannot be had.
	 */
	public Bitmap getBitmap(Context context) {
		if (bitmap == null && resId != 0 && context != null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		}
		return bitmap;
	}
}
