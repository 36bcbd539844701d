/*
 * Stand-in for the AMap SDK's Projection: converts between map coordinates and view pixels for the
 * camera and view size it was taken at. It uses the Web Mercator projection with 256-pixel tiles,
 * the view centre showing the camera target; tilt and bearing are not applied.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {

	private static final double MAX_LATITUDE = 85.05112878;

	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng latLng) {
		double scale = worldSize(camera.zoom);
		double x = width / 2.0 + (worldX(latLng.longitude) - worldX(camera.target.longitude)) * scale;
		double y = height / 2.0 + (worldY(latLng.latitude) - worldY(camera.target.latitude)) * scale;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		double scale = worldSize(camera.zoom);
		double wx = worldX(camera.target.longitude) + (point.x - width / 2.0) / scale;
		double wy = worldY(camera.target.latitude) + (point.y - height / 2.0) / scale;
		return new LatLng(latitudeOf(wy), wx * 360.0 - 180.0);
	}

	public VisibleRegion getVisibleRegion() {
		LatLng farLeft = fromScreenLocation(new Point(0, 0));
		LatLng farRight = fromScreenLocation(new Point(width, 0));
		LatLng nearLeft = fromScreenLocation(new Point(0, height));
		LatLng nearRight = fromScreenLocation(new Point(width, height));
		LatLngBounds bounds = new LatLngBounds.Builder().include(farLeft).include(farRight)
				.include(nearLeft).include(nearRight).build();
		return new VisibleRegion(farLeft, farRight, bounds);
	}

	/**
	 * Pixels across the whole world at a zoom level.
	 */
	static double worldSize(float zoom) {
		return 256.0 * Math.pow(2.0, zoom);
	}

	/**
	 * Longitude as a fraction (0 to 1) of the world's width, west to east.
	 */
	static double worldX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	/**
	 * Latitude as a fraction (0 to 1) of the world's height, north to south.
	 */
	static double worldY(double latitude) {
		double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
		return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0;
	}

	static double latitudeOf(double worldY) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * worldY))));
	}
}
