/*
 * Response whose result is a UnitRmtp room type list.
 */
package com.garmevex.jjzx.domain;

public class UnitRmtpResponse extends HttpResponse {
	private static final long serialVersionUID = 7704934596981793241L;

	public UnitRmtp result;
}
