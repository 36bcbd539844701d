/*
 * Helpers that link location data to the app's city list and request parameters. A coordinate pair
 * can be turned into a city name over the Baidu geocoding service. That name can be mapped to a
 * CITY_ID, and the id mapped back to a full city entry. Both lookups read the list stored in the
 * application session under "city_list", so they return null until something has stored it there.
 */
package com.garmevex.jjzx.util;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import cn.salesuite.saf.http.rest.RestClient;
import cn.salesuite.saf.http.rest.UrlBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmevex.jjzx.app.JJZXApp;
import com.garmevex.jjzx.domain.CityListRS;

import java.util.List;

public class AppUtil {

	private static String TAG = AppUtil.class.getSimpleName();

	/**
	 * 通过网络获取到当前位置的城市信息
	 * 
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static String getLocalCityFromBaidu(String latitude, String longitude) {

		// The coordinates are pasted in exactly as given, latitude first, so callers must pass
		// them already formatted as decimal strings.
		String url = "http://api.map.baidu.com/geocoder/v2/?location=" + latitude
				+ "," + longitude
				+ "&output=json&ak=YOUR_BAIDU_AK";
		Log.i(TAG, "url=" + url);
		String cityName = "";
		// Any failure is caught below and the method falls back to the empty string set above.
		// This includes a network error or a reply whose JSON lacks the result or addressComponent
		// objects, which makes the chained lookups fail.
		try {
			RestClient client = RestClient.get(url);
			String body = client.body();
			if (!TextUtils.isEmpty(body)) {
				JSONObject reader = JSON.parseObject(body);
				JSONObject lc = reader.getJSONObject("result")
						.getJSONObject("addressComponent");
				cityName = lc.getString("city");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Empty when the request or parsing failed; it can be null if the reply has no city field.
		return cityName;
	}

	/**
	 * 获取两个坐标之间的直线距离
	 * 
	 * @param startLatitude
	 *            开始点纬度
	 * @param startLongitude
	 *            开始点经度
	 * @param endLatitude
	 *            结束点纬度
	 * @param endLongitude
	 *            结束点经度
	 * @return
	 */
	public static float distanceBetween(double startLatitude,
			double startLongitude, double endLatitude, double endLongitude) {
		// Location.distanceBetween writes into the array, with the distance in metres in element
		// 0; bearings would go into further slots, so one slot is enough here.
		float[] results = new float[1];
		Location.distanceBetween(startLatitude, startLongitude, endLatitude,
				endLongitude, results);
		return results[0];
	}

	/**
	 * 获取渠道URLBuilder
	 * 
	 * @param urlBuilder
	 * @return
	 */
	public static UrlBuilder getUrlBuilder(UrlBuilder urlBuilder) {
		// Values come from the application singleton, so it must be set up before requests are
		// built. The same builder is changed in place and returned, so calls can be chained.
		JJZXApp app = JJZXApp.getInstance();
		urlBuilder.parameter("channel", app.channelId);
		urlBuilder.parameter("platForm", app.platform);
		urlBuilder.parameter("platFormVersion", app.platformVersion);
		return urlBuilder;
	}

	/**
	 * 获取渠道URLBuilder
	 * 
	 * @param urlBuilder
	 * @return
	 */
	public static UrlBuilder getUrlBuilder(UrlBuilder urlBuilder,
			String apiVersion) {
		JJZXApp app = JJZXApp.getInstance();
		urlBuilder.parameter("channel", app.channelId);
		urlBuilder.parameter("platForm", app.platform);
		urlBuilder.parameter("platFormVersion", app.platformVersion);
		// Identical to the overload above plus the apiVersion parameter.
		urlBuilder.parameter("apiVersion", apiVersion);
		return urlBuilder;
	}

	/**
	 * 获取城市的CITY_ID
	 * 
	 * @param cityName
	 * @return
	 */
	public static String getCityId(String cityName) {
		JJZXApp app = JJZXApp.getInstance();
		String cityId = null;
		// Session values are untyped, hence the unchecked cast; anything other than a list of
		// CityItem under this key would fail at the loop.
		@SuppressWarnings("unchecked")
		List<CityListRS.CityItem> cityList = (List<CityListRS.CityItem>) app.session
				.get("city_list");
		if (cityList != null) {
			for (CityListRS.CityItem cityItem : cityList) {
				// Exact, case-sensitive match on each entry's CITY_NAME, which must not be null.
				// The first match wins, so with duplicate names the earlier entry's id is
				// returned.
				if (cityItem.CITY_NAME.equals(cityName)) {
					cityId = cityItem.CITY_ID;
					break;
				}
			}
		}
		// null when the list is missing or no name matches.
		return cityId;
	}

	/**
	 * 根据CITY_ID获取城市信息
	 * 
	 * @param cityId
	 * @return
	 */
	public static CityListRS.CityItem getCityItem(String cityId) {
		JJZXApp app = JJZXApp.getInstance();
		CityListRS.CityItem city = null;
		@SuppressWarnings("unchecked")
		List<CityListRS.CityItem> cityList = (List<CityListRS.CityItem>) app.session
				.get("city_list");
		if (cityList != null) {
			for (CityListRS.CityItem item : cityList) {
				// Same first-match linear search as getCityId, but keyed on CITY_ID; the result is
				// null when nothing matches.
				if (item.CITY_ID.equals(cityId)) {
					city = item;
					break;
				}
			}
		}
		return city;
	}

}
