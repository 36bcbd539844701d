/*
 * Stand-in for the AMap search SDK's RegeocodeQuery: a point to find the address of. The radius
 * (metres) and the point's coordinate system are taken but not used: the platform geocoder that
 * answers here takes neither.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}
}
