/*
 * Stand-in for the Baidu location SDK's LocationClient (a device service): it hands on to
 * Android's LocationManager, GPS as well in high accuracy mode, and gives each platform fix to the
 * listeners, at most once a scan span.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes Android LocationManager fixes to the registered listeners as BDLocations holding only
 * latitude and longitude. It uses the network provider, and GPS as well in high-accuracy mode.
 */
public class LocationClient {
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final LocationListener forwarder = new LocationListener() {
		@Override
		public void onLocationChanged(Location fix) {
			deliver(fix);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		List<String> providers = new ArrayList<String>();
		providers.add(LocationManager.NETWORK_PROVIDER);
		if (option.mode == LocationClientOption.LocationMode.Hight_Accuracy) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		Location last = null;
		for (String provider : providers) {
			try {
				manager.requestLocationUpdates(provider, option.scanSpan, 0, forwarder, Looper.getMainLooper());
				Location known = manager.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
			} catch (RuntimeException e) {
				// no such provider, or no permission
			}
		}
		if (last != null) {
			deliver(last);
		}
	}

	public void stop() {
		manager.removeUpdates(forwarder);
	}

	private void deliver(Location fix) {
		BDLocation location = new BDLocation();
		// coorType is ignored: the platform's WGS-84 coordinates pass through unconverted, whereas
		// the Baidu SDK converts them to the requested coordinate system.
		location.setLatitude(fix.getLatitude());
		location.setLongitude(fix.getLongitude());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
