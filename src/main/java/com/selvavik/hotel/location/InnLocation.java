/*
 * Holds one position fix and its place names as plain get and set properties. It is Serializable,
 * so the whole object can be put in an Intent or Bundle.
 */
package com.selvavik.hotel.location;

import java.io.Serializable;

/**
 * A position fix with its place names, handed between screens as an Intent extra.
 */
public class InnLocation implements Serializable {
	/**
	 * Coordinates never set stay 0.0, so a fresh object reads as latitude 0, longitude 0, not as
	 * missing.
	 */
	private double latitude;
	private double longitude;
	private float accuracy;
	private double altitude;
	private long time;
	/**
	 * city, address and shortAddress start as null until set.
	 */
	private String city;
	private String address;
	private String shortAddress;
	private int type;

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

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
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

	public void setAddress(String address) {
		this.address = address;
	}

	public String getShortAddress() {
		return shortAddress;
	}

	public void setShortAddress(String shortAddress) {
		this.shortAddress = shortAddress;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Joins city, address and coordinates for logs or display. Unset names print as "null": a fix
	 * with only coordinates 31.2 and 121.5 gives "null null (31.2,121.5)".
	 */
	@Override
	public String toString() {
		return city + " " + address + " (" + latitude + "," + longitude + ")";
	}
}
