package com.garmevex.jjzx.prefs;

import android.content.Context;

import cn.salesuite.saf.prefs.BasePrefs;

import com.garmevex.jjzx.config.Constant;
import com.garmevex.jjzx.domain.CheckVersionRS;
import com.garmevex.jjzx.domain.CityListRS;
import com.garmevex.jjzx.domain.CityPOI;

import java.util.ArrayList;
import java.util.List;

/**
 * Every get returns a new wrapper over the same "AppPrefs" store.
 */
public class AppPrefs extends BasePrefs {
	private static final String PREFS_NAME = "AppPrefs";

	private static final String CITY_POI = "city_poi";
	private static final String CITY_LIST = "city_list";
	private static final String HOT_CITY_LIST = "hot_city_list";
	private static final String CITY_PINGYIN_DATA = "city_pingyin_data";
	private static final String CHECK_VERSION = "check_version";
	private static final String CITY_SECTION = "city_section";

	private static final String LAST_VERSION = "last_version";

	private AppPrefs(Context ctx) {
		super(ctx, PREFS_NAME);
	}

	public static AppPrefs get(Context ctx) {
		return new AppPrefs(ctx);
	}

	public String getLastVersion() {
		// Null when no version has been stored.
		return getString(LAST_VERSION, null);
	}

	public void setLastVersion(String v) {
		putString(LAST_VERSION, v);
	}

	/**
	 * One CityPOI is kept for all cities. Each set overwrites it, while the timestamps below are
	 * kept per city.
	 */
	public CityPOI getCityPOI() {
		return (CityPOI) getObject(CITY_POI);
	}

	public void setCityPOI(CityPOI cityPOI) {
		putObject(CITY_POI, cityPOI);
	}

	/**
	 * The key is built from CITY_POI_TIMESTAMP_KEY with the city inserted, so each city has its
	 * own timestamp. Returns null when none is stored.
	 */
	public String getCityPOITimestamp(String city) {
		return getString(String.format(Constant.CITY_POI_TIMESTAMP_KEY, city),
				null);
	}

	public void setCityPOITimestamp(String city, String timestamp) {
		putString(String.format(Constant.CITY_POI_TIMESTAMP_KEY, city),
				timestamp);
	}
	
	
	/**
	 * Unchecked cast: the stored object must be the list written by setCityList.
	 */
	public List<CityListRS.CityItem> getCityList(){
		return (List<CityListRS.CityItem>) getObject(CITY_LIST);
	}
	
	public void setCityList(List<CityListRS.CityItem> cities){
		putObject(CITY_LIST, cities);
	}

	public List<CityListRS.CityItem> getHotList(){
		return (List<CityListRS.CityItem>) getObject(HOT_CITY_LIST);
	}
	
	public void setHotList(List<CityListRS.CityItem> hotcities){
		putObject(HOT_CITY_LIST, hotcities);
	}
	
		
	/**
	 * Unchecked cast: the stored object must be the array written by setCitySection.
	 */
	public String[] getCitySection() {
		return (String[]) getObject(CITY_SECTION);
	}
	
	public void setCitySection(String[] sections) {
		putObject(CITY_SECTION, sections);
	}
	
	public ArrayList<String> getCityPingyinData() {
		return (ArrayList<String>) getObject(CITY_PINGYIN_DATA);
	}
	
	
	public void setCityPingyinData(ArrayList<String> pingYinData) {
		putObject(CITY_PINGYIN_DATA, pingYinData);
	}
	
	
	public CheckVersionRS.CheckVersion getCheckVersion(){
		return (CheckVersionRS.CheckVersion) getObject(CHECK_VERSION);
	}
	
	public void setCheckVersion(CheckVersionRS.CheckVersion checkVersion) {
		putObject(CHECK_VERSION, checkVersion);
	}
}
