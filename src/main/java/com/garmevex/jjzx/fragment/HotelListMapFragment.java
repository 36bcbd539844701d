/*
 * Shows hotel search results as custom markers on an AMap map inside the hotel list screen, and
 * starts new searches from map gestures and a place-search activity. Event-bus subscribers drive
 * it: a DisplayHotelListMapEvent reloads the hotel list from the app session, clears the map,
 * redraws the location and place markers, and calls showHotels, which builds one OverlayItemData
 * per hotel and draws a marker whose icon is a rendered TextView bitmap. Tapping an info window
 * matches the marker back to its OverlayItemData by position, then to the Hotel by id, and opens a
 * detail fragment. Searches leave as SearchHotelEvent posts, and place picks come back through
 * onActivityResult and AutoCompleteEvent. markerList, overlayItems, hotelList and the marker
 * fields are shared state that the redraw path replaces or clears together.
 */
package com.garmevex.jjzx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.salesuite.saf.eventbus.Subscribe;
import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.utils.Lists;
import cn.salesuite.saf.utils.StringUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.baidu.location.BDLocation;
import com.garmevex.jjzx.activity.HotelListActivity;
import com.garmevex.jjzx.activity.POISearchActivity;
import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.app.BaseFragment;
import com.garmevex.jjzx.config.Constant;
import com.garmevex.jjzx.domain.CityListRS;
import com.garmevex.jjzx.domain.CityPOI;
import com.garmevex.jjzx.domain.HotelListPost;
import com.garmevex.jjzx.domain.HotelsResponse;
import com.garmevex.jjzx.domain.OverlayItemData;
import com.garmevex.jjzx.domain.User;
import com.garmevex.jjzx.domain.event.AutoCompleteEvent;
import com.garmevex.jjzx.domain.event.ClearAutoCompleteEvent;
import com.garmevex.jjzx.domain.event.DisplayHotelListMapEvent;
import com.garmevex.jjzx.domain.event.SearchHotelEvent;
import com.garmevex.jjzx.domain.event.SearchLayoutEvent;
import com.garmevex.jjzx.domain.event.SetAutoCompleteSearchEditEvent;
import com.garmevex.jjzx.menu.MenuManager;
import com.garmevex.jjzx.ui.RotationHelper;
import com.garmevex.jjzx.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Also receives AMap location fixes through AMapLocationListener; updates start in
 * enableMyLocation and stop in closeMyLocation.
 */
public class HotelListMapFragment extends BaseFragment implements AMapLocationListener{
	
	/**
	 * Passed to startActivityForResult for POISearchActivity and matched again in
	 * onActivityResult.
	 */
	public final static int AUTOCOMPLETE_REQUEST_CODE = 1;
	
	/**
	 * Root view that jumpToHotelListFragment animates through RotationHelper.
	 */
	@InjectView(id = R.id.map_root)
	public RelativeLayout root;
	
	private AMap aMap;
	private BDLocation mLocation;
	private LocationManagerProxy mAMapLocationManager;
	private Marker myLocationMarker;
	
	@InjectView(id = R.id.location_btn)
	private ImageView locationBtn;
	
	/**
	 * Zoom for the last camera move after the my-location marker is placed; the earlier move in
	 * the same step uses 15.
	 */
	private static int LOCATIONED_ZOOM_LEVEL = 17;
	
	@InjectView(id = R.id.searchEdit)
	private EditText searchEdit;
	
	@InjectView(id = R.id.searchDelete)
	private ImageView searchDelete;
	
	private RotationHelper rotateHelper;
	
	/**
	 * Holds hotel markers only, from drawMarker and drawMarkerWithInfoWindow, so a map click hides
	 * only their info windows; it is emptied together with aMap.clear() on each redraw.
	 */
	private ArrayList<Marker> markerList = new ArrayList<Marker>();
	/**
	 * Last tapped marker; showHotels(List) compares its title, which is "name price", to reopen
	 * the same hotel's info window after a backend refresh.
	 */
	private Marker selectMarker = null;
	/**
	 * Marker for a searched place; renderInfoWindow hides the snippet and map button for it.
	 */
	private Marker placeMarker = null;
	
