/*
 * Stand-in for the AMap search SDK's RouteSearch. The real class asks AMap's servers for a route;
 * this one works a driving route out on the spot: a straight path from start to target, its
 * great-circle length, and the time that takes at an average city driving speed. The driving
 * mode, waypoints and areas or roads to avoid are not looked at. The answer reaches the listener
 * on the main thread with the old API's result codes: 0 for a route, 24 when a point is missing.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RouteSearch {

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {

		private final LatLonPoint from;
		private final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}

		public LatLonPoint getFrom() {
			return from;
		}

		public LatLonPoint getTo() {
			return to;
		}
	}

	public static class DriveRouteQuery {

		private final FromAndTo fromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}

		public FromAndTo getFromAndTo() {
			return fromAndTo;
		}
	}

	private static final int CODE_OK = 0;
	private static final int CODE_INVALID_PARAMETER = 24;
	/** Average driving speed in town, in metres per second (30 km/h). */
	private static final float CITY_DRIVING_SPEED = 30000f / 3600f;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		FromAndTo fromAndTo = query == null ? null : query.getFromAndTo();
		DriveRouteResult result = null;
		int code = CODE_INVALID_PARAMETER;
		if (fromAndTo != null && fromAndTo.getFrom() != null && fromAndTo.getTo() != null) {
			LatLonPoint from = fromAndTo.getFrom();
			LatLonPoint to = fromAndTo.getTo();
			float distance = AMapUtils.calculateLineDistance(
					new LatLng(from.getLatitude(), from.getLongitude()),
					new LatLng(to.getLatitude(), to.getLongitude()));
			DrivePath path = new DrivePath(distance, Math.round(distance / CITY_DRIVING_SPEED),
					new DriveStep(from, to));
			result = new DriveRouteResult(from, to, path);
			code = CODE_OK;
		}
		final DriveRouteResult answer = result;
		final int answerCode = code;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				OnRouteSearchListener l = listener;
				if (l != null) {
					l.onDriveRouteSearched(answer, answerCode);
				}
			}
		});
	}
}
