/*
 * A plain bean of four text fields bound from an order detail's comment entry, with no logic of
 * its own.
 */
package com.selvavik.hotel.model;

/**
 * Comment entry of an order detail. hasComment is "0" before the user has commented.
 */
public class OrderComment implements InnModel {
	private String name;
	private String note;
	private String color;
	/**
	 * Held as a String, so a check for the uncommented state must compare it with "0" as text,
	 * through equals.
	 */
	private String hasComment;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getHasComment() {
		return hasComment;
	}

	public void setHasComment(String hasComment) {
		this.hasComment = hasComment;
	}
}
