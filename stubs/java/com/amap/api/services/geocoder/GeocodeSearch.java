/*
 * Stand-in for the AMap search SDK's GeocodeSearch. The real class asks AMap's servers; this one
 * asks the platform's android.location.Geocoder (one for the whole app, see getGeocoder) on a
 * background thread and answers the listener on the main thread with AMap's result codes: 0 for
 * an answer (the address is null when none was found), 24 for an invalid point, 27 when the
 * geocoding service could not be reached or there is none on the device.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {

	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	private static final int CODE_OK = 0;
	private static final int CODE_INVALID_PARAMETER = 24;
	private static final int CODE_NETWORK_ERROR = 27;

	private static Geocoder geocoder;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	/**
	 * The platform geocoder that every search asks; tests reach it here to set its answers.
	 */
	public static synchronized Geocoder getGeocoder(Context context) {
		if (geocoder == null) {
			geocoder = new Geocoder(context.getApplicationContext());
		}
		return geocoder;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Thread(new Runnable() {
			@Override
			@SuppressWarnings("deprecation")
			public void run() {
				RegeocodeResult result = null;
				int code;
				try {
					if (!Geocoder.isPresent()) {
						throw new IOException("no geocoding service");
					}
					List<Address> found = getGeocoder(context).getFromLocation(
							query.point.getLatitude(), query.point.getLongitude(), 1);
					RegeocodeAddress address = found == null || found.isEmpty()
							? null : new RegeocodeAddress(found.get(0));
					result = new RegeocodeResult(address);
					code = CODE_OK;
				} catch (IOException e) {
					code = CODE_NETWORK_ERROR;
				} catch (IllegalArgumentException e) {
					code = CODE_INVALID_PARAMETER;
				}
				final RegeocodeResult answer = result;
				final int answerCode = code;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						OnGeocodeSearchListener l = listener;
						if (l != null) {
							l.onRegeocodeSearched(answer, answerCode);
						}
					}
				});
			}
		}, "GeocodeSearch").start();
	}
}
