package com.selvavik.hotel.model;

/**
 * A key/value pair, e.g. a booking parameter or a room description line.
 */
public class KeyValueModel implements InnModel {
	private String key;
	private String value;

	public KeyValueModel() {
	}

	public KeyValueModel(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
