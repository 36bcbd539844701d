/*
 * HttpException for network failures; the no-argument form reads its message from the app's
 * bad_network string resource, so InnmallApp must already exist.
 */
package com.selvavik.hotel.http.exception;

import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;

public class BadNetworkException extends HttpException {

	public BadNetworkException() {

		super(InnmallApp.getInstance().getResources()
				.getString(R.string.bad_network));
	}

	public BadNetworkException(Exception e) {
		super(e);
	}

	public BadNetworkException(String detailMessage) {
		super(detailMessage);
	}
}
