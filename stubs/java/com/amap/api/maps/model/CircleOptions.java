/*
 * Stand-in for the AMap SDK's CircleOptions: the settings of a circle before it is added to a map.
 */
package com.amap.api.maps.model;

public final class CircleOptions {

	LatLng center;
	double radius;
	int strokeColor;
	int fillColor;
	float strokeWidth;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}
}
