/*
 * Stand-in for the Tencent street view SDK's StreetViewShow. The real SDK renders panoramas with
 * OpenGL from Tencent's servers; this one makes a plain View that draws nothing and, on the main
 * thread, hands it to the listener's onViewReturn and then reports onLoaded.
 */
package com.tencent.tencentmap.streetviewsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tencent.tencentmap.streetviewsdk.map.basemap.GeoPoint;

public class StreetViewShow {

	private static StreetViewShow instance;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private StreetViewShow() {
	}

	public static synchronized StreetViewShow getInstance() {
		if (instance == null) {
			instance = new StreetViewShow();
		}
		return instance;
	}

	/**
	 * @param radius metres around the point to look for a panorama
	 * @param yaw heading, degrees anticlockwise from north
	 * @param pitch degrees above the horizon
	 */
	public void showStreetView(final Context context, GeoPoint point, int radius,
			final StreetViewListener listener, float yaw, float pitch) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onViewReturn(new View(context));
				listener.onLoaded();
			}
		});
	}

	/**
	 * Drops the answers not yet delivered.
	 */
	public void destory() {
		handler.removeCallbacksAndMessages(null);
	}
}
