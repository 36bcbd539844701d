/*
 * HttpRefusedException subtype for authentication refusals. Each constructor only forwards to the
 * matching parent constructor, so statusCode stays -1 unless one is passed.
 */
package com.selvavik.hotel.http.exception;

public class HttpAuthException extends HttpRefusedException {

	/**
	 * Fixed serialization id for this exception type.
	 */
	private static final long serialVersionUID = 4206324519931063593L;

	public HttpAuthException(Exception exception) {
		super(exception);
	}

	public HttpAuthException(String detailMessage, Exception exception,
			int statusCode) {
		super(detailMessage, exception, statusCode);
	}

	public HttpAuthException(String detailMessage, Exception exception) {
		super(detailMessage, exception);
	}

	public HttpAuthException(String detailMessage, int statusCode) {
		super(detailMessage, statusCode);
	}

	public HttpAuthException(String detailMessage) {
		super(detailMessage);
	}

}
