/*
 * Shows a single hotel, passed in by intent, on a map with its name, address, a brand logo and a
 * marker whose info window gives the distance from the last known location. Tapping the marker
 * opens that window; tapping the window reads the current location from the session and starts an
 * asynchronous driving route search to the hotel behind a progress dialog. onDriveRouteSearched
 * closes the dialog and redraws the map with the first returned route, or shows a toast for an
 * empty result or an error code. The copy button puts the app name, hotel name and address on the
 * clipboard.
 */
package com.garmevex.jjzx.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectSystemService;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.utils.ToastUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.baidu.location.BDLocation;
import com.garmevex.jjzx.R;
import com.garmevex.jjzx.app.BaseFragmentActivity;
import com.garmevex.jjzx.config.Constant;
import com.garmevex.jjzx.domain.HotelsResponse;
import com.garmevex.jjzx.util.AppUtil;

/**
 * 显示单个酒店对map
 * 
 */
public class DisplayHotelActivity extends BaseFragmentActivity {

	/**
	 * HotelLatitude and HotelLongitude are parsed with Double.parseDouble in several places, so
	 * they must be numeric strings or setup throws (NumberFormatException, or NullPointerException
	 * when null).
	 */
	@InjectExtra(key = "select_hotel")
	HotelsResponse.Hotel currentHotel;

	@InjectView(id=R.id.title_logo)
	ImageView titleLogoView;

	private RouteSearch routeSearch;
	/**
	 * Holds the last result that had at least one path; other results never replace it.
	 */
	private DriveRouteResult driveRouteResult;

	private AMap aMap;

	@InjectView(id=R.id.hotelName)
	TextView hotelNameView;

	@InjectSystemService("clipboard")
	ClipboardManager cmb;

	@InjectView(id = R.id.hotelAddress)
	TextView hotelAddressView;

	@InjectView(id=R.id.copyBtn)
	LinearLayout copyBtn;

