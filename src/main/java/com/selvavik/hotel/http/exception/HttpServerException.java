package com.selvavik.hotel.http.exception;

/**
 * HttpException subtype for server-side errors; its constructors only forward to HttpException,
 * and ExceptionHandler handles it through the general HttpException branch.
 */
public class HttpServerException extends HttpException {

	public HttpServerException(Exception exception) {
		super(exception);
	}

	public HttpServerException(String detailMessage, Exception exception,
			int statusCode) {
		super(detailMessage, exception, statusCode);
	}

	public HttpServerException(String detailMessage, Exception exception) {
		super(detailMessage, exception);
	}

	public HttpServerException(String detailMessage, int statusCode) {
		super(detailMessage, statusCode);
	}

	public HttpServerException(String detailMessage) {
		super(detailMessage);
	}

}
