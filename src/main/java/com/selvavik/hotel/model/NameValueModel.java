package com.selvavik.hotel.model;

/**
 * A name/value pair sent by the server, e.g. the parameters of a card password query.
 */
public class NameValueModel implements InnModel {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
