/*
 * Stand-in for the AMap SDK's CameraUpdateFactory: builds camera changes to a point, a point and
 * zoom, a full camera position, or a box that must fit the view.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

	public static CameraUpdate newLatLng(final LatLng target) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
			}
		};
	}

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition(target, zoom, current.tilt, current.bearing);
			}
		};
	}

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				return position;
			}
		};
	}

	/**
	 * Centres the box and picks the largest zoom at which it fits the view less padding pixels on
	 * each side.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				double west = Projection.worldX(bounds.southwest.longitude);
				double east = Projection.worldX(bounds.northeast.longitude);
				double north = Projection.worldY(bounds.northeast.latitude);
				double south = Projection.worldY(bounds.southwest.latitude);
				double spanX = Math.max(east - west, 1e-12) * Projection.worldSize(0);
				double spanY = Math.max(south - north, 1e-12) * Projection.worldSize(0);
				double fit = Math.min(Math.max(1, width - 2 * padding) / spanX,
						Math.max(1, height - 2 * padding) / spanY);
				float zoom = (float) (Math.log(fit) / Math.log(2));
				LatLng centre = new LatLng(Projection.latitudeOf((north + south) / 2),
						(west + east) / 2 * 360.0 - 180.0);
				return new CameraPosition(centre, zoom, current.tilt, current.bearing);
			}
		};
	}
}
