/*
 * A bean for one notice counter. count is an int, so an instance whose count is never set reports
 * 0.
 */
package com.selvavik.hotel.model;

/**
 * One notice counter from /system/v1/getpulllist: {subject, count, hint}.
 */
public class PullModel implements InnModel {
	private String subject;
	private int count;
	private String hint;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}
}
