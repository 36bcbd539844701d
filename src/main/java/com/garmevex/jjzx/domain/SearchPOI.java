/*
 * Pairs a place name with its map position as an AMap LatLng.
 */
package com.garmevex.jjzx.domain;

import com.amap.api.maps.model.LatLng;

public class SearchPOI {
	public LatLng latlng;
	public String poiName;
}
