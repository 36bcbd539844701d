package com.selvavik.hotel.location;

/**
 * A source of position fixes, polled by LocationProviderProxy.
 */
public interface HuoliLocationProvider {
	void start();

	void stop();

	void destroy();

	void onPrepareRequest();

	void requestLocation();

	InnLocation getLocation();

	InnLocation getLastLocation();

	boolean isRequestSuccess();

	void onRequestSuccess();
}
