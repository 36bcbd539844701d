/*
 * Carries begin and end date strings and a flag for the map fragment case. The constructor sets
 * all three, so the field's default of false never survives construction.
 */
package com.selvavik.hotel.event;

/**
 * 更新日期数据的消息
 */
public class UpdateDateEvent {

	public String beginDate;
	public String endDate;
	public boolean isMapFragment = false;

	/**
	 * 构造函数
	 * @param beginDate
	 * @param endDate
	 */
	public UpdateDateEvent(String beginDate, String endDate, boolean isMapFragment) {
		super();
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.isMapFragment = isMapFragment; // 说明是地图fragment
	}
}
