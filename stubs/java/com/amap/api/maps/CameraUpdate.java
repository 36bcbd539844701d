/*
 * Stand-in for the AMap SDK's CameraUpdate: a change of camera, worked out against the current
 * camera and the view size when the map applies it.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {

	CameraUpdate() {
	}

	abstract CameraPosition apply(CameraPosition current, int width, int height);
}
