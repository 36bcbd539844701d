/*
 * Stand-in for the Baidu location SDK: a fix, latitude and longitude.
 */
package com.baidu.location;

import java.io.Serializable;

public class BDLocation implements Serializable {
	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
