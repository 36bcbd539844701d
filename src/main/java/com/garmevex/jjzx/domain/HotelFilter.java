/*
 * Search criteria for hotels, held in one lazily created object that every getInstance caller
 * shares: stay dates, room count, city id and keyword, with the dates formatted through JodaUtils.
 */
package com.garmevex.jjzx.domain;

import cn.salesuite.saf.utils.JodaUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class HotelFilter implements Serializable {
	private static final long serialVersionUID = 5099453236431087930L;
	private static HotelFilter instance = null;

	public Date beginDate;
	public Date endDate;
	public int scheduledNum = 1;// 房间数
	public String city;// 城市id
	public String keyword = "";
	
	/**
	 * Defaults to one night starting now. Calendar.add carries over month and year ends, so a
	 * start on the last day of a year ends on the first day of the next year.
	 */
	private HotelFilter() {
		// 预定日期, 第一天住
		beginDate = new Date();
		
		// 截止日期=默认住1晚
		Calendar cal = Calendar.getInstance();
		cal.setTime(beginDate);
		cal.add(Calendar.DAY_OF_YEAR, 1);
		endDate = cal.getTime();
		
		// 默认城市
		city = "3100";
	}
	
	public static HotelFilter getInstance() {
		if (instance == null) {
			instance = new HotelFilter();
		}
		return instance;
	}
	
	public String getBeginDateString() {
		return JodaUtils.formatDate(beginDate); 
	}
	public String getEndDateString() {
		return JodaUtils.formatDate(endDate); 
	}
}
