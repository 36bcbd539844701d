/*
 * Static helpers that move the HuoliMapView camera by position, zoom, full camera position or
 * bounds, all through one animateCamera overload. That overload ignores a null update, skips a map
 * that is not ready, and either animates or jumps. Also sets the fixed map UI options and converts
 * a screen point to a location.
 */
package com.selvavik.hotel.map;

import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.selvavik.hotel.location.InnLocation;

public class MapController {
	/** 默认值 **/
	public static final int	MAP_ZOOM_DEDAULT	= 12;
	public static final int	MAP_ZOOM_SMALL		= 11;
	public static final int	MAP_ZOOM_LARGE		= 14;
	public static final int	MAP_ZOOM_HUGE_LARGE	= 16;

	/**
	 * newLatLng keeps the current zoom and only recenters; a null location or view does nothing.
	 */
	public static void moveMap(HuoliMapView mapView, InnLocation loc, boolean animate) {
		if (loc != null) {
			if (mapView != null) {
				animateCamera(mapView, CameraUpdateFactory.newLatLng(new LatLng(loc.getLatitude(), loc.getLongitude())), animate, null);
			}
		}
	}

	/**
	 * A null position is passed on; CameraUpdateFactory decides what that produces.
	 */
	public static void moveMapPositionZoom(HuoliMapView mapview, CameraPosition position, boolean animate) {
		if (mapview != null) {
			animateCamera(mapview, CameraUpdateFactory.newCameraPosition(position), animate, null);
		}
	}

	public static void moveMapZoom(HuoliMapView mapview, InnLocation loc, float zoom, boolean animate) {
		if (loc != null) {
			if (mapview != null) {
				animateCamera(mapview, CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), zoom), animate, null);
			}
		}
	}

	/**
	 * Same as the overload above, plus a callback that is notified only when animate is true.
	 */
	public static void moveMapZoom(HuoliMapView mapview, InnLocation loc, float zoom, boolean animate, AMap.CancelableCallback callback) {
		if (loc != null) {
			if (mapview != null) {
				animateCamera(mapview, CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), zoom), animate, callback);
			}
		}
	}

	public static void moveMapLatLngBounds(HuoliMapView mapview, LatLngBounds bounds, AMap.CancelableCallback callback) {
		if (bounds != null) {
			if (mapview != null) {
				// 20 is the pixel padding kept around the bounds, and this move is always
				// animated.
				animateCamera(mapview, CameraUpdateFactory.newLatLngBounds(bounds, 20), true, callback);
			}
		}
	}

	public static void animateCamera(HuoliMapView mapView, CameraUpdate cameraUpdate) {
		animateCamera(mapView, cameraUpdate, true, null);
	}

	/**
	 * 移动地图到指定的位置
	 * @param mapView
	 * @param cameraUpdate
	 * @param animate 是否需要动画效果
	 * @param callback
	 */
	public static void animateCamera(HuoliMapView mapView, CameraUpdate cameraUpdate, boolean animate, final AMap.CancelableCallback callback) {
		// A null update is treated as an invalid target and leaves the map where it is.
		if (cameraUpdate != null) {//无效坐标 不移动地图
			// A view that has not been laid out yet (width 0) or has no map is skipped without any
			// error.
			if (checkMapview(mapView)) {
				try {
					if (animate) {
						mapView.getMap().animateCamera(cameraUpdate, callback);
					} else {
						// moveCamera takes no callback, so the callback is never notified in the
						// non-animated case.
						mapView.getMap().moveCamera(cameraUpdate);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Turns off the zoom buttons and the rotate and tilt gestures, so users can only pan and
	 * pinch.
	 */
	public static void setMapUI(HuoliMapView mapView) {
		// 地图控件不为空时设置
		if (mapView != null) {
			mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
			mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);// Rotate
			mapView.getMap().getUiSettings().setTiltGesturesEnabled(false); // Tilt
		}
		return;
	}

	/**
	 * 检测地图的有效性
	 * @param mapView
	 * @return
	 */
	private static boolean checkMapview(HuoliMapView mapView) {
		boolean result = false;
		if (mapView != null) {
			if (mapView.getWidth() > 0) {
				AMap map = mapView.getMap();
				if (map != null) {
					result = true;
				}
			}
		}
		return result;

	}

	/**
	 * 计算屏幕坐标的 经纬度
	 * @param mapView
	 * @param x
	 * @param y
	 * @return
	 */
	public static InnLocation screenPoi2Loc(HuoliMapView mapView, int x, int y) {
		// Returns null when the view or its map is missing; otherwise it projects the pixel point
		// (x, y) to latitude and longitude.
		InnLocation loc = null;
		if (mapView != null) {
			AMap amMap = mapView.getMap();
			if (amMap != null) {
				Projection projection = amMap.getProjection();
				loc = new InnLocation();
				LatLng latlng = projection.fromScreenLocation(new Point(x, y));
				loc.setLatitude(latlng.latitude);
				loc.setLongitude(latlng.longitude);
			}
		}
		return loc;
	}

}
