/*
 * Orders hotel search results for display, either by numeric WebPrice or MemberPrice, or by
 * distance from a reference point. The sort mode is fixed at construction. The reference point is
 * either the GPS fix stored in the app session under "gps_cur_location" or a point of interest
 * passed in. Distance modes fall through to price order when that point is missing.
 */
package com.garmevex.jjzx.util;

import com.baidu.location.BDLocation;
import com.garmevex.jjzx.app.JJZXApp;
import com.garmevex.jjzx.domain.HotelsResponse;

import java.util.Comparator;

public class HotelComparator implements Comparator<HotelsResponse.Hotel> {
	/**
	 * 比较方式 1:按房间价格排序<br>
	 * 2:按房间会员价排序<br>
	 * 3:按酒店距离排序<br>
	 * 4:按POI距离排序<br>
	 * 
	 * 5:按POI价格排序<br>
	 */
	public static final int SORT_BY_WEB_PRICE = 1;

	public static final int SORT_BY_MEMBER_PRICE = 2;

	/**
	 * Compared exactly like SORT_BY_POI_DISTANCE in compare.
	 */
	public static final int SORT_BY_DISTANCE = 3;
	
	public static final int SORT_BY_POI_DISTANCE = 4;
	
	public static final int SORT_BY_POI_PRICE = 5;

	/**
	 * 比较方式
	 */
	private int flg = 0;

	/**
	 * Reference point for the distance modes; null when the session held no GPS fix at
	 * construction.
	 */
	private BDLocation mLocation;


	/**
	 * 构造器
	 * 
	 * @param type
	 *            比较方式
	 */
	public HotelComparator(int type) {
		this.flg = type;
		// Read from the session once, so a later change of location does not affect this
		// comparator.
		this.mLocation = (BDLocation) JJZXApp.getInstance().session
				.get("gps_cur_location");
	}
	
	/**
	 * poiName is not used; the given coordinates become the reference point, so mLocation is never
	 * null here.
	 */
	public HotelComparator(int type, String poiName, double Lat, double Lng) {
		this.flg = type;
		this.mLocation = new BDLocation();
		mLocation.setLatitude(Lat);
		mLocation.setLongitude(Lng);
	}

	@Override
	public int compare(HotelsResponse.Hotel hotel1, HotelsResponse.Hotel hotel2) {
		// A mode outside 1 to 5 leaves the result at 0, treating every pair of hotels as equal.
		int result = 0;
		switch (flg) {
		case SORT_BY_WEB_PRICE:
			// 价格排序
			String price1 = hotel1.WebPrice;
			String price2 = hotel2.WebPrice;
			// Prices are parsed as integers on each comparison, so each must be a numeric string.
			// For example, "198" against "268" gives -1, and the cheaper hotel sorts first.
			result = Integer.parseInt(price1) > Integer.parseInt(price2) ? 1
					: Integer.parseInt(price1) == Integer.parseInt(price2) ? 0 : -1;
			break;
		case SORT_BY_MEMBER_PRICE:
			// 会员价排序
			String vpPriceV1 = hotel1.MemberPrice;
			String vpPriceV2 = hotel2.MemberPrice;
			result = Integer.parseInt(vpPriceV1) > Integer.parseInt(vpPriceV2) ? 1
					: Integer.parseInt(vpPriceV1) == Integer.parseInt(vpPriceV2) ? 0
							: -1;
			break;
		case SORT_BY_DISTANCE:
			// 与当前位置距离排序，无位置时继续向下按价格排序
			if (mLocation != null) {
				float distance1 = AppUtil.distanceBetween(
							Double.parseDouble(hotel1.HotelLatitude),
							Double.parseDouble(hotel1.HotelLongitude),
							mLocation.getLatitude(), mLocation.getLongitude());
				float distance2 = AppUtil.distanceBetween(
							Double.parseDouble(hotel2.HotelLatitude),
							Double.parseDouble(hotel2.HotelLongitude),
							mLocation.getLatitude(), mLocation.getLongitude());
				// Ascending order, so the nearer hotel comes first: 800 m against 1200 m gives -1.
				result = distance1 - distance2 > 0f ? 1
						: distance1 == distance2 ? 0 : -1;
				break;
			}
		// Reached directly, or by falling through from mode 3 when mLocation is null. With
		// mLocation null again it falls through once more, into the price branch.
		case SORT_BY_POI_DISTANCE:
			// 与当前位置距离排序，无位置时继续向下按价格排序
			if (mLocation != null) {
				float distance1 = AppUtil.distanceBetween(
							Double.parseDouble(hotel1.HotelLatitude),
							Double.parseDouble(hotel1.HotelLongitude),
							mLocation.getLatitude(), mLocation.getLongitude());
				float distance2 = AppUtil.distanceBetween(
							Double.parseDouble(hotel2.HotelLatitude),
							Double.parseDouble(hotel2.HotelLongitude),
							mLocation.getLatitude(), mLocation.getLongitude());
				result = distance1 - distance2 > 0f ? 1
						: distance1 == distance2 ? 0 : -1;
				break;
			}
		// Same ascending WebPrice order as mode 1, and also the final fallback for both distance
		// modes.
		case SORT_BY_POI_PRICE:
			// 价格排序
			String p1 = hotel1.WebPrice;
			String p2 = hotel2.WebPrice;
			result = Integer.parseInt(p1) > Integer.parseInt(p2) ? 1
					: Integer.parseInt(p1) == Integer.parseInt(p2) ? 0 : -1;
			break;
		}
		return result;
	}

}
