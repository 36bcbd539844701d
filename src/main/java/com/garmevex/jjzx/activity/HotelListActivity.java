/*
 * Hosts the hotel search screen. On creation it fills the fragment_layout container with a
 * HotelMainFragment built from the launch extras. On back it either asks, through the event bus,
 * for an open hotel-detail fragment to be removed, or closes the activity.
 */
package com.garmevex.jjzx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.salesuite.saf.inject.annotation.InjectExtra;

import com.garmevex.jjzx.app.BaseFragmentActivity;
import com.garmevex.jjzx.domain.CityListRS;
import com.garmevex.jjzx.domain.CityPOI;
import com.garmevex.jjzx.domain.event.RemoveHotelDetailFragmentEvent;
import com.garmevex.jjzx.fragment.HotelMainFragment;
import com.garmevex.jjzx.menu.MenuManager;

public class HotelListActivity extends BaseFragmentActivity {
	/**
	 * Intent extra keys: callers put values under these names, and the InjectExtra fields below
	 * receive them.
	 */
	public static final String POI = "poi";
	public static final String IS_NEARBY = "isNearBy";
	public static final String SEL_CITY_ITEM = "selCityItem";
	public static final String NEED_TO_PASS_KEYWORD = "needToPassKeyWord";
	
	@InjectExtra(key = POI)
	CityPOI.POI poi;

	@InjectExtra(key = IS_NEARBY)
	boolean isNearBy;
	
	@InjectExtra(key = SEL_CITY_ITEM)
	CityListRS.CityItem selCityItem;
	
	@InjectExtra(key = NEED_TO_PASS_KEYWORD)
	boolean needToPassKeyWord;
	
	public String selectCityId;
	public String selectCityName;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_list);
		// With no selected city only the nearby flag reaches the fragment, so poi and
		// needToPassKeyWord are ignored when no city item was sent; with a city item all four
		// values are passed.
		if (selCityItem == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_layout,
							HotelMainFragment.newInstance(isNearBy)).commit();
		} else {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(
							R.id.fragment_layout,
							HotelMainFragment.newInstance(isNearBy, selCityItem,
									poi, needToPassKeyWord)).commit();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the detail view, found by using the HOTEL_DETAIL menu title as the
		// fragment tag; when no such fragment is present, back finishes the activity.
		if(isFragmentExist(MenuManager.MenuType.HOTEL_DETAIL)) {
			eventBus.post(new RemoveHotelDetailFragmentEvent());
		}else {
			finish();
		}
	}
	
	private boolean isFragmentExist(MenuManager.MenuType type) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(type.getTitle());
		return fragment != null;
	}
}
