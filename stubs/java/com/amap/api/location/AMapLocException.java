/*
 * Stand-in for the AMap location SDK's AMapLocException: the error state that comes with each
 * AMapLocation. The stand-in delivers only fixes that the platform produced, so their error code
 * is 0 (no error).
 */
package com.amap.api.location;

public class AMapLocException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public AMapLocException() {
		this.errorCode = 0;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
