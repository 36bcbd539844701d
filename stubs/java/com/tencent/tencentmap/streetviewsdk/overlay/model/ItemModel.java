/*
 * Stand-in for the Tencent street view SDK's ItemModel, one marker of a street view overlay: its
 * place in microdegrees, the adapter that gives its image, and its animation. The renderer would
 * ask onGetItemScale and onGetItemHeightOffset while drawing; the stand-in draws nothing.
 */
package com.tencent.tencentmap.streetviewsdk.overlay.model;

import android.graphics.Bitmap;

import com.tencent.tencentmap.streetviewsdk.animation.AnimGLSet;

public abstract class ItemModel {

	public interface IItemMarkerAdapter {
		int getMarkerWidth();

		int getMarkerHeight();

		Bitmap getMarker(int state);

		void onGetMarker(boolean success);

		String getMarkerUID();
	}

	private final int latitudeE6;
	private final int longitudeE6;
	private IItemMarkerAdapter adapter;
	private AnimGLSet anim;

	public ItemModel(int latitudeE6, int longitudeE6, IItemMarkerAdapter adapter) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
		this.adapter = adapter;
	}

	public ItemModel(int latitudeE6, int longitudeE6) {
		this(latitudeE6, longitudeE6, null);
	}

	public void setAdapter(IItemMarkerAdapter adapter) {
		this.adapter = adapter;
	}

	public void startAnim(AnimGLSet anim) {
		this.anim = anim;
	}

	/**
	 * The drawn scale of the marker, given the camera distance and the scale the view angle gives.
	 */
	public abstract float onGetItemScale(double camDistance, float origin);

	protected abstract float onGetItemHeightOffset();
}