	public HotelListMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_hotel_list_map, container, false);
		// Injection must come before initViews, which sets listeners on the injected views and
		// reads coverLayout.
		Injector.injectInto(this, v);
		initViews();
		initData();
		return v;
	}
	
	private void initViews(){
		
		// An alpha of 80 out of 255 leaves the cover about 31% opaque, so the map stays visible
		// under the search overlay.
		coverLayout.getBackground().setAlpha(80);//0~255透明度值 
		
		if (aMap == null) {
			// The map comes from the activity's fragment manager by R.id.mapView, and only while
			// aMap is still null.
			aMap =((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
			mUiSettings = aMap.getUiSettings();
			//地图放大缩小nav按钮禁用
			mUiSettings.setZoomControlsEnabled(false);
			//指南针按钮激活
			mUiSettings.setCompassEnabled(true);
		}
		
		//初始化高德定位manager
		mAMapLocationManager = LocationManagerProxy.getInstance(mContext);
		
		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				selectMarker = marker;
				marker.showInfoWindow();
				// Returning true marks the click as handled, so only this code's selection and
				// info window display run.
				return true;
			}
		});	
		
		aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {

				// The my-location marker has no hotel behind it, so its info window opens nothing.
				if(marker.equals(myLocationMarker))
					return;
				
				// The lookup is by exact position; two hotels at the same coordinates resolve to
				// the first one in overlayItems.
				OverlayItemData item = findOverlayItemData(marker);
				
				if(item != null) {
					HotelsResponse.Hotel selHotel = getHotel(item.hotelId);
					Bundle bundle = new Bundle();
					bundle.putSerializable("select_hotel", selHotel);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
					// The detail fragment is added over the current one rather than replacing it,
					// and commitAllowingStateLoss lets the commit go through even after the
					// activity has saved its state.
					ft.add(R.id.fragment_layout, HotelDetailFragment.newInstance(bundle), MenuManager.MenuType.HOTEL_DETAIL.getTitle());
					ft.commitAllowingStateLoss();
				}else
					return;
				
			}
		});	
		
		aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				// A fresh view is inflated for each request; mWindow only keeps the latest one.
				mWindow = mContext.getLayoutInflater().inflate(R.layout.map_item, null);
				renderInfoWindow(marker, mWindow);
				return mWindow;
			}
			
			@Override
			public View getInfoContents(Marker marker) {
				// Not reached for content, because getInfoWindow already supplies the whole
				// window.
				return null;
			}
		});
		
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng latLng) {
				if(Lists.isNoBlank(markerList)) {
					for(Marker mer : markerList) {
						mer.hideInfoWindow();
					}
				}
			}
		});
		
		//长按地图，按钉搜索酒店
		aMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng latlng) {
				// A long press posts a search that carries only the pressed coordinates; a
				// subscriber elsewhere runs the actual search.
				SearchHotelEvent event = new SearchHotelEvent.EventBuilder().latlng(latlng).build();
				eventBus.post(event);
			}
		});
		
		
		aMap.getUiSettings().setAllGesturesEnabled(true);
		
		locationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// With locationFlag false, the cached location from the session is shown at once
				// if present, then AMap updates start; onLocationChanged later replaces the marker
				// with live fixes.
				if(!locationFlag) {
					
					mLocation = (BDLocation)app.session.get("gps_cur_location");
					
					if(mLocation != null) {
						//设置定位缩放级别
						aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), 15f));
						myLocationMarker = aMap.addMarker(new MarkerOptions().
								position(new LatLng(mLocation.getLatitude(), mLocation.getLongitude())).
								icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location)));
						
						// Issued right after the zoom-15 move, so the camera ends at
						// LOCATIONED_ZOOM_LEVEL on the marker.
						aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocationMarker.getPosition(), LOCATIONED_ZOOM_LEVEL));
					}
					
					enableMyLocation();
				}else{
					
					closeMyLocation();
					
					if(myLocationMarker != null) {
						myLocationMarker.destroy();
						myLocationMarker = null;
					}
				}
				
				// The flag flips even when no cached location existed, because updates were
				// requested anyway.
				locationFlag = !locationFlag;
				
			}
		});
		
		// Not focusable, so a tap opens the search activity instead of the keyboard; the current
		// text goes along under the extra key "ketword" as spelled.
		searchEdit.setFocusable(false);
		searchEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, POISearchActivity.class);
				i.putExtra("ketword", searchEdit.getText().toString());//启动autocomplete  时显示已经输入的内容
				
				startActivityForResult(i, AUTOCOMPLETE_REQUEST_CODE);				
			}
		});
		
		searchDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing goes through the bus so that onClearAutoCompleteEvent and any other
				// subscribers handle it.
				eventBus.post(new ClearAutoCompleteEvent(false));
			}
		});
	}
	
	private void initData() {
		overlayItems = new ArrayList<OverlayItemData>();
	}
	
	public void jumpToHotelListFragment() {
		
		// onDisplayHotelListMapEvent reads this session flag to decide whether to show the refresh
		// toast.
		app.session.put("display_hotel_list_fragment", true);
		
		(getActivity().findViewById(R.id.list_fragment)).setVisibility(View.VISIBLE);
		(getActivity().findViewById(R.id.map_fragment)).setVisibility(View.GONE);
		
		// A new RotationHelper is made on every switch back to the list.
		rotateHelper = new RotationHelper(this, 3);
		rotateHelper.applyLastRotation(root, 90, 0);
		
	}
	
	/**
	 * Returns null for a null marker, an empty list, or when no item has the marker's exact
	 * position.
	 */
	private OverlayItemData findOverlayItemData(Marker marker) {
		if (marker == null)
			return null;
		
		if (!Lists.isBlank(overlayItems)) {
			for (OverlayItemData item : overlayItems) {
				if(marker.getPosition().equals(item.latlng))
					return item;
			}
		}
		
		return null;
	}
	
	/**
	 * Linear search of hotelList.result by Id; returns null when result is null or no id matches.
	 * hotelList must already be loaded by onDisplayHotelListMapEvent.
	 */
	private HotelsResponse.Hotel getHotel(String hotelId){
		
		//从app数据提取，可是这样耦合就变得很高
		if(hotelList.result != null) {
			for(HotelsResponse.Hotel hotel : hotelList.result) {
				if(hotel.Id.equals(hotelId))
					return hotel;
			}
		}

		return null;
	}
	
	private void renderInfoWindow(Marker marker, View view) {
		
		TextView titleUi = ((TextView) view.findViewById(R.id.hotel_name_and_price));
		titleUi.setText(marker.getTitle());
		
		TextView snippetUi = ((TextView) view.findViewById(R.id.desc));
		snippetUi.setText(marker.getSnippet());
		
		ImageView mapBtn = ((ImageView) view.findViewById(R.id.mapBtn));
		
		
		// The place marker is given only a title, so its snippet and map button are hidden.
		if(marker.equals(placeMarker)) {
			snippetUi.setVisibility(View.GONE);
			mapBtn.setVisibility(View.GONE);
		}else {
			snippetUi.setVisibility(View.VISIBLE);
			mapBtn.setVisibility(View.VISIBLE);			
		}
		
	}
	
	/**
	 * Overload for a backend refresh: it rebuilds overlayItems and markers but does not move the
	 * camera. Coordinates go through Double.parseDouble, so non-numeric text throws
	 * NumberFormatException.
	 */
	public void showHotels(List<HotelsResponse.Hotel> result) {
		
		overlayItems = new ArrayList<OverlayItemData>();
		for(HotelsResponse.Hotel item : result) {
			
			OverlayItemData oi = new OverlayItemData();
			oi.cityId = ((HotelListActivity)mContext).selectCityId;
			oi.hotelId = item.Id;
			oi.hotelName = item.Name;
			// Example: a MemberPrice of "199" becomes "￥199".
			oi.price = "￥" + getPrice(item);
			oi.rackPrice = item.RackPrice;
			// 品牌属性
			oi.brand = item.Brand;
			// Only "0" marks a hotel as full; any other value keeps the OverlayItemData default.
			if("0".equals(item.IsFullRoom))
				oi.hasRoom = false;
			
			oi.latlng = new LatLng(Double.parseDouble(item.HotelLatitude), Double.parseDouble(item.HotelLongitude));
			
			overlayItems.add(oi);
			
			// Example: a selected title "Hotel A ￥199" matches a rebuilt hotel with the same name
			// and price, whose info window then reopens; if the price changed, the marker is drawn
			// closed.
			if(selectMarker != null && (oi.hotelName + " "+ oi.price).equals(selectMarker.getTitle())) {
				drawMarkerWithInfoWindow(oi);
			}else
				drawMarker(oi);
		}
	}
	
	
	/**
	 * Overload for a new search; the camera moves only when showDialogFlag is set, and then to
	 * zoom 14, which overrides the zoom-15 move callers make just before.
	 */
	public void showHotels(List<HotelsResponse.Hotel> result, boolean showDialogFlag, LatLng center) {
		
		overlayItems = new ArrayList<OverlayItemData>();
		for(HotelsResponse.Hotel item : result) {
			
			OverlayItemData oi = new OverlayItemData();
			oi.cityId = ((HotelListActivity)mContext).selectCityId;
			oi.hotelId = item.Id;
			oi.hotelName = item.Name;
			oi.price = "￥" + getPrice(item);
			oi.rackPrice = item.RackPrice;
			// 品牌属性
			oi.brand = item.Brand;			
			if("0".equals(item.IsFullRoom))
				oi.hasRoom = false;
			
			oi.latlng = new LatLng(Double.parseDouble(item.HotelLatitude), Double.parseDouble(item.HotelLongitude));
			
			overlayItems.add(oi);
			
			drawMarker(oi);
		}
		
		if(center == null)
			center = new LatLng(Double.parseDouble(selCityItem.LATITUDE), Double.parseDouble(selCityItem.LONGITUDE));
		
		if(showDialogFlag)
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 14f));
	}
	
	private void drawMarker(OverlayItemData item){
		
		MarkerOptions mOptions = new MarkerOptions();
		
		mOptions.position(item.latlng);
		// This "name price" title is the string showHotels matches against selectMarker, so both
		// must keep the same format.
		mOptions.title(item.hotelName + " " + item.price).
				snippet(getSnippet(item));
		// The icon is a bitmap of the brand badge view from getView.
		mOptions.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(item))));
		mOptions.perspective(true).draggable(true);

		markerList.add(aMap.addMarker(mOptions));
	}
	
	private void drawMarkerWithInfoWindow(OverlayItemData item){
		
		
		MarkerOptions mOptions = new MarkerOptions();
		
		mOptions.position(item.latlng);
		mOptions.title(item.hotelName + " " + item.price).
				snippet(getSnippet(item));
		mOptions.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView(item))));
		mOptions.perspective(true).draggable(true);

		Marker marker = aMap.addMarker(mOptions);
		marker.showInfoWindow();
		
		markerList.add(marker);
	}
	
	/**
	 * Measures from the cached location in the session; a missing location or exactly (0,0) gives
	 * "距离未知". Examples: 850 m gives "距我850 m", 12345 m gives 12.345 km and "距我12.3 km", 150000 m
	 * gives "距我150 km". The rack price "  门市价：<rackPrice>/晚" is always appended.
	 */
	private String getSnippet(OverlayItemData item) {
		StringBuilder sb = new StringBuilder();
		mLocation = (BDLocation)app.session.get("gps_cur_location");
		
		if(mLocation == null || (mLocation.getLatitude() == 0 && mLocation.getLongitude() == 0)) {
			sb.append("距离未知");
		}else {
			float[] results = new float[1];
			Location.distanceBetween(item.latlng.latitude, item.latlng.longitude, mLocation.getLatitude(), 
					mLocation.getLongitude(), results);
			
			if(results[0] >= 1000) {
				float kmDistance = results[0]/1000;
				if(kmDistance < 100)
					sb.append("距我" + String.format("%.1f km", kmDistance));
				else
					sb.append("距我" + String.format("%.0f km", kmDistance));
			}else
				sb.append("距我" + String.format("%.0f m", results[0]));
		}
		
		sb.append("  " + "门市价：" + item.rackPrice + "/晚");
		
		return sb.toString();
	}
	
	/**
	 * Measures with UNSPECIFIED specs so the view takes its natural size, lays it out at (0,0),
	 * and returns the view's own drawing cache bitmap.
	 */
	public static Bitmap getViewBitmap(View view) {
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));  
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));    
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());    
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}
	
	private View getView(OverlayItemData item) {
		View view = mContext.getLayoutInflater().inflate(
				R.layout.brand_list_poi_item, null);
		// The inflated layout's root must be a TextView, or this cast throws ClassCastException.
		TextView tv = (TextView) view;
		int id = 0;
		// The brand picks the badge background; a full hotel gets fullroom_poi_icon whatever its
		// brand.
		switch (item.brand) {
		case Constant.HotelBrandBaiYuLan:
			if (item.hasRoom)
				id = R.drawable.baiyulan_poi_icon;
			else
				id = R.drawable.fullroom_poi_icon;
			break;
		case Constant.HotelBrandBaiShi://百时快捷
			if (item.hasRoom)
				id = R.drawable.baishikuaijie_poi_icon;
			else
				id = R.drawable.fullroom_poi_icon;
			break;
		case Constant.HotelBrandJinGuang:
			if (item.hasRoom)
				id = R.drawable.jinguang_poi_icon;
			else
				id = R.drawable.fullroom_poi_icon;
			break;
		case Constant.HotelBrandBrareNia://锦江
			if (item.hasRoom)
				id = R.drawable.jinjiangjiudian_poi_icon;
			else
				id = R.drawable.fullroom_poi_icon;
			break;
		case Constant.HotelBrandShiShangLv:
			if (item.hasRoom)
				id = R.drawable.shishanglv_poi_icon;
			else
				id = R.drawable.fullroom_poi_icon;
			break;
		case Constant.HotelBrandDuCheng://都城
			if (item.hasRoom)
				id = R.drawable.ducheng_poi_icon;
			else
				id = R.drawable.fullroom_poi_icon;
			break;
		default://其他
			if (item.hasRoom)
				id = R.drawable.poi_icon;
			else
				id = R.drawable.fullroom_poi_icon;
			break;
		}

		// A full hotel shows "满房" in place of its price.
		String text = "";
		if (!item.hasRoom)
			text = "满房";
		else
			text = item.price;

		tv.setText(text);
		tv.setBackgroundResource(id);
		return view;
	}
	
	private String getPrice(HotelsResponse.Hotel hotel) {
		// Logged-in users who are not web members see MemberPrice; everyone else sees WebPrice.
		return User.currentUser().isLoggedIn() && !User.currentUser().isWebMember() ? hotel.MemberPrice : hotel.WebPrice;
	}
	
	protected void showTopToast(int strId) {
		Toast msg = Toast.makeText(mContext, getString(strId), Toast.LENGTH_LONG);
		// Keeps the default offsets and shifts the toast down by 15 density-scaled pixels from the
		// top.
		msg.setGravity(Gravity.TOP, msg.getXOffset(), msg.getYOffset()
				+ (int) (15 * Constant.density));
		msg.show();
	}
	
	//激活定位
	public void enableMyLocation(){
		// closeMyLocation nulls the manager, so a new proxy is obtained here after each stop.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
		}
		
		// Uses the "lbs" provider with at least 300000 ms (five minutes) and 10 metres between
		// updates, reported to onLocationChanged(AMapLocation).
		mAMapLocationManager.requestLocationUpdates("lbs", 300000L, 10, this);
	}

	/**
	 * These platform Location callbacks are required by the listener type and are left empty; only
	 * the AMapLocation callback acts.
	 */
	@Override
	public void onLocationChanged(Location location) {}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	public void closeMyLocation() {
		if (mAMapLocationManager != null) {  
			  
            // Updates are removed before the proxy is destroyed (the SDK method is spelled
            // destory); the field is nulled whether or not a manager existed.
            mAMapLocationManager.removeUpdates(this);  
            mAMapLocationManager.destory();
        }  
        mAMapLocationManager = null; 
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Each fix replaces the previous my-location marker, then the camera animates to zoom 15
		// and then to LOCATIONED_ZOOM_LEVEL.
		if (aLocation != null) {
			
			if(myLocationMarker != null) {
				myLocationMarker.destroy();
				myLocationMarker = null;
			}
			
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()), 15f));
			myLocationMarker = aMap.addMarker(new MarkerOptions().
					position(new LatLng(aLocation.getLatitude(), aLocation.getLongitude())).
					icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location)));
			
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocationMarker.getPosition(), LOCATIONED_ZOOM_LEVEL));
		}
		
	}
	
	@Subscribe
	public void onSearchLayoutEvent(SearchLayoutEvent event) {
		if(event == null)
			return;
		
		// true hides the cover and unlocks map gestures; false shows the semi-transparent cover
		// and locks them while searching.
		if(event.flag){
			coverLayout.setVisibility(View.GONE);
			aMap.getUiSettings().setAllGesturesEnabled(true);
		}else{
			coverLayout.setVisibility(View.VISIBLE);
			aMap.getUiSettings().setAllGesturesEnabled(false);
		}
		
	}
	
	@Subscribe
	public void onDisplayHotelListMapEvent(DisplayHotelListMapEvent event) {
		
		// The refresh toast shows only when the list-display flag exists and is false, the refresh
		// is not a backend one, and app.fragmentList has exactly one entry.
		if(app.session.get("display_hotel_list_fragment") != null) {
			if(!(Boolean) app.session.get("display_hotel_list_fragment")) {
				if(!event.isBackendRefresh) {
					if(app.fragmentList.size() == 1) {
						showTopToast(R.string.press_refresh_the_map);
					}
				}
			}
		}
		
		hotelList = (HotelsResponse) app.session.get("hotel_list");
		
		markerList.clear();
		// Removes every marker, including the location and place markers; the old Marker objects
		// are read below only for their positions and titles.
		aMap.clear();
		
		
		// A backend refresh keeps the user's context: the location and place markers are re-added
		// at their old positions, and the previous selection is restored by showHotels(List).
		if(event.isBackendRefresh) {
			if(myLocationMarker != null) {
				myLocationMarker = aMap.addMarker(new MarkerOptions().
						position(myLocationMarker.getPosition()).
						icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location)));
			}
			
			if(placeMarker != null) {
				placeMarker = aMap.addMarker(new MarkerOptions().
						position(placeMarker.getPosition()).
						title(placeMarker.getTitle()).
						icon(BitmapDescriptorFactory.fromResource(R.drawable.location_android)));
				
				placeMarker.showInfoWindow();
			}
			
			showHotels(hotelList.result);
		}else {
			
			// A new search drops the location and place markers.
			myLocationMarker = null;
			placeMarker = null;
			
			if(event.latlng != null) {
				// The place marker is drawn only when a name is present; a space is appended to
				// its title.
				if(!StringUtils.isBlank(event.placeName)) {
					placeMarker = aMap.addMarker(new MarkerOptions().
							position(event.latlng).
							title(event.placeName + " ").
							icon(BitmapDescriptorFactory.fromResource(R.drawable.location_android)));
					
					placeMarker.showInfoWindow();
				}
				
				// Zoom 15 is applied first; showHotels may move to 14 afterwards if showDialogFlag
				// is set.
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(event.latlng, 15f));
				showHotels(hotelList.result,  event.showDialogFlag, event.latlng);
			}else {
				// Without coordinates, the map centres on the city selected in the host activity.
				selCityItem = AppUtil.getCityItem(((HotelListActivity)mContext).selectCityId);
				LatLng latlng = new LatLng(Double.parseDouble(selCityItem.LATITUDE), Double.parseDouble(selCityItem.LONGITUDE));
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15f));
				showHotels(hotelList.result, event.showDialogFlag, latlng);
			}
			
			
		}
	}
	
	@Subscribe
	public void onAutoCompleteEvent(AutoCompleteEvent event){
		
		// Trace: a POI of TypeCode 0, 1 or 2 from onActivityResult arrives with isFromHotelList
		// false and triggers a SearchHotelEvent by place code here; other types arrive true and
		// only update the search box.
		if(!event.isFromHotelList()){
			if(event.getLatlng() != null) {
				SearchHotelEvent searchHotelEvent = new SearchHotelEvent.EventBuilder().latlng(event.getLatlng()).placeName(event.getPlaceName()).build();
				eventBus.post(searchHotelEvent);
			}else{
				SearchHotelEvent searchHotelEvent = new SearchHotelEvent.EventBuilder().placeCode(event.getPlaceCode()).placeName(event.getPlaceName()).build();
				
				if(event.isNeedToPassKeyWord()) {
					searchHotelEvent.setNeedToPassKeyWord(true);
				}
				
				eventBus.post(searchHotelEvent);
			}
		}
		
		// The search box always takes the place name; the delete button is shown only for a
		// non-empty name and is not hidden here otherwise.
		searchEdit.setText(event.getPlaceName());
		
		if(!TextUtils.isEmpty(event.getPlaceName()))
			searchDelete.setVisibility(View.VISIBLE);
	}
	
	@Subscribe
	public void onSetAutoCompleteSearchEditEvent(SetAutoCompleteSearchEditEvent event) {
		// Empty names are ignored, so the box keeps its text.
		if(!TextUtils.isEmpty(event.placeName)) {
			searchEdit.setText(event.placeName);
			searchDelete.setVisibility(View.VISIBLE);
		}
	}
	
	@Subscribe
	public void onClearAutoCompleteEvent(ClearAutoCompleteEvent event){
		
		searchEdit.setText("");
		searchDelete.setVisibility(View.GONE);
		
		// The box is always cleared, but the search reruns only when a refresh is asked for and
		// the event is not from the hotel list.
		if(event.isNeedRefresh && !event.isFromHotelList) {
			// These fields belong to the shared HotelListPost singleton, so clearing them also
			// affects every other user of it.
			hotelListPost.district = null;
			hotelListPost.keyWord = null;
			hotelListPost.radius = null;
			
			mLocation = (BDLocation)app.session.get("gps_cur_location");
			
			if(mLocation != null) {
				hotelListPost.clientLatitude = mLocation.getLatitude();
				hotelListPost.clientLongitude = mLocation.getLongitude();
			}
			
			// An empty event asks for a search using the reset parameters just stored.
			SearchHotelEvent searchHotelEvent = new SearchHotelEvent.EventBuilder().build();
			eventBus.post(searchHotelEvent);
		}
		
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// A null Intent (for example, a cancelled search) is ignored.
		if(data == null)
			return;
		
		switch(requestCode){
		case AUTOCOMPLETE_REQUEST_CODE:
			if(resultCode == Activity.RESULT_OK) {
				CityPOI.POI poi = (CityPOI.POI) data.getSerializableExtra("POI");
				boolean needToPassKeyWord = data.getBooleanExtra("need_to_pass_keyword", false);
				
				if (poi != null) {
					// The session "refresh_status" flag is set false before any event is posted.
					app.session.put("refresh_status", false);
					// Types 0 to 2 are searched by place code; all others by coordinates, or by
					// name alone.
					if(poi.TypeCode == 0
							|| poi.TypeCode == 1
							|| poi.TypeCode == 2
							) {
						AutoCompleteEvent event = new AutoCompleteEvent.EventBuilder().placeCode(poi.PlaceCode).placeName(poi.PlaceName).isFromHotelList(false).build();
						eventBus.post(event);

					}else {
						AutoCompleteEvent event;

						if (!StringUtils.isBlank(poi.Lat)
								&& !StringUtils.isBlank(poi.Lng)) {

							// Unparsable Lat/Lng text falls back to a name-only event instead of
							// failing.
							try {
								LatLng latlng = new LatLng(Double.parseDouble(poi.Lat),
										Double.parseDouble(poi.Lng));

								event = new AutoCompleteEvent.EventBuilder().latlng(latlng).placeName(
										poi.PlaceName).isFromHotelList(true).build();
							} catch (NumberFormatException e) {
								event = new AutoCompleteEvent.EventBuilder().placeName(
										poi.PlaceName).isFromHotelList(true).build();
							}

						} else {
							
							event = new AutoCompleteEvent.EventBuilder().placeName(
									poi.PlaceName).isFromHotelList(true).build();
						}
						
						// TypeCode -1 always passes the keyword; other types do only when the
						// activity returned need_to_pass_keyword as true.
						if(poi.TypeCode == -1) {
							event.setNeedToPassKeyWord(true);
						} else if (needToPassKeyWord) {
							event.setNeedToPassKeyWord(true);
						}
						
						eventBus.post(event);
					}
				}
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Stops location updates so the listener is not kept after the fragment is destroyed.
		closeMyLocation();
	}


	
	/**
	 * Set in the no-coordinates branch of onDisplayHotelListMapEvent and read by the showHotels
	 * fallback.
	 */
	private CityListRS.CityItem selCityItem;
	//数据列表
	private HotelsResponse hotelList;
	//悬浮窗view
	private View mWindow ;
	//地图UI设置类  
	private UiSettings mUiSettings ;
	//数据列表
	private ArrayList<OverlayItemData> overlayItems;
	//Post参数
	private HotelListPost hotelListPost = HotelListPost.getInstance();
	//是否定位中
	private boolean locationFlag = false;
	
	/**
	 * Injected with the other views before initViews sets its alpha.
	 */
	@InjectView(id = R.id.coverLayout)
	private LinearLayout coverLayout;
}
