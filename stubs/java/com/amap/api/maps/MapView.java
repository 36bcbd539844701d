/*
 * Stand-in for the AMap SDK's MapView. The real view renders the map through native libraries;
 * this one is a plain FrameLayout that draws nothing. It owns the AMap, hands it every touch, tells
 * it when the view has been laid out, and keeps the camera across a saved instance state.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {

	private static final String KEY_LATITUDE = "com.amap.api.maps.MapView.latitude";
	private static final String KEY_LONGITUDE = "com.amap.api.maps.MapView.longitude";
	private static final String KEY_ZOOM = "com.amap.api.maps.MapView.zoom";

	private final AMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new AMap(this);
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * Puts back the camera saved by onSaveInstanceState, if any.
	 */
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
			LatLng target = new LatLng(savedInstanceState.getDouble(KEY_LATITUDE),
					savedInstanceState.getDouble(KEY_LONGITUDE));
			map.setCamera(new CameraPosition(target, savedInstanceState.getFloat(KEY_ZOOM), 0f, 0f));
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition camera = map.getCameraPosition();
		outState.putDouble(KEY_LATITUDE, camera.target.latitude);
		outState.putDouble(KEY_LONGITUDE, camera.target.longitude);
		outState.putFloat(KEY_ZOOM, camera.zoom);
	}

	/**
	 * Nothing to resume: there is no renderer.
	 */
	public void onResume() {
	}

	/**
	 * Nothing to pause: there is no renderer.
	 */
	public void onPause() {
	}

	public void onDestroy() {
		map.destroy();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		map.reportLoaded();
	}

	/**
	 * The map sees every touch first; the map takes the whole gesture.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		map.onTouchEvent(event);
		super.dispatchTouchEvent(event);
		return true;
	}
}
