/*
 * Wraps a CityPOI as the result of the shared HttpResponse status envelope.
 */
package com.garmevex.jjzx.domain;

public class CityPOIResponse extends HttpResponse {
	private static final long serialVersionUID = -3360124599594058318L;
	
	public CityPOI result;
}
