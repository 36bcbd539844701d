package com.selvavik.hotel.http.exception;

/**
 * Login failure carrying a server status, 13 unless given, and an optional msg; ExceptionHandler
 * logs out and handles status 14 separately.
 */
public class WrongPWDException extends HttpException {
	public short status = 13;
	public String msg;

	public WrongPWDException() {
		super("");
	}

	public WrongPWDException(short status) {
		super("");
		this.status = status;
	}

	public WrongPWDException(short status, String msg) {
		super("");
		this.status = status;
		this.msg = msg;
	}
}
