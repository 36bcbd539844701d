package com.selvavik.hotel.model;

import java.util.ArrayList;

/**
 * Answer of /hotel/union/speedsearch, also rebuilt from the radius cache. mr is the radius in km
 * around lat/lnt that the list covers, in the check-in date.
 */
public class Hotels extends BaseModel {
	private double mr;
	private double lat;
	private double lnt;
	private String in;
	private String out;
	private String sh;
	private ArrayList<Hotel> hotels;

	public double getMr() {
		return mr;
	}

	public void setMr(double mr) {
		this.mr = mr;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLnt() {
		return lnt;
	}

	public void setLnt(double lnt) {
		this.lnt = lnt;
	}

	public String getIn() {
		return in;
	}

	public void setIn(String in) {
		this.in = in;
	}

	public void setOut(String out) {
		this.out = out;
	}

	public String getSh() {
		return sh;
	}

	public void setSh(String sh) {
		this.sh = sh;
	}

	public ArrayList<Hotel> getHotels() {
		return hotels;
	}

	public void setHotels(ArrayList<Hotel> hotels) {
		this.hotels = hotels;
	}
}
