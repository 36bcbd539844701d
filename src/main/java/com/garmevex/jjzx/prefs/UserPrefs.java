package com.garmevex.jjzx.prefs;

import android.content.Context;

import cn.salesuite.saf.prefs.BasePrefs;

/**
 * The key names are public, so other code can address the same entries.
 */
public class UserPrefs extends BasePrefs {
	private static final String PREFS_NAME = "UserPrefs";

	public static final String LAST_CITY_ID = "last_city_id";

	public static final String LAST_CITY_NAME = "last_city_name";

	public static final String CHECK_IN_DATE = "check_in_date";

	public static final String CHECK_OUT_DATE = "check_out_date";
	
	public static final String MOBILE = "mobile";
	
	public static final String REFRESH_HOTEL_LIST_TIME = "refresh_hotel_list_time";
	
	public static final String REFRESH_ORDER_LIST_TIME = "refresh_order_list_time";
	
	public static final String REFRESH_COUPON_LIST_TIME = "refresh_coupon_list_time";

	private UserPrefs(Context ctx) {
		super(ctx, PREFS_NAME);
	}

	/**
	 * Every get returns a new wrapper over the same "UserPrefs" store.
	 */
	public static UserPrefs get(Context ctx) {
		return new UserPrefs(ctx);
	}

	/**
	 * All getters here return null when the key was never set.
	 */
	public String getLastCityId() {
		return getString(LAST_CITY_ID, null);
	}

	public void setLastCityId(String v) {
		putString(LAST_CITY_ID, v);
	}

	public String getLastCityName() {
		return getString(LAST_CITY_NAME, null);
	}

	public void setLastCityName(String v) {
		putString(LAST_CITY_NAME, v);
	}

	public String getCheckInDate() {
		return getString(CHECK_IN_DATE, null);
	}

	public void setCheckInDate(String v) {
		putString(CHECK_IN_DATE, v);
	}

	public String getCheckOutDate() {
		return getString(CHECK_OUT_DATE, null);
	}

	public void setCheckOutDate(String v) {
		putString(CHECK_OUT_DATE, v);
	}
	
	/**
	 * Refresh times are stored as plain strings. Their format is whatever callers pass in.
	 */
	public String getFreshHotelListTime(){
		return getString(REFRESH_HOTEL_LIST_TIME,null);
	}
	
	public void setFreshHotelListTime(String v){
		putString(REFRESH_HOTEL_LIST_TIME,v);
	}
	
	public String getFreshOrderListTime(){
		return getString(REFRESH_ORDER_LIST_TIME,null);
	}
	
	public void setFreshOrderListTime(String v){
		putString(REFRESH_ORDER_LIST_TIME,v);
	}
	
	public String getFreshCouponListTime(){
		return getString(REFRESH_COUPON_LIST_TIME,null);
	}
	
	public void setFreshCouponListTime(String v){
		putString(REFRESH_COUPON_LIST_TIME,v);
	}
	
	public String getMobile(){
		return getString(MOBILE,null);
	}
	
	public void setMobile(String v){
		putString(MOBILE,v);
	}
	
	/**
	 * save runs after clear. This affects every key stored under UserPrefs, including the mobile
	 * number, last city and refresh times.
	 */
	public void removeAll(){
		clear();
		save();
	}

}
