/*
 * Stand-in for the AMap SDK's LatLngBounds: a box given by its south-west and north-east corners,
 * with a Builder that grows the box around included points.
 */
package com.amap.api.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static Builder builder() {
		return new Builder();
	}

	public boolean contains(LatLng point) {
		if (point == null) {
			return false;
		}
		boolean inLat = southwest.latitude <= point.latitude && point.latitude <= northeast.latitude;
		// A box whose west edge lies east of its east edge crosses the 180th meridian.
		boolean inLng = southwest.longitude <= northeast.longitude
				? southwest.longitude <= point.longitude && point.longitude <= northeast.longitude
				: point.longitude >= southwest.longitude || point.longitude <= northeast.longitude;
		return inLat && inLng;
	}

	public static final class Builder {

		private double south = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double west = Double.POSITIVE_INFINITY;
		private double east = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			if (south > north) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
