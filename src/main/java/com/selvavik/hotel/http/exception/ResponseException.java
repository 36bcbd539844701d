package com.selvavik.hotel.http.exception;

/**
 * HttpException that Response throws when reading a body raises IllegalStateException, keeping
 * that exception's message and cause; its constructors only forward to HttpException, and
 * serialVersionUID fixes its serialization id.
 */
public class ResponseException extends HttpException {

	private static final long serialVersionUID = -9161304367990941666L;

	public ResponseException(Exception exception) {
		super(exception);
	}

	public ResponseException(String detailMessage, Exception exception,
			int statusCode) {
		super(detailMessage, exception, statusCode);
	}

	public ResponseException(String detailMessage, Exception exception) {
		super(detailMessage, exception);
	}

	public ResponseException(String detailMessage, int statusCode) {
		super(detailMessage, statusCode);
	}

	public ResponseException(String detailMessage) {
		super(detailMessage);
	}

}
