/*
 * Static helpers for the location package. They cover validity tests, distances in metres, and
 * copying between AMapLocation and InnLocation. They also provide a reverse-geocoding request that
 * builds an InnLocation from coordinates, and city-name trimming. The proxy uses inValidLocation
 * to drive its polling, and poi2Address plus fitCityName to complete a fix.
 */
package com.selvavik.hotel.location;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.selvavik.hotel.http.Caller;
import com.selvavik.hotel.protocol.parser.AbstractJsonParser;

import java.net.URLEncoder;

public class LocationUtils {

	public static final int BAIDU_LOC_TYPE = 1;
	public static final int GCJ_LOC_TYPE = 0;
	public static final String IS_BAIDU_LOC = "LocationUtils.IS_BAIDU_LOC";
	
	/**
	 * 判断是否一个无效位置
	 */
	public static final boolean inValidLocation(Location location) {
		// Any coordinate below 1 counts as invalid. Null, (0,0) and negative latitudes or
		// longitudes are all rejected; for example, latitude 0.5 is invalid.
		return location == null || location.getLatitude() < 1
				|| location.getLongitude() < 1;
	}
	
	public static final boolean inValidLocation(InnLocation location) {
		// Same rule for InnLocation; the proxy's polling loop and fallback depend on it.
		return location == null || location.getLatitude() < 1
				|| location.getLongitude() < 1;
	}
	
	
	public static Location fromGcjToBaidu(Location loc){
		return loc;
	}
	
	public static Location fromGpsToBaidu(Location loc){
		return loc;
	}
	
	public static Location fromBaiduToGcj(Location loc){
		// Returns a new copy with latitude and longitude each scaled by a fixed factor, leaving
		// the input untouched; null gives null. For example, latitude 30.0 becomes about
		// 30.006038.
		Location mLocation = null;
		if(loc != null){
			mLocation = new Location(loc);
			mLocation.setLatitude(loc.getLatitude()*1.0002012762190962);
			mLocation.setLongitude(loc.getLongitude()*1.0000568461567492);
		}
		return mLocation;
	}
	
	
	public static void setBaiduType(Location loc){
		if(loc != null){
			// setExtras replaces any existing extras with a bundle holding only this flag.
			Bundle bundle = new Bundle();
		    bundle.putBoolean(IS_BAIDU_LOC, true);
		    loc.setExtras(bundle);
		}
	}
	
	public static boolean isBaiduType(Location loc){
		// False for a null location, missing extras, or a missing flag.
		boolean res = false;
		if(loc != null){
			Bundle mBundle = loc.getExtras();
			if(mBundle != null) res = mBundle.getBoolean(IS_BAIDU_LOC,false);				
		}
		return res;
	}
	
	
	public static final float distanceBetween(Location a, Location b){
		if(a != null && b != null){
			return a.distanceTo(b);
		}
		// Returns 0 when either side is null, the same value as for two coincident points.
		return 0.0f;
	}
	
	public static final float distanceBetween(InnLocation a, InnLocation b){
		if(a != null && b != null){
		return distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
		}
		
		return 0.0f;
	}
	
	public static float distance(double lat1, double lnt1, double lat2, double lnt2){
		// Location.distanceBetween writes the distance in metres to index 0 and the initial
		// bearing to index 1; only the distance is returned.
		float[] res = new float[2];
		Location.distanceBetween(lat1, lnt1, lat2, lnt2, res);
		return res[0];
	}
	
