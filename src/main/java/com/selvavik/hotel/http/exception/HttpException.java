/*
 * Base checked exception of the HTTP layer; it carries an optional HTTP status code next to the
 * message and cause.
 */
package com.selvavik.hotel.http.exception;

public class HttpException extends Exception {

	/**
	 * -1 means no status was given; only the constructors that take statusCode change it.
	 */
	private int statusCode = -1;

	public HttpException(Exception exception) {
		super(exception);
	}

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(String detailMessage, int statusCode) {
		super(detailMessage);
		this.statusCode = statusCode;
	}

	public HttpException(String detailMessage, Exception exception) {
		super(detailMessage, exception);
	}

	public HttpException(String detailMessage, Exception exception,
			int statusCode) {
		super(detailMessage, exception);
		this.statusCode = statusCode;
	}

	public HttpException(int statusCode) {
		// Default user-facing text asking the user to retry because the server seems to have a
		// problem.
		this("服务器好像有问题，请重试～", statusCode);
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public String toString() {
		// Shows only the status code, not the message or the cause.
		return "HttpException{" + "statusCode=" + statusCode + '}';
	}
}
