/*
 * Filters, sorts and measures hotel lists for the list and map screens. funnelHotels keeps a hotel
 * only if it passes every group of funnel selections in the map, and the list overload of
 * matchFunnel checks each group. For each of its four named orders, sort returns a reordered copy
 * with higher status first. caculateHotelDistance fills the distance field that the distance sort
 * reads, so it must run first. The map helpers cap markers at fifteen through getMapHotels, pick
 * hotels by radius around a location, and build LatLngBounds through the map Projection.
 */
package com.selvavik.hotel.utility;

import android.graphics.Point;
import android.text.TextUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.location.LocationUtils;
import com.selvavik.hotel.model.FunnelForm.FunnelItem;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.protocol.model.HotelDetailResult.RoomGroup;
import com.selvavik.hotel.view.InnmallApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class HotelUtil {
	public static final int MAP_MARKER_RADIO = 200;
	
	/**
	 * 列表筛选漏斗
	 * @param src
	 * @param hashMap
	 * @return
	 */
	public static ArrayList<Hotel> funnelHotels(ArrayList<Hotel> src, HashMap<Integer, ArrayList<FunnelItem>> hashMap) {
		// A null or empty source gives a new empty list rather than null, so callers can iterate
		// the result without a check.
		if (src == null || src.size() <= 0) {
			src = new ArrayList<Hotel>(0);
		} else {
			// With no selections the source list itself is returned, not a copy; otherwise a new
			// list holds the hotels that pass.
			if (hashMap != null && hashMap.size() > 0) {
				ArrayList<Hotel> dest = new ArrayList<Hotel>();
				for (Hotel hotel : src) {
					if (matchFunnel(hotel, hashMap)) {
						dest.add(hotel);
					}
				}
				src = dest;
			}
		}

		return src;
	}

	/**
	 * 匹配漏斗
	 * @param hotel
	 * @param hashMap
	 * @return
	 */
	private static boolean matchFunnel(Hotel hotel, HashMap<Integer, ArrayList<FunnelItem>> hashMap) {
		// Groups are combined with AND: the hotel fails as soon as one group rejects it, and a
		// null hotel or an empty map passes.
		if (hotel != null && hashMap != null && hashMap.size() > 0) {
			Collection<ArrayList<FunnelItem>> values = hashMap.values();

			for (ArrayList<FunnelItem> funnelArray : values) {
				if (!matchFunnel(hotel, funnelArray)) {
					return false;
				}
			}
		}
		return true;
	}

	
	/**
	 * Checks one group's items in order. Price and room items are must-pass filters, and an
	 * unknown type rejects the hotel. Crowd, brand and star items work as any-of: a hit returns
	 * true at once and skips any later items, and a miss fails only on the last item. For example,
	 * star keys [a, b] against pt "b": a misses but is not last, then b hits, so the hotel passes.
	 */
	private static boolean matchFunnel(Hotel hotel, ArrayList<FunnelItem> funnelArray) {
		if (hotel != null && funnelArray != null) {
			int size = funnelArray.size();
			try {
				if (size > 0) {
					int size2 = funnelArray.size();

					for (int i = 0; i < size2; i++) {
						FunnelItem funnel = funnelArray.get(i);
						/** 列表页漏斗状态 0价格 1人群 2房间 3品牌 5星级 */

						switch (funnel.getType()) {
							// The price key is "min-max" in whole numbers and both ends are
							// inclusive, e.g. key "100-300" keeps a hotel whose getMinPrice() is
							// "300" and drops one at "301". A non-numeric price throws, and the
							// catch below turns that into a pass.
							case 0: {		//价格
								String[] split = funnel.getKey().split("-");
								int minPrice = Integer.parseInt(split[0]);
								int maxPrice = Integer.parseInt(split[1]);
								int hotelPrice = Integer.parseInt(hotel.getMinPrice());
								boolean ptString = (hotelPrice >= minPrice && hotelPrice <= maxPrice);
								if (!ptString)
									return false;
										
								break;
							}
							case 1:	{		//人群
								String selectString =funnel.getKey();
								String rt = hotel.getRt();
								if(TextUtils.isEmpty(rt)){
									return false;
								}
								// A crowd match is a substring test of the key inside the hotel's
								// rt text; an empty key never matches.
								boolean ptString =  (!TextUtils.isEmpty(selectString)&&rt.contains(selectString));
								if (!ptString) {
									if(i==size2-1){
										return false;
									}
								}else {
									return true;
								}
									
								break;
							}
							case 2:	{		//房间
								String selectString =funnel.getKey();
								String rt = hotel.getSv();
								if(TextUtils.isEmpty(rt)){
									return false;
								}
								// Only the keys wf, sw and pk are tested, each needing that code
								// inside the hotel's sv text; any other key passes as long as sv
								// is non-empty.
								if(TextUtils.equals(selectString, "wf")){
									if(!rt.contains("wf")){
										return false;
									}
								}else if(TextUtils.equals(selectString, "sw")){
									if(!rt.contains("sw"))
										return false;
								}else if(TextUtils.equals(selectString, "pk")){
									if(!rt.contains("pk"))
										return false;
								}
								
								break;
							}
							case 3:	{
								
								String brand = hotel.getBrand();
								if(TextUtils.isEmpty(brand))
									return false;
								String selectString =funnel.getKey();
								// The brand test runs the other way round: the hotel's brand must
								// appear inside the selected key, so one key can carry several
								// brands.
								boolean ptString =  (!TextUtils.isEmpty(selectString)&&selectString.contains(brand));
								if (!ptString) {
									if(i==size2-1){
										return false;
									}
								}else {
									return true;
								}
											
								break;
								
							}
							case 5: {
								String selectString =funnel.getKey();
								String pt = hotel.getPt();
								if(TextUtils.isEmpty(pt)){
									return false;
								}
								// The star text pt must contain the key, with the same any-of rule
								// as the crowd case.
								boolean ptString =  (!TextUtils.isEmpty(selectString)&&pt.contains(selectString));
								if (!ptString) {
									if(i==size2-1){
										return false;
									}
								}else {
									return true;
								}
								break;
							}
							// Any type other than 0, 1, 2, 3 or 5 rejects the hotel.
							default:
								return false;
						}
					}
				}

			} catch (Exception e) {
				// Any exception while reading the funnel or parsing, such as a malformed price
				// key, lets the hotel pass.
				return true;
			}
		}
		return true;
	}
	
	/**
	 * 列表页排序
	 * @param sort
	 * @param src
	 * @return
	 */
	public static ArrayList<Hotel> sort(String sort, ArrayList<Hotel> src) {
		ArrayList<Hotel> dest;
		// An empty sort key returns the source list itself; every named sort works on a copy, so
		// the caller's list order is untouched.
		if (src == null || src.size() == 0) {
			dest = new ArrayList<Hotel>(0);
		} else if (TextUtils.isEmpty(sort)) {
			dest = src;
		} else {
			try {
				dest = new ArrayList<Hotel>(src.size());
				if (TextUtils.equals(sort, "价格由低到高")) {
					dest.addAll(src);
					Collections.sort(dest, new Comparator<Hotel>() {
						@Override
						public int compare(Hotel h1, Hotel h2) {
							// In every mode a higher status sorts first, and price only breaks
							// ties between hotels of equal status.
							int result=h1.getStatus()-h2.getStatus();
							if(result>0){
								result=-1;
							}else if(result<0){
								result=1;
							}else {
								String p1 = h1.getMinPrice();
								String p2 = h2.getMinPrice();
								// Hotels without a price go after priced ones, and two blanks tie.
								if (TextUtils.isEmpty(p1)) {
									if(TextUtils.isEmpty(p2)){
										result=0;
									}else {
										result=1;
									}
								} else if (TextUtils.isEmpty(p2)) {
									if(TextUtils.isEmpty(p1)){
										result=0;
									}else {
										result=-1;
									}
								} else {
									String num="起";
									String rev="￥";
									// Strips the currency sign and the trailing marker before
									// parsing, e.g. "￥268起" becomes 268.
									p1 = p1.replace(rev, "").replace(num, "");
									p2 = p2.replace(rev, "").replace(num, "");
									int int1 = Integer.parseInt(p1);
									int int2 = Integer.parseInt(p2);
									// Subtracting gives ascending price. A price that is still
									// non-numeric throws out of Collections.sort, and the catch
									// below then returns the source order.
									result = int1-int2;
								}
							}
							return result;
						}
					});
				}else if (TextUtils.equals(sort, "价格由高到低")) {
					dest.addAll(src);
					Collections.sort(dest, new Comparator<Hotel>() {
						@Override
						public int compare(Hotel h1, Hotel h2) {
							int result=h1.getStatus()-h2.getStatus();
							if(result>0){
								result=-1;
							}else if(result<0){
								result=1;
							}else {
								String p1 = h1.getMinPrice();
								String p2 = h2.getMinPrice();
								if (TextUtils.isEmpty(p1)) {
									if(TextUtils.isEmpty(p2)){
										result=0;
									}else {
										result=1;
									}
								} else if (TextUtils.isEmpty(p2)) {
									if(TextUtils.isEmpty(p1)){
										result=0;
									}else {
										result=-1;
									}
								} else {
									String num="起";
									String rev="￥";
									p1 = p1.replace(rev, "").replace(num, "");
									p2 = p2.replace(rev, "").replace(num, "");
									int int1 = Integer.parseInt(p1);
									int int2 = Integer.parseInt(p2);
									// Reversed operands give descending price, while blanks still
									// go last as in the ascending case.
									result = int2- int1;
								}
							}
							return result;
						}
					});
				} else if (TextUtils.equals(sort, "距离由近到远")) {
					dest.addAll(src);
					Collections.sort(dest, new Comparator<Hotel>() {
						@Override
						public int compare(Hotel h1, Hotel h2) {
							// Same status-first rule as the price sorts before distance breaks
							// ties.
							int result=h1.getStatus()-h2.getStatus();
							if(result>0){
								result=-1;
							}else if(result<0){
								result=1;
							}else{
								// The distances are compared directly, nearest first.
								result=Double.compare(h1.getDistance(), h2.getDistance());
							}
							return result;
						}
					});
				} else if (TextUtils.equals(sort, "评分由高到低")) {
					dest.addAll(src);
					Collections.sort(dest, new Comparator<Hotel>() {
						@Override
						public int compare(Hotel h1, Hotel h2) {
							int result=h1.getStatus()-h2.getStatus();
							if(result>0){
								result=-1;
							}else if(result<0){
								result=1;
							}else {
								String s1 = h1.getScore();
								String s2 = h2.getScore();
								// Hotels with no score go last. Scores compare as strings, s2
								// against s1 for descending order, so "4.8" ranks above "4.5".
								if(TextUtils.isEmpty(s2)){
									if(TextUtils.isEmpty(s1)){
										result=0;
									}else {
										result=-1;
									}
									
								}else {
									if(TextUtils.isEmpty(s1)){
										if(TextUtils.isEmpty(s2)){
											result=0;
										}else {
											result=1;
										}
									}else {
										result=s2.compareTo(s1);
									}
								}
							}
							return result;
						}
					});
				} else {
					// 其他直接使用 原集合
					dest = src;
				}
			} catch (Exception e) {
				// A failure in any comparator falls back to the source list unchanged.
				dest = src;
			}
		}

		return dest;
	}
	
	/**
	 * 计算每家酒店距中心点距离
	 * @param hotels
	 * @param latitude
	 * @param longitude
	 * @param city
	 */
	public static void caculateHotelDistance(List<Hotel> hotels, double latitude, double longitude, String city) {
	
		// Fills two distances per hotel: the distance to the given center point, which the
		// distance sort reads, and the distance to the user's current fix.
		if(hotels != null && hotels.size() > 0) {
			
			for(Hotel hotel: hotels) {
				
				// The current location is read again from the app's location provider for each
				// hotel.
				InnLocation innLocation = InnmallApp.getInstance().locationProvider.getLocation();
				// A user distance is set only when a city is given and the fix has a city and
				// positive coordinates. distanceType 0 then marks the same city as the fix; 1
				// marks a different city or no usable fix.
				if(!TextUtils.isEmpty(city) 
						&& (innLocation != null && !TextUtils.isEmpty(innLocation.getCity())
								&& innLocation.getLatitude() > 0 && innLocation.getLongitude() > 0)) {
					hotel.setDistanceFromMe(LocationUtils.distance(hotel.getLat(), hotel.getLnt(), innLocation.getLatitude(), innLocation.getLongitude()));//距离用户当前位置
					hotel.setDistanceType(TextUtils.equals(city, innLocation.getCity()) ? 0 : 1);
				} else {
					hotel.setDistanceFromMe(0);//距离用户当前位置
					hotel.setDistanceType(1);//无需计算
				}
		
				// The center distance is set for every hotel, whatever the state of the location
				// fix.
				hotel.setDistance(LocationUtils.distance(hotel.getLat(), hotel.getLnt(), latitude, longitude));//距离当前城市中心点
			}
			
		}
	}
	
	/**
	 * 取前15家酒店，不足15家时返回原集合
	 * @param hotels
	 * @return
	 */
	public static ArrayList<Hotel> getMapHotels(ArrayList<Hotel> hotels) {
		
		// Returns null for null input and the same list object for 15 or fewer hotels; otherwise a
		// new list of the first 15 in order.
		ArrayList<Hotel> maphotels = null;
		
		if(hotels != null) {
			if(hotels.size() <= 15) {
				maphotels = hotels;
			} else {
				maphotels = new ArrayList<Hotel>(15);
				for(int i = 0; i < 15; i++) {
					maphotels.add(hotels.get(i));
				}
			}
		}
		
		return maphotels;
	}
	
	/**
	 * 返回酒店经纬度边界值
	 * @param hotels
	 * @param proj
	 * @return
	 */
	public static LatLngBounds getHotelsLatLngBounds(ArrayList<Hotel> hotels, Projection proj) {
		
		LatLngBounds bounds = null;
		
		// Only the first 15 hotels feed the bounds, and hotels with a zero or negative coordinate
		// are skipped.
		if(hotels != null && hotels.size() > 0) {
			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder(); 
			ArrayList<Hotel> maphotels = getMapHotels(hotels);
			
			//经纬度边界数据
			for(Hotel h: maphotels) {
				if(h.getLat() > 0 && h.getLnt() > 0) {
					boundsBuilder.include(new LatLng(h.getLat(), h.getLnt()));
				}
			}
			
			//若酒店不超过两间，以第一间为中心扩展边界
			if(proj != null && maphotels.size() <= 2) {
				
				// With one or two hotels, the first hotel's screen point is pushed 200 pixels each
				// way to add two corners, which widens a box that would otherwise be a point or a
				// thin line. For example, a hotel at screen (500, 800) adds (300, 1000) and (700,
				// 600), each converted back to LatLng.
				Hotel single = maphotels.get(0);
				
				if(single != null && single.getLat() > 0 && single.getLnt() > 0){
					LatLng latlng = new LatLng(single.getLat(), single.getLnt());
					
					// toScreenLocation is called twice to get two separate Point objects, because
					// offset changes a Point in place.
					Point sw = proj.toScreenLocation(latlng);
					Point ne = proj.toScreenLocation(latlng);
					sw.offset(-200, 200);
					ne.offset(200, -200);
					
					boundsBuilder.include(proj.fromScreenLocation(sw))
								.include(proj.fromScreenLocation(ne));
				}
			}
			
			bounds = boundsBuilder.build();
		}
		return bounds;
	}
	
	/**
	 * 返回酒店经纬度边界值
	 * @param hotels
	 * @param innLocation
	 * @param proj
	 * @return
	 */
	public static LatLngBounds getHotelsLatLngBounds(ArrayList<Hotel> hotels, InnLocation innLocation, Projection proj) {
		
		LatLngBounds bounds = null;
		
		if(hotels != null && hotels.size() > 0) {
			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder(); 
			ArrayList<Hotel> maphotels = getMapHotels(hotels);
			
			//经纬度边界数据
			for(Hotel h: maphotels) {
				if(h.getLat() > 0 && h.getLnt() > 0) {
					boundsBuilder.include(new LatLng(h.getLat(), h.getLnt()));
				}
			}
			
			//若酒店不超过两间，以第一间为中心扩展边界
			if(proj != null && maphotels.size() <= 2) {
				
				Hotel single = maphotels.get(0);
				
				if(single != null && single.getLat() > 0 && single.getLnt() > 0){
					LatLng latlng = new LatLng(single.getLat(), single.getLnt());
					
					Point sw = proj.toScreenLocation(latlng);
					Point ne = proj.toScreenLocation(latlng);
					sw.offset(-200, 200);
					ne.offset(200, -200);
					
					boundsBuilder.include(proj.fromScreenLocation(sw))
								.include(proj.fromScreenLocation(ne));
				}
			}
			
			// The given location is added to the box so that the user's position shows together
			// with the hotels.
			if(innLocation != null) {
				LatLng latlng = new LatLng(innLocation.getLatitude(), innLocation.getLongitude());
				boundsBuilder.include(latlng);
			}
			
			bounds = boundsBuilder.build();
		}
		return bounds;
	}
	
	/**
	 * 获取周边酒店缩放等级集合
	 * @param hotels
	 * @param innLocation
	 * @return
	 */
	public static ArrayList<Hotel> getHotelsForDistance(ArrayList<Hotel> hotels, InnLocation innLocation) {
		
		// Picks the smallest of three radii around the location, 1200, 2800 or 4500 metres, that
		// holds at least three hotels. For example, two hotels within 1200 m and four within 2800
		// m return the 2800 list. If no radius holds three, or either argument is null, the input
		// list is returned.
		if(hotels != null && innLocation != null) {
			int       s_size = 0;
			int       l_size = 0;
			int       f_size = 0;
			ArrayList<Hotel> maphotelsS = new ArrayList<Hotel>();
			ArrayList<Hotel> maphotelsL = new ArrayList<Hotel>();
			ArrayList<Hotel> maphotelsF = new ArrayList<Hotel>();
			
			// Each hotel is tested against all three radii, so the lists nest: every hotel in the
			// 1200 list is also in the two larger ones.
			for(Hotel hotel : hotels) {
				
				if(isHotelsNeedZoom(hotel, innLocation, 1200)) { //缩放1200米内
					maphotelsS.add(hotel);
					s_size++;
				}
				
				if(isHotelsNeedZoom(hotel, innLocation, 2800)) { //缩放2800米内
					maphotelsL.add(hotel);
					l_size++;
				}
				
				if(isHotelsNeedZoom(hotel, innLocation, 4500)) { //缩放4500米内
					maphotelsF.add(hotel);
					f_size++;
				}
			}
			
			if(s_size >= 3) {
				hotels = maphotelsS;
			} else if(l_size >= 3) {
				hotels = maphotelsL;
			} else if(f_size >= 3) {
				hotels = maphotelsF;
			}
		}
		
		return hotels;
	}
	
	/***
	 * 获取展开酒店集合
	 * @param hotels
	 * @param innLocation
	 * @return
	 */
	public static ArrayList<Hotel> getExpandHotelDistance(ArrayList<Hotel> hotels, InnLocation innLocation) {
		
		// Keeps hotels within 15 km of the location, capped at the first 15 by getMapHotels; if
		// none is that close, the input list comes back unchanged.
		if(hotels != null && innLocation != null) {
			int       s_size = 0;
			ArrayList<Hotel> maphotelsS = new ArrayList<Hotel>();
			
			for(Hotel hotel : hotels) {
				
				if(isHotelsNeedZoom(hotel, innLocation, 15000)) { //缩放15000米内
					maphotelsS.add(hotel);
					s_size++;
				}
				
			}
			
			if(s_size >= 1) {
				hotels = getMapHotels(maphotelsS);
			}
		}
		
		return hotels;
	}
	
	/**
	 * 酒店是否在指定距离内
	 * @param h
	 * @param innLocation
	 * @param zoomDis
	 * @return
	 */
	public static boolean isHotelsNeedZoom(Hotel h, InnLocation innLocation, int zoomDis) {
		
		// A zero or negative coordinate on either side gives false, so hotels without coordinates
		// are never in range. The distance is AMap's straight-line distance in metres, and the
		// comparison is inclusive.
		if(h.getLat() > 0 
				&& h.getLnt() > 0
				&& innLocation.getLatitude() > 0
				&& innLocation.getLongitude() > 0) {
			LatLng hLatLng = new LatLng(h.getLat(), h.getLnt());
			LatLng innLatLng = new LatLng(innLocation.getLatitude(), innLocation.getLongitude());
			
			if(AMapUtils.calculateLineDistance(hLatLng, innLatLng) <= zoomDis) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 返回当前视角附加离中心点最远一家酒店后的位置
	 * @param hotels
	 * @param innLocation
	 * @param proj
	 * @return
	 */
	public static LatLngBounds getHotelsCenterLatLngBounds(ArrayList<Hotel> hotels, InnLocation innLocation, Projection proj) {
		
		LatLngBounds bounds = null;
		
		if(hotels != null && hotels.size() > 0 && innLocation != null && proj != null) {
			
			//列表最后一家酒店
			Hotel hotel = hotels.get(hotels.size()-1);
			// Uses the last hotel in the list, so the caller's order decides which hotel sets the
			// box.
			LatLng hotelLatLng = new LatLng(hotel.getLat(), hotel.getLnt());
			Point pt = proj.toScreenLocation(hotelLatLng);
			int hotelX = pt.x;
			int hotelY = pt.y;
			
			//cameraLatLng
			LatLng cameraLatLng = new LatLng(innLocation.getLatitude(), innLocation.getLongitude());
			Point cameraLatLngPt = proj.toScreenLocation(cameraLatLng);
			int pointX = cameraLatLngPt.x;
			int pointY = cameraLatLngPt.y;
			
			//x y 差值
			int distanceX = Math.abs(pointX - hotelX);
			int distanceY = Math.abs(pointY - hotelY);
			
			//获取新的坐标
			Point southWestCenter = new Point(pointX - distanceX, pointY + distanceY);
			LatLng southWestCenterLatLng = proj.fromScreenLocation(southWestCenter);
			
			Point northEastCenter = new Point(pointX + distanceX, pointY - distanceY);
			LatLng northEastCenterLatLng = proj.fromScreenLocation(northEastCenter);
			
			bounds = new LatLngBounds(southWestCenterLatLng, northEastCenterLatLng);
		}
		
		return bounds;
	}
	
	/**
	 * 生成groupId
	 * @param hotel
	 * @return
	 */
	public static String getGroupId(Hotel hotel) {
		
		String groupId = null;
		
		// The group id is the first three characters of hid. An hid of three or fewer characters,
		// or none at all, gives null, e.g. "12345" gives "123" and "123" gives null.
		if(hotel != null && !TextUtils.isEmpty(hotel.getHid())) {
			String hid = hotel.getHid();
			if(hid.length() > 3) {
				groupId = hid.substring(0, 3);
			}
		}
		
		return groupId;
	}
	
	/***
	 * groupId
	 * @param hid
	 * @return
	 */
	public static String getGroupId(String hid) {
		
		// Same rule as the Hotel overload, taking hid directly.
		String groupId = null;
		
		if(!TextUtils.isEmpty(hid)) {
			if(hid.length() > 3) {
				groupId = hid.substring(0, 3);
			}
		}
		
		return groupId;
	}
	
	/**
	 * 由酒店详情填充酒店列表页
	 * @param hotel
	 * @param detail
	 */
	public static void hoteldetailFillHotelList(Hotel hotel, Hotel detail) {
		// Copies the room group's status and price text from a detail result onto a list hotel; a
		// null room group leaves the hotel untouched.
		if (hotel != null && detail != null) {

			RoomGroup roomGroup = detail.getRoomGroup();

			if (roomGroup != null) {
				int status = roomGroup.getStatus();
				String mpd = roomGroup.getMpd();
				if(!TextUtils.isEmpty(mpd)){
					// Trims a leading ￥ and a trailing 起 to get the number, e.g. "￥0起" gives "0",
					// which replaces the text with 满房 and sets status 0. If mpd does not start
					// with ￥, begin stays -1 and substring throws; the empty catch then keeps the
					// room group's mpd and status as they are.
					int begin = -1;
					int end = -1;
					try {
						if (mpd.charAt(0) == '￥') {
							begin = 1;
						}
	
						if (mpd.charAt(mpd.length() - 1) == '起') {
							end = mpd.length() - 1;
						}
	
						if (begin > 0 && end < 0) {
							end = mpd.length();
						}
	
						String prNum = mpd.substring(begin, end);
						float prf = Float.parseFloat(prNum);
						if(prf <= 0){
							mpd = "满房";
							status = 0;
						}
					} catch (Exception e) {
					}
				}else {
					// An empty price text is treated as no rooms left.
					mpd = "满房";
					status = 0;
				}
				hotel.setStatus(status);
				hotel.setMinPriceDesc(mpd);
			}
		}
	}
	
	/**
	 * 是否是直辖市
	 * @param code
	 * @return
	 */
	public static boolean isDirectlyRegion(String code){
		// True only for the six listed codes by exact string match; null or any other code gives
		// false.
		if(TextUtils.equals(code, "010") 
				|| TextUtils.equals(code, "021")
				|| TextUtils.equals(code, "022")
				|| TextUtils.equals(code, "023")
				|| TextUtils.equals(code, "1852")
				|| TextUtils.equals(code, "1853")){
			return true;
		}
		return false;
	}
	
}
