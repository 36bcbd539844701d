/*
 * Turns a city-list response, parsed with org.json instead of fastjson, into one sorted list of
 * City objects. getModelList checks stat and stores versionDate in the "cityVersion" preferences.
 * It collects the cities under the key matched by the escaped literal into hotCities and those
 * under every other key into cities. It then appends cities to hotCities and sorts the result by
 * header. getCommonValue reads the field key that the loop sets just before each call, so it only
 * works when called from inside that loop.
 */
package com.selvavik.hotel.protocol.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selvavik.hotel.model.City;
import com.selvavik.hotel.view.InnmallApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityPaser  {
    /**
     * Current group key; every City built by getCommonValue copies it into header.
     */
    private String key;
    private List<City> hotCities;
    private List<City> cities;

    public   List<City> getModelList(JSONObject jsonObj) throws Exception,CityUpdateException {
        SharedPreferences sp= InnmallApp.getInstance().getSharedPreferences("cityVersion",Context.MODE_PRIVATE);
        // A stat of 2 aborts with CityUpdateException carrying msg, before any result data is
        // read.
        int stat=jsonObj.getInt("stat");
            if (stat==2) {
                throw new CityUpdateException (jsonObj.getString("msg"));
                    }
        JSONObject resultJson = CityJsonPaserUtils.getJsonObj(jsonObj, "result");
        if(resultJson != null){
            Iterator<?> keys = resultJson.keys();
            hotCities = new ArrayList<City>();
            cities = new ArrayList<City>();
            while (keys.hasNext()) {
                 key = keys.next().toString();
                try {
                    if("versionDate".equals(key)){
                        // The version string and the current time are written in two separate
                        // commits; versionDate must hold a string, or the cast throws and the
                        // catch below runs.
                        sp.edit().putString("cityVersion", (String) resultJson.get(key)).commit();
                        sp.edit().putLong("upDateTime",System.currentTimeMillis()).commit();// 系统城市本地数据更新时间
                        continue;
                    }
                    if(TextUtils.equals("\u70ed\u70b9\u57ce\u5e02", key)){
                        JSONArray hotCityArray = CityJsonPaserUtils.getJsonArray(resultJson, "\u70ed\u70b9\u57ce\u5e02");
                        for (int i = 0; i < hotCityArray.length(); i++) {
                            JSONObject hotCityObj = hotCityArray.getJSONObject(i);
                            City hotCity = getCommonValue(hotCityObj);
                            hotCities.add(hotCity);
                        }
                        continue;
                    }
                    // Every remaining key is treated as a group header whose value is an array of
                    // city objects.
                    JSONArray  CityArray = CityJsonPaserUtils.getJsonArray(resultJson, key);
                    for (int i = 0; i < CityArray.length(); i++) {
                        JSONObject CityObj = CityArray.getJSONObject(i);
                        City hotCity = getCommonValue(CityObj);
                        cities.add(hotCity);
                    }
                } catch( Exception e){
                    // A failure in one group drops the stored version and moves on to the next
                    // key; cities already added from that group stay in the list.
                    sp.edit().remove("cityVersion").commit();// 版本更新记录
                }
            }
            if(hotCities!=null){
                // Hot cities come first before sorting, and Collections.sort is stable, so within
                // one header they keep their original order ahead of the others.
                hotCities.addAll(cities);
            }
        }
        Collections.sort(hotCities, new SortCityByHeader());
        return hotCities==null?cities:hotCities;
    }

    private City getCommonValue(JSONObject obj) throws JSONException{
        String cityName = obj.getString("cityName");
        // cityNamePY holds the full and short pinyin joined by an underscore; for example,
        // "shanghai_sh" gives pinyin "shanghai" and PY_Sample "sh". A value without "_" throws
        // ArrayIndexOutOfBoundsException.
        String[] PYArray = obj.getString("cityNamePY").split("_");
        String PY_Full=PYArray[0];//全拼
        String PY_Sample= PYArray[1];//简拼
        int isProvCapital=obj.getInt("isProvCapital");
        // local is "latitude,longitude"; for example, "31.2,121.4" gives latitude "31.2" and
        // longitude "121.4", both kept as strings.
        String[] location = obj.getString("local").split(",");
        String  latitude=location[0];// 纬度
        String   longitude=location[1];// 经度
        City city = new City();
        city.header =key;
        city.cityName = cityName;
        city.pinyin =PY_Full;
        city.PY_Sample =PY_Sample;
        city.latitude =latitude;
        city.longitude =longitude;
        city.isProvCapital=isProvCapital;
        return city;

    }

    public class SortCityByHeader implements Comparator<City> {

        @Override
        public int compare(City lhs, City rhs) {
            // Plain String.compareTo, so headers sort by UTF-16 code unit, not by locale rules.
            return lhs.header.compareTo(rhs.header);
        }

    }

    public class CityUpdateException extends  RuntimeException {

        public CityUpdateException (String detailMessage) {
			super(detailMessage);
		}
    }

}
