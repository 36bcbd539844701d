/*
 * Hotel detail response: result is a list of HotelDetailResult, and each one bundles a UnitSingle
 * with the hotel's basic data, its Room list and its HotelImage list.
 */
package com.garmevex.jjzx.domain;

import java.io.Serializable;
import java.util.List;

public class HotelDetailResponse extends HttpResponse{
	private static final long serialVersionUID = -5435912985350940777L; 
	public List<HotelDetailResult> result;
	public class HotelDetailResult 
	{
		public UnitSingle UnitSingle;
		public List<Room> RoomSingleList;
		public List<HotelImage> HotelImgList;
	}

	

	/**
	 * Basic hotel data; coordinates, score and level are kept as strings.
	 */
	public static class UnitSingle implements Serializable {
		private static final long serialVersionUID = 795487052263197730L;
		public String Id;
		public String Name;
		public String Brand;
		public String Tel;
		public String Lvl;
		public String HotelLongitude;
		public String HScore;
		public String Addr;
		public String HotelLatitude;
		public String APPAbout;
	}
	

	

	
}
