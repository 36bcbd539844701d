/*
 * Mutable name and value pair with a no-arg constructor and setters; value is an untyped Object,
 * so callers must cast it themselves after getValue.
 */
package com.selvavik.hotel.protocol;

import java.io.Serializable;

/**
 * One request parameter.
 */
public class NameValue implements Serializable {
	private String name;
	private Object value;

	public NameValue() {
	}

	public NameValue(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
