package com.selvavik.hotel.model;

/**
 * A coloured text tag of a room: {colour, content}.
 */
public class TagModel implements InnModel {
	private String colour;
	private String content;

	public String getColour() {
		return colour;
	}

	public void setColour(String colour) {
		this.colour = colour;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
