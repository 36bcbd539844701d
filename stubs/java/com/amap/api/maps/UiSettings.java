/*
 * Stand-in for the AMap SDK's UiSettings: switches for the map's controls and gestures. The
 * stand-in map draws no controls and has no zoom-button, compass, rotate or tilt handling, so there
 * is nothing for those switches to turn off; its one gesture, panning, can be switched off.
 */
package com.amap.api.maps;

public class UiSettings {

	/** Read by the map before it pans. */
	boolean gesturesEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setAllGesturesEnabled(boolean enabled) {
		gesturesEnabled = enabled;
	}
}
