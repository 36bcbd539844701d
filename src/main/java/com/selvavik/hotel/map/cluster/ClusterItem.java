package com.selvavik.hotel.map.cluster;

import com.amap.api.maps.model.LatLng;

/**
 * An item the map clustering places by its position (see ClusterHotel).
 */
public interface ClusterItem {
	LatLng getPosition();
}
