/*
 * Stand-in for the AMap SDK's Circle: a circle added to a map, holding the options it was made
 * from.
 */
package com.amap.api.maps.model;

public final class Circle {

	private final CircleOptions options;

	public Circle(CircleOptions options) {
		this.options = options;
	}
}
