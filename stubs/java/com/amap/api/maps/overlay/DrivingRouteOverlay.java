/*
 * Stand-in for the driving-route overlay of AMap's older SDKs (later kept only as demo code): it
 * puts a route's start and end markers on a map, keeps the route's line of points (the stand-in
 * map draws no lines), takes them off again, and moves the camera so that the whole route shows.
 */
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay {

	/** Pixels kept free around the route by zoomToSpan. */
	private static final int SPAN_PADDING = 50;

	private final AMap map;
	private final DrivePath path;
	private final LatLng start;
	private final LatLng end;
	private final List<Marker> markers = new ArrayList<Marker>();
	/** The route's points while it is on the map. */
	private final List<LatLng> line = new ArrayList<LatLng>();

	public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint end) {
		this.map = map;
		this.path = path;
		this.start = toLatLng(start);
		this.end = toLatLng(end);
	}

	public void addToMap() {
		markers.add(map.addMarker(new MarkerOptions().position(start)));
		markers.add(map.addMarker(new MarkerOptions().position(end)));
		for (DriveStep step : path.getSteps()) {
			for (LatLonPoint point : step.getPolyline()) {
				line.add(toLatLng(point));
			}
		}
	}

	public void removeFromMap() {
		for (Marker marker : markers) {
			marker.destroy();
		}
		markers.clear();
		line.clear();
	}

	/**
	 * Moves the camera to the box around the start, the end and the route's points.
	 */
	public void zoomToSpan() {
		LatLngBounds.Builder bounds = LatLngBounds.builder().include(start).include(end);
		for (LatLng point : line) {
			bounds.include(point);
		}
		map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), SPAN_PADDING));
	}

	private static LatLng toLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