	private static final String PAGE_NAME = "Android_DisplayHotelPage_";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_hotel_on_map);
		initViews();
		trackPageView(PAGE_NAME);
	}

	private View mWindow;	// 解析自定义的infowindow 布局
	private UiSettings mUiSettings;
	private Marker poiMarker;

	private void initViews() {
		mWindow = getLayoutInflater().inflate(R.layout.single_hotel_popup, null);

		// The map comes from the fragment in the layout, so setContentView must already have run;
		// it and its UI settings are fetched only once.
		if (aMap == null) {
			aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);//缩放按钮
			mUiSettings.setCompassEnabled(true);//指南针
		}
		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				marker.showInfoWindow();
				// Returning true consumes the click after opening the info window.
				return true;
			}
		});
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
			@Override
			public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {

			}

			@Override
			public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
				dissmissProgressDialog();
				// Code 0 counts as success; 27 and 32 get their own network and key messages, and
				// any other code is appended to a generic error text.
				if (rCode == 0) {
					if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
						driveRouteResult = result;

						DrivePath drivePath = driveRouteResult.getPaths().get(0);
						// clear also removes the hotel marker, so after a route is drawn only the
						// route overlay is left.
						aMap.clear();
						DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(DisplayHotelActivity.this, aMap, drivePath,
								driveRouteResult.getStartPos(),
								driveRouteResult.getTargetPos());
						drivingRouteOverlay.removeFromMap();
						drivingRouteOverlay.addToMap();
						// Moves the camera so the whole route fits on screen.
						drivingRouteOverlay.zoomToSpan();
					} else {
						ToastUtils.showShort(DisplayHotelActivity.this, R.string.no_result);
					}
				} else if (rCode == 27) {
					ToastUtils.showShort(DisplayHotelActivity.this, R.string.error_network);
				} else if (rCode == 32) {
					ToastUtils.showShort(DisplayHotelActivity.this, R.string.error_key);
				} else {
					ToastUtils.showShort(DisplayHotelActivity.this, getString(R.string.error_other) + rCode);
				}
			}

			@Override
			public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {

			}
		});

		aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Uses the location stored in the session under gps_cur_location, not the one
				// getSnippet read; with none stored the tap does nothing and no dialog opens.
				mLocation = (BDLocation) app.session.get("gps_cur_location");
				if (mLocation == null) {
					return;
				}

				// Kept in the field so onDriveRouteSearched can dismiss it when the search
				// answers.
				dialog = showDialog(DisplayHotelActivity.this);

				LatLonPoint startPoint = new LatLonPoint(mLocation.getLatitude(), mLocation.getLongitude());
				LatLonPoint endPoint = new LatLonPoint(Double.parseDouble(currentHotel.HotelLatitude), Double.parseDouble(currentHotel.HotelLongitude));
				RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
				RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
				// The answer comes back later in onDriveRouteSearched, which draws the route and
				// closes the dialog.
				routeSearch.calculateDriveRouteAsyn(query);
			}
		});
		aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				// One inflated view is reused for every info window; renderInfoWindow refills it
				// from the marker each time.
				renderInfoWindow(marker, mWindow);
				return mWindow;
			}

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		});
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latLng) {
				// Null until drawMarker has added the marker.
				if (null != poiMarker) {
					poiMarker.hideInfoWindow();
				}
			}
		});
		// Centres on the hotel at zoom level 12 before the marker is added.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				Double.parseDouble(currentHotel.HotelLatitude), Double.parseDouble(currentHotel.HotelLongitude)), 12));

		hotelNameView.setText(currentHotel.Name);
		hotelAddressView.setText(currentHotel.Addr);

		copyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copied text is the app name, then the hotel name, then a fixed address label and
				// the address.
				cmb.setText(getString(R.string.app_name) + currentHotel.Name + ",地址:" + currentHotel.Addr);
				toast(R.string.copy_success);
			}
		});

		// Needs aMap set above; the marker's info window is shown right away.
		drawMarker();

		// Brands not listed here keep the layout's default logo, whereas drawMarker falls back to
		// a generic icon.
		switch (currentHotel.Brand) {
			case Constant.HotelBrandBaiYuLan:
				titleLogoView.setBackgroundResource(R.drawable.logo_baiyulan);
				break;
			case Constant.HotelBrandBaiShi:
				titleLogoView.setBackgroundResource(R.drawable.logo_baishikuaijie);
				break;
			case Constant.HotelBrandJinGuang:
				titleLogoView.setBackgroundResource(R.drawable.logo_jinguang);
				break;
			case Constant.HotelBrandBrareNia:
				titleLogoView.setBackgroundResource(R.drawable.logo_jinjiangjiudian);
				break;
			case Constant.HotelBrandShiShangLv:
				titleLogoView.setBackgroundResource(R.drawable.logo_shishanglv);
				break;
			case Constant.HotelBrandDuCheng:
				titleLogoView.setBackgroundResource(R.drawable.logo_ducheng);
				break;
		}
	}

	/**
	 * Copies the marker's title and snippet into the PoiName and PoiDisctance text views of the
	 * given layout.
	 */
	private void renderInfoWindow(Marker marker, View view) {
		TextView titleUi = ((TextView)view.findViewById(R.id.PoiName));

		titleUi.setText(marker.getTitle());

		TextView snippetUi = ((TextView)view.findViewById(R.id.PoiDisctance));
		snippetUi.setText(marker.getSnippet());
	}

	private void drawMarker() {
		MarkerOptions mOptions = new MarkerOptions();
		mOptions.position(new LatLng(Double.parseDouble(currentHotel.HotelLatitude),
				Double.parseDouble(currentHotel.HotelLongitude)));

		// The snippet, and so the distance text, is computed once, when the marker is built.
		mOptions.title(currentHotel.Name).snippet(getSnippet());
		switch (currentHotel.Brand) {
			case Constant.HotelBrandBaiYuLan:
				mOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.baiyulan_single_poi_icon));
				break;
			case Constant.HotelBrandBaiShi:
				mOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.baishikuaijie_single_poi_icon));
				break;
			case Constant.HotelBrandJinGuang:
				mOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.jinguang_single_poi_icon));
				break;
			case Constant.HotelBrandBrareNia:
				mOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.jinjiangjiudian_single_poi_icon));
				break;
			case Constant.HotelBrandShiShangLv:
				mOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.shishanglv_single_poi_icon));
				break;
			case Constant.HotelBrandDuCheng:
				mOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ducheng_single_poi_icon));
				break;
			default:
				mOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.single_poi_icon));
				break;
		}

		// Kept so a map click can hide its window later.
		poiMarker = aMap.addMarker(mOptions);
		poiMarker.showInfoWindow();
	}

	/**
	 * Shared by getSnippet and the info-window click, each overwriting it from its own source.
	 */
	private BDLocation mLocation;

	private String getSnippet() {
		StringBuilder sb = new StringBuilder();

		mLocation = locationManager.getLastLocation();
		// A null location, or one at exactly 0,0, counts as unknown and gives the unknown-distance
		// text.
		if (null != mLocation && (mLocation.getLatitude() != 0.0 || mLocation.getLongitude() != 0.0)) {
			float result = AppUtil.distanceBetween(Double.parseDouble(currentHotel.HotelLatitude), Double.parseDouble(currentHotel.HotelLongitude), mLocation.getLatitude(), mLocation.getLongitude());

			// Worked: 800 m shows as 800 m; 1500 m becomes 1.5 km with one decimal; 250000 m
			// becomes 250 km and, being 100 km or more, shows no decimal.
			if (result >= 1000) {
				result = result / 1000;
				if (result < 100) {
					sb.append("距我" + String.format("%.1f km", result));
				} else {
					sb.append("距我" + String.format("%.0f km", result));
				}
			} else {
				sb.append("距我" + String.format("%.0f m", result));
			}
		} else {
			sb.append("距离未知");
		}
		// The route hint is appended in every case, including when the distance is unknown.
		sb.append(",查看线路");
		return sb.toString();
	}

	private Dialog dialog;

	private void dissmissProgressDialog() {
		// Does nothing if no dialog was ever shown; after dismissal the field still holds the old
		// dialog.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
