/*
 * Public city fields, with constructors that set name and pinyin, optionally add header, or set
 * nothing.
 */
package com.selvavik.hotel.model;

public class City extends BaseModel {
	public int isProvCapital;// 省会标示
	public String pinyin;
	public String cityName;
	public String header;
	public String PY_Sample;
	/**
	 * Coordinates are strings, so callers parse them before use.
	 */
	public String latitude;
	public String longitude;

	public City(String cityName, String pinyin) {
		this.cityName = cityName;
		this.pinyin = pinyin;
	}

	public City(String cityName, String pinyin, String header) {
		this.cityName = cityName;
		this.pinyin = pinyin;
		this.header = header;
	}

	public City() {
	}

	/**
	 * getName/setName and getPinyi/setPinyi read and write cityName and pinyin directly, so both
	 * access paths see the same value.
	 */
	public String getName() {
		return cityName;
	}

	public void setName(String name) {
		this.cityName = name;
	}

	public String getPinyi() {
		return pinyin;
	}

	public void setPinyi(String pinyi) {
		this.pinyin = pinyi;
	}
}
