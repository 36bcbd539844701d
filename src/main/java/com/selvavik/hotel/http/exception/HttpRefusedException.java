package com.selvavik.hotel.http.exception;

/**
 * HttpException subtype and parent of HttpAuthException; its constructors mirror HttpException's
 * and add no state, and ExceptionHandler gives it the general unknown-error message.
 */
public class HttpRefusedException extends HttpException {

	public HttpRefusedException(Exception exception) {
		super(exception);
	}

	public HttpRefusedException(String detailMessage, Exception exception,
			int statusCode) {
		super(detailMessage, exception, statusCode);
	}

	public HttpRefusedException(String detailMessage, Exception exception) {
		super(detailMessage, exception);
	}

	public HttpRefusedException(String detailMessage, int statusCode) {
		super(detailMessage, statusCode);
	}

	public HttpRefusedException(String detailMessage) {
		super(detailMessage);
	}

}
