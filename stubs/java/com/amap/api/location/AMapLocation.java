/*
 * Stand-in for the AMap location SDK's AMapLocation: a platform Location plus the city, address
 * and street that AMap's servers add; here they come from the device's Geocoder, and stay null
 * when it knows no place there.
 */
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {

	private final AMapLocException exception = new AMapLocException();
	private String city;
	private String address;
	private String street;

	public AMapLocation(String provider) {
		super(provider);
	}

	AMapLocation(Location location, Address place) {
		super(location);
		if (place != null) {
			city = place.getLocality();
			address = place.getAddressLine(0);
			street = place.getThoroughfare();
		}
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public String getStreet() {
		return street;
	}
}
