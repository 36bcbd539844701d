/*
 * Stand-in for the old (1.x) AMap location SDK's LocationManagerProxy. It hands requests on to the
 * platform's LocationManager: AMap's network positioning ("lbs") becomes the network provider,
 * with the GPS provider added while GPS is enabled. Each platform fix reaches the listener on the
 * main thread as an AMapLocation, named by the device's Geocoder; right after a request the newest last known fix is delivered.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

	private static final String TAG = "LocationManagerProxy";
	/** AMap's name for its network (cell and Wi-Fi) positioning. */
	private static final String AMAP_NETWORK = "lbs";

	private final LocationManager manager;
	private final Geocoder geocoder;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> forwarders =
			new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = GeocodeSearch.getGeocoder(context);
	}

	/**
	 * A new proxy on each call; the caller keeps it until destroy.
	 */
	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * Whether later requests also use GPS.
	 */
	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public synchronized void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		final LocationListener forwarder = new Forwarder(listener, geocoder);
		forwarders.put(listener, forwarder);
		Location last = null;
		for (String platformProvider : platformProviders(provider)) {
			try {
				manager.requestLocationUpdates(platformProvider, minTime, minDistance, forwarder,
						Looper.getMainLooper());
				Location known = manager.getLastKnownLocation(platformProvider);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "no provider " + platformProvider);
			} catch (SecurityException e) {
				Log.w(TAG, "no permission for " + platformProvider);
			}
		}
		if (last != null) {
			final Location fix = last;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Skipped when the listener was removed in the meantime.
					if (isRegistered(listener, forwarder)) {
						forwarder.onLocationChanged(fix);
					}
				}
			});
		}
	}

	/**
	 * The older name of requestLocationData.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		requestLocationData(provider, minTime, minDistance, listener);
	}

	public synchronized void removeUpdates(AMapLocationListener listener) {
		LocationListener forwarder = forwarders.remove(listener);
		if (forwarder != null) {
			manager.removeUpdates(forwarder);
		}
	}

	/**
	 * Stops every request of this proxy.
	 */
	public synchronized void destroy() {
		for (LocationListener forwarder : forwarders.values()) {
			manager.removeUpdates(forwarder);
		}
		forwarders.clear();
	}

	/**
	 * The older (misspelt) name of destroy.
	 */
	public void destory() {
		destroy();
	}

	private synchronized boolean isRegistered(AMapLocationListener listener, LocationListener forwarder) {
		return forwarders.get(listener) == forwarder;
	}

	private List<String> platformProviders(String provider) {
		List<String> providers = new ArrayList<String>();
		providers.add(AMAP_NETWORK.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider);
		if (gpsEnable && !providers.contains(LocationManager.GPS_PROVIDER)) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		return providers;
	}

	/**
	 * Passes platform callbacks on, turning each fix into an AMapLocation.
	 */
	private static class Forwarder implements LocationListener {

		private final AMapLocationListener listener;
		private final Geocoder geocoder;

		Forwarder(AMapLocationListener listener, Geocoder geocoder) {
			this.listener = listener;
			this.geocoder = geocoder;
		}

		@Override
		public void onLocationChanged(Location location) {
			Address place = null;
			try {
				List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				place = found == null || found.isEmpty() ? null : found.get(0);
			} catch (Exception e) {
				Log.w(TAG, "no place for " + location);
			}
			listener.onLocationChanged(new AMapLocation(location, place));
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onStatusChanged(String provider, int status, Bundle extras) {
			listener.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			listener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			listener.onProviderDisabled(provider);
		}
	}
}
