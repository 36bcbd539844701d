/*
 * Stand-in for the AMap search SDK's DriveStep: one stretch of a driving path, as the line of
 * points it follows.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.List;

public class DriveStep {

	private final List<LatLonPoint> polyline;

	DriveStep(LatLonPoint... points) {
		this.polyline = Arrays.asList(points);
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}
}
