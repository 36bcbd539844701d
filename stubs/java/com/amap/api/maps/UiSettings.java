/*
 * Stand-in for the AMap SDK's UiSettings: switches for the map's controls and gestures. The
 * stand-in map draws no controls and has no zoom-button, rotate or tilt handling, so there is
 * nothing for these switches to turn off.
 */
package com.amap.api.maps;

public class UiSettings {

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}
}
