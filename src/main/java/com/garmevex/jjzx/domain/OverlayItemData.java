package com.garmevex.jjzx.domain;

import android.view.View;

import com.amap.api.maps.model.LatLng;

/**
 * Data for one hotel marker on the map. brand defaults to 1 and hasRoom to true until set.
 */
public class OverlayItemData {

	//价格
	public String price;
	
	//市场价
	public  String rackPrice;
	
	//信息
	public String info;
	
	//酒店品牌
	public int brand = 1;
	
	//酒店星级
	public int starCode;
	
	//酒店星级描述
	public String starDesc;
	
	//是否有房间
	public boolean hasRoom = true;

	//酒店图标
	public View markView;
	
	//酒店图标
	public View popView;
	
	//酒店信息
	public String details;
	
	//酒店名字
	public String hotelName;
	
	//酒店地址
	public String hotelAddr;
	
	//经纬度
	public LatLng latlng;
	
	//classCode 宾馆分类
	public String positiveCode;

	//酒店简称
	public String snippet;
	
	//Id
	public String hotelId;
	
	public int index;
	
	public String cityId;

	//与用户位置的的距离
	public float distance;
	
	//与用户位置的的距离
	public float realDistance;
	
	//显示的距离
	public String sDistance;
}
