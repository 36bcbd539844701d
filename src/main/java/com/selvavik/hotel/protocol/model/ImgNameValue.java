/*
 * Name-value pair whose value is the byte array encoded by Base64Coder over its full length; a
 * null array leaves the value unset.
 */
package com.selvavik.hotel.protocol.model;

import com.selvavik.hotel.protocol.NameValue;
import com.selvavik.hotel.utility.Base64Coder;

public class ImgNameValue extends NameValue {
	public ImgNameValue(String name, byte[] value) {
		this.setName(name);
		if (value != null) {
			this.setValue(Base64Coder.encode(value, value.length));
		}
	}
}
