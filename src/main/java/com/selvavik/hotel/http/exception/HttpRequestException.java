package com.selvavik.hotel.http.exception;

/**
 * HttpException subtype for request-side errors; its constructors only forward to HttpException,
 * and ExceptionHandler handles it through the general HttpException branch.
 */
public class HttpRequestException extends HttpException {

	public HttpRequestException(Exception exception) {
		super(exception);
	}

	public HttpRequestException(String detailMessage, Exception exception,
			int statusCode) {
		super(detailMessage, exception, statusCode);
	}

	public HttpRequestException(String detailMessage, Exception exception) {
		super(detailMessage, exception);
	}

	public HttpRequestException(String detailMessage, int statusCode) {
		super(detailMessage, statusCode);
	}

	public HttpRequestException(String detailMessage) {
		super(detailMessage);
	}

}