	public static Location createLocation(double lat, double lnt){
		// Builds a Location with only its coordinates set, for use with the Location overloads
		// above.
		Location location = new Location("");
		location.setLatitude(lat);
		location.setLongitude(lnt);
		return location;
	}
	
	
	public static InnLocation poi2Address(double latitude, double longitude) throws Exception{
		// Sends one blocking GET to the reverse-geocoding service. Exceptions from the request or
		// from parsing propagate, and the proxy catches them. The result always carries the given
		// coordinates.
		StringBuilder sb = new StringBuilder();
		sb.append("http://apis.map.qq.com/ws/geocoder/v1/?");
		// The pair is sent as one encoded value; for example, 31.2 and 121.5 become 31.2%2C121.5.
		sb.append("location=").append(URLEncoder.encode(latitude + "," + longitude));
		sb.append("&key=").append(URLEncoder.encode("YOUR_QQ_MAP_KEY"));
		sb.append("&get_poi=0");
		
		String resStr = Caller.getInstance().get(sb.toString()).asString();
		
		InnLocation loc = new InnLocation();
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		
		// A null response or a missing "result" object leaves only the coordinates set.
		if(resStr != null){
			
			JSONObject resultJson = JSON.parseObject(resStr);
			resultJson = AbstractJsonParser.getjobjInJobj(resultJson, "result");
			if(resultJson != null){
			String address = AbstractJsonParser.getStrInJobj(resultJson, "address");
			loc.setAddress(address);
			
			// city
			JSONObject address_component = AbstractJsonParser.getjobjInJobj(resultJson, "address_component");
			if(address_component != null){
				String city = AbstractJsonParser.getStrInJobj(address_component, "city");
				
				// Trims a trailing 市 so the city matches the form the proxy stores.
				city = fitCityName(city);
				loc.setCity(city);
			}
			
			// short address
			JSONObject formatted_addresses = AbstractJsonParser.getjobjInJobj(resultJson, "formatted_addresses");
			if(formatted_addresses != null){
				String fa = AbstractJsonParser.getStrInJobj(formatted_addresses, "recommend");
				// Falls back to the full address when "recommend" is empty. If
				// "formatted_addresses" is absent, the short address stays unset.
				if(TextUtils.isEmpty(fa)){
					fa = loc.getAddress();
				}
				loc.setShortAddress(fa);
			}
			
			}
		}
		
		return loc;
		
	}
	
	
	public static InnLocation fromAMapToInnLoc(AMapLocation aMapLocation) throws Exception{
		InnLocation loc = null;
		// Null input gives null. The street becomes the short address.
		if(aMapLocation != null){
			loc = new InnLocation();
			loc.setLatitude(aMapLocation.getLatitude());
			loc.setLongitude(aMapLocation.getLongitude());
			loc.setAccuracy(aMapLocation.getAccuracy());
			loc.setAltitude(aMapLocation.getAltitude());
			loc.setCity(aMapLocation.getCity());
			loc.setAddress(aMapLocation.getAddress());
			loc.setShortAddress(aMapLocation.getStreet());
			loc.setTime(aMapLocation.getTime());
		}
		return loc;
	}
	
	
	public static AMapLocation fromInnLocToAMap(InnLocation innLoc, String provider) throws Exception{
		AMapLocation aMapLocation = null;
		// Address and short address are not copied back, so a round trip through both converters
		// loses them.
		if(innLoc != null){
			aMapLocation = new AMapLocation(provider);
			aMapLocation.setLatitude(innLoc.getLatitude());
			aMapLocation.setLongitude(innLoc.getLongitude());
			aMapLocation.setAccuracy(innLoc.getAccuracy());
			aMapLocation.setAltitude(innLoc.getAltitude());
			aMapLocation.setCity(innLoc.getCity());
			aMapLocation.setTime(innLoc.getTime());
		}
		return aMapLocation;
	}
	
	
	/**
	 * Removes one trailing 市 only. For example, "上海市" becomes "上海", a lone "市" becomes an empty
	 * string, and null or empty input is returned unchanged.
	 */
	public static String fitCityName(String city){
		// 去掉“市”
		if(!TextUtils.isEmpty(city) && 
				TextUtils.equals("市", city.substring(city.length()-1))){
			city = city.substring(0, city.length()-1);
		}
		
		return city;
	}
	
}
