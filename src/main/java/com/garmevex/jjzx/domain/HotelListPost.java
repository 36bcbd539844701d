/*
 * Hotel list request parameters kept in one lazily created object that every getInstance call
 * returns, so callers fill in and reuse the same fields. The private constructor sets nothing, so
 * each field starts at its Java default: null for strings and zero for numbers.
 */
package com.garmevex.jjzx.domain;

public class HotelListPost {
	private static HotelListPost instance = null;

	public String city;//城市id
	public String brand;// 1-4
	public String district;// 区id
	public String beginDate;// 入住时间
	public String endDate;// 离店时间
	public String orderDistance;//排序 1,2 需要传给接管
	public String orderEvaluate;
	public String orderPrice;
	public String imgSize;// 140 210
	public String keyWord;//关键字
	public int memberclass;
	public String hotelName;//酒店名称
	public double clientLongitude;//经度
	public double clientLatitude;//纬度
	public int pageSize;
	public int pageIndex;// 第几页
	public int priceEnd;//价格结束区间
	public int priceState;//传多少传多少
	public String memberCardClass;
	public String guestId;
	public String radius;
	public String groupBy;
	
	
	private HotelListPost() {}
	
	public static HotelListPost getInstance() {
		if (instance == null) {
			instance = new HotelListPost();
		}
		return instance;
	}
}
