/*
 * Stand-in for the AMap SDK's VisibleRegion: the map corners at the top of the view and the box
 * that holds the whole view.
 */
package com.amap.api.maps.model;

public final class VisibleRegion {

	public final LatLng farLeft;
	public final LatLng farRight;
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLng farLeft, LatLng farRight, LatLngBounds latLngBounds) {
		this.farLeft = farLeft;
		this.farRight = farRight;
		this.latLngBounds = latLngBounds;
	}
}
