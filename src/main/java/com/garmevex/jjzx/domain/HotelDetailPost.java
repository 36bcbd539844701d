package com.garmevex.jjzx.domain;

public class HotelDetailPost {
	public String unitId;//酒店id
	public String loginId;//登录id，如果登录就传登录id 没登录传""
	public String beginDate;//入住时间
	public String endDate;//离店时间
	/**
	 * Room count. beginDate and endDate are date strings here, not Date objects.
	 */
	public int scheduledNum;// 房间数
	public String imgSize;//140 210
	public int memberclass;//只传1
	public double clientLongitude;//经度
	public double clientLatitude;//纬度

}
