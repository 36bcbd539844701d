/*
 * Stand-in for the AMap search SDK's GeocodeResult, the answer to an address-to-coordinates
 * search. The app starts no such search; the type is here because its search listener names it.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {

	private GeocodeResult() {
	}
}
