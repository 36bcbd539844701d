/*
 * Stand-in for the AMap search SDK's DriveRouteResult: the driving paths found between a start
 * and a target point.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class DriveRouteResult {

	private final LatLonPoint startPos;
	private final LatLonPoint targetPos;
	private final List<DrivePath> paths;

	DriveRouteResult(LatLonPoint startPos, LatLonPoint targetPos, DrivePath path) {
		this.startPos = startPos;
		this.targetPos = targetPos;
		this.paths = Collections.singletonList(path);
	}

	public List<DrivePath> getPaths() {
		return paths;
	}

	public LatLonPoint getStartPos() {
		return startPos;
	}

	public LatLonPoint getTargetPos() {
		return targetPos;
	}
}
