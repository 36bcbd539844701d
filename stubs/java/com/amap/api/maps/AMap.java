/*
 * Stand-in for the AMap SDK's AMap, the map object behind a MapView. The real map renders tiles
 * through native code; this one draws nothing. It keeps the camera, the markers (in drawing order)
 * and circles, the one open info window and the listeners; it pans with one finger (unless the
 * UiSettings turned gestures off), passes every touch to the map touch listener, turns taps on a
 * marker or its open info window into the click callbacks, a tap elsewhere into a map click and a
 * finger held still into a map long click.
 */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMarkerClickListener {
		/**
		 * Returns true when the click is handled; false lets the map open the marker's info window.
		 */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng latLng);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 20f;
	private static final long DEFAULT_ANIMATION_MS = 250;

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	/** Drawing order: the last marker is on top. */
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Circle> circles = new ArrayList<Circle>();
	/** Until it is moved the camera looks at Beijing, as the real map does. */
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
	private Marker infoWindowMarker;
	private View infoWindow;

	private OnMapTouchListener mapTouchListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMapLoadedListener mapLoadedListener;
	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;
	private boolean loadedReported;

	private float downX, downY, lastX, lastY;
	private boolean panning, multiTouch, longPressed;

	/** Fires when the finger has stayed down, unmoved, for the long-press time. */
	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			longPressed = true;
			if (mapLongClickListener != null) {
				mapLongClickListener.onMapLongClick(
						getProjection().fromScreenLocation(new Point((int) downX, (int) downY)));
			}
		}
	};

	private final Marker.Owner markerOwner = new Marker.Owner() {
		@Override
		public void remove(Marker marker) {
			hideInfoWindow(marker);
			markers.remove(marker);
		}

		@Override
		public void toTop(Marker marker) {
			if (markers.remove(marker)) {
				markers.add(marker);
			}
		}

		@Override
		public void showInfoWindow(Marker marker) {
			if (!markers.contains(marker)) {
				return;
			}
			// One info window at a time: opening one closes the other.
			infoWindowMarker = null;
			View window = null;
			if (infoWindowAdapter != null) {
				window = infoWindowAdapter.getInfoWindow(marker);
				if (window == null) {
					window = infoWindowAdapter.getInfoContents(marker);
				}
			}
			infoWindowMarker = marker;
			infoWindow = window;
		}

		@Override
		public void hideInfoWindow(Marker marker) {
			if (infoWindowMarker == marker) {
				infoWindowMarker = null;
				infoWindow = null;
			}
		}

		@Override
		public boolean isInfoWindowShown(Marker marker) {
			return infoWindowMarker == marker;
		}
	};

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * A projection for the current camera and view size.
	 */
	public Projection getProjection() {
		return new Projection(camera, view.getWidth(), view.getHeight());
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		CameraPosition next = update.apply(camera, view.getWidth(), view.getHeight());
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
		camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, DEFAULT_ANIMATION_MS, null);
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		animateCamera(update, DEFAULT_ANIMATION_MS, callback);
	}

	/**
	 * The camera takes its new place at once; the callback's onFinish follows on the main thread
	 * once the animation time has passed.
	 */
	public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					callback.onFinish();
				}
			}, durationMs);
		}
	}

	/**
	 * Takes every marker and circle off the map and closes the info window.
	 */
	public void clear() {
		markers.clear();
		circles.clear();
		infoWindowMarker = null;
		infoWindow = null;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markerOwner);
		markers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options);
		circles.add(circle);
		return circle;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mapTouchListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/**
	 * The listener is called once, on the main thread, as soon as the view has a size.
	 */
	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
		reportLoaded();
	}

	void reportLoaded() {
		final OnMapLoadedListener listener = mapLoadedListener;
		if (!loadedReported && listener != null && view.getWidth() > 0) {
			loadedReported = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onMapLoaded();
				}
			});
		}
	}

	void setCamera(CameraPosition position) {
		camera = position;
	}

	void destroy() {
		handler.removeCallbacksAndMessages(null);
		markers.clear();
		circles.clear();
		infoWindowMarker = null;
		infoWindow = null;
	}

	void onTouchEvent(MotionEvent event) {
		if (mapTouchListener != null) {
			mapTouchListener.onTouch(event);
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = x;
				downY = lastY = y;
				panning = false;
				multiTouch = false;
				longPressed = false;
				handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				multiTouch = true;
				handler.removeCallbacks(longPress);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!multiTouch) {
					int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
					if (!panning && Math.hypot(x - downX, y - downY) > slop) {
						panning = true;
						handler.removeCallbacks(longPress);
					}
					if (panning && uiSettings.gesturesEnabled) {
						pan(x - lastX, y - lastY);
						lastX = x;
						lastY = y;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				handler.removeCallbacks(longPress);
				if (!panning && !multiTouch && !longPressed) {
					tap(x, y);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(longPress);
				break;
			default:
				break;
		}
	}

	/**
	 * Moves the map with the finger: the camera target moves the opposite way by the same pixels.
	 */
	private void pan(float dx, float dy) {
		double scale = Projection.worldSize(camera.zoom);
		double wx = Projection.worldX(camera.target.longitude) - dx / scale;
		double wy = Projection.worldY(camera.target.latitude) - dy / scale;
		LatLng target = new LatLng(Projection.latitudeOf(wy), wx * 360.0 - 180.0);
		camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
	}

	/**
	 * The open info window lies above the markers and is tested first; then the markers, top
	 * first. Icons hang above their point, centred on it. A tap that hits none of them is a map
	 * click.
	 */
	private void tap(float x, float y) {
		Projection projection = getProjection();
		if (infoWindowMarker != null && infoWindow != null) {
			Point p = projection.toScreenLocation(infoWindowMarker.getPosition());
			int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			infoWindow.measure(unspecified, unspecified);
			float bottom = p.y - iconSize(infoWindowMarker)[1];
			float halfWidth = infoWindow.getMeasuredWidth() / 2f;
			if (Math.abs(x - p.x) <= halfWidth && y <= bottom && y >= bottom - infoWindow.getMeasuredHeight()) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
				}
				return;
			}
		}
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			Point p = projection.toScreenLocation(marker.getPosition());
			int[] size = iconSize(marker);
			if (Math.abs(x - p.x) <= size[0] / 2f && y <= p.y && y >= p.y - size[1]) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					marker.showInfoWindow();
				}
				return;
			}
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
		}
	}

	private int[] iconSize(Marker marker) {
		Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap(view.getContext());
		return bitmap == null ? new int[] {0, 0} : new int[] {bitmap.getWidth(), bitmap.getHeight()};
	}
}
