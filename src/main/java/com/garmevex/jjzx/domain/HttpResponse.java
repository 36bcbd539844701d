/*
 * Shared envelope of server replies, with code, message, header, Foot and Page; subclasses add the
 * body as a result field, and success is a code of exactly 200.
 */
package com.garmevex.jjzx.domain;

import cn.salesuite.saf.log.L;
import cn.salesuite.saf.utils.SAFUtils;

import java.io.Serializable;

public class HttpResponse implements Serializable {
	private static final long serialVersionUID = 5365834538025539355L;

	public int code;
	public String message;
	public String header;
	public Foot foot;
	public Page page;

	public boolean isOkStatus() {
		return code == 200;
	}

	public boolean isOk() {
		return this != null && isOkStatus();
	}

	/**
	 * Prints the object through SAFUtils; if that throws, the error is logged and null is
	 * returned.
	 */
	@Override
	public String toString() {
		String s = null;
		try {
			s = SAFUtils.printObject(this);
		} catch (Exception e) {
			e.printStackTrace();
			L.e("the httpResponse is null");
		}
		return s;
	}

}
