/*
 * Adapts a Hotel into a map cluster item by giving its coordinates as an AMap LatLng and handing
 * the hotel back on request.
 */
package com.selvavik.hotel.map;

import com.amap.api.maps.model.LatLng;
import com.selvavik.hotel.map.cluster.ClusterItem;
import com.selvavik.hotel.model.Hotel;

public class ClusterHotel implements ClusterItem {
	private LatLng mLatLng ;
	private Hotel hotel ;
	public ClusterHotel(Hotel hotel) {
		this.hotel = hotel;
	}

	@Override
	public LatLng getPosition() {
		// Only positive lat and lnt rebuild the position; otherwise the last stored value is
		// returned, which is null if none was ever built.
		if (hotel != null && hotel.getLat()>0 && hotel.getLnt()>0) {
			mLatLng = new LatLng(hotel.getLat(), hotel.getLnt());
		}
		return mLatLng;
	}
	
	public Hotel getHotel(){
		return hotel;
	}
}
