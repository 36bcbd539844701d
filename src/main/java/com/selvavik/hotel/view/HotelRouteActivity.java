/*
 * Shows one hotel on an AMap map, with an address strip and a marker whose info window carries the
 * hotel's name. onCreate needs the Hotel extra written by launch, and without it the activity
 * finishes before building any UI. The map view gets onCreate in initUI and then every later
 * lifecycle callback. The markers are only added once the map reports it has loaded.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.map.HuoliMapView;
import com.selvavik.hotel.map.MapController;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;

public class HotelRouteActivity extends InnBaseActivity implements
		AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener {
	@ViewInject(id = R.id.mapview)
	HuoliMapView mapview;
	Hotel hotel;
	
	@ViewInject(id = R.id.address_tv)
	TextView address_tv;
	@ViewInject(id = R.id.shadowview)
	View shadowview;
	
	@Override
	protected String getPageName() {
		return "hotellocation";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "hotel" key must match the one launch writes.
		hotel = (Hotel) getIntent().getSerializableExtra("hotel");
		if (hotel == null) {
			finish();
		} else
			initUI(savedInstanceState);
	}

	private void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.hotelroute_activity);
		setTitle("酒店位置");
		setLeftClick(null);
		// With no address, both the text and the shadow behind it are hidden, so no empty strip
		// remains.
		if (!TextUtils.isEmpty(hotel.getAddress())) {
			address_tv.setText("酒店地址："+hotel.getAddress());
		} else {
			shadowview.setVisibility(View.GONE);
			address_tv.setVisibility(View.GONE);
		}
		// The map view must receive onCreate before getMap is called and before the listeners are
		// attached.
		mapview.onCreate(savedInstanceState);
		MapController.setMapUI(mapview);
		AMap amap = mapview.getMap();
		amap.setOnMapLoadedListener(this);
		amap.setInfoWindowAdapter(this);
		amap.setOnInfoWindowClickListener(this);
	}

	/**
	 * This and the next three callbacks pass each lifecycle step to the map view; the null check
	 * skips them if the view is not there.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapview != null)
			mapview.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapview != null)
			mapview.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mapview != null)
			mapview.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapview != null)
			mapview.onDestroy();
	}

	public final static void launch(Context context, Hotel hotel) {
		Intent intent = new Intent(context, HotelRouteActivity.class);
		intent.putExtra("hotel", hotel);
		context.startActivity(intent);
	}

	@Override
	public void onMapLoaded() {

		// Marker setup waits a further 100 ms after the load callback before touching the map.
		InnmallApp.getInstance().postDelay(new Runnable() {

			@Override
			public void run() {

				AMap amap = mapview.getMap();

				InnLocation hotelLoc = new InnLocation();
				hotelLoc.setLatitude(hotel.getLat());
				hotelLoc.setLongitude(hotel.getLnt());
				Marker hotelmarker = amap.addMarker(new MarkerOptions()
						.position(
								new LatLng(hotel.getLat(), hotel.getLnt()))
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.maproute_hotel)));
				// Opening the hotel marker's info window right away makes the hotel name visible
				// without a tap.
				hotelmarker.setTitle("hotel");
				hotelmarker.showInfoWindow();
				
				// The user's own marker is added only when a location is already known; otherwise
				// the map shows just the hotel.
				InnLocation loc = InnmallApp.getInstance().locationProvider
						.getLocation();

				if (loc != null) {
					amap.addMarker(new MarkerOptions()
							.position(
									new LatLng(loc.getLatitude(), loc
											.getLongitude()))
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.maproute_my)));
				}

				// Centers the camera on the hotel at zoom level 13, no matter where the user's
				// marker is.
				MapController.moveMapZoom(mapview, hotelLoc, 13f, false);

			}
		}, 100);

	}
	
	/**
	 * Returning false keeps the map's default marker click behavior as well as showing the window.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		marker.showInfoWindow();
		return false;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View view = LayoutInflater.from(this).inflate(R.layout.hotelroute_popup_view, null);
		view.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView hotelName_tv = (TextView) view.findViewById(R.id.hotelName_tv);
		hotelName_tv.setText(hotel.getName());
		return view;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View view = LayoutInflater.from(this).inflate(R.layout.hotelroute_popup_view, null);
		view.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView hotelName_tv = (TextView) view.findViewById(R.id.hotelName_tv);
		hotelName_tv.setText(hotel.getName());
		return view;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		ViewUtility.goToHotelrouteView(this, hotel);
	}
	
}
