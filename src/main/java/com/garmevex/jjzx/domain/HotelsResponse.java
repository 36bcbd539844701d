/*
 * Hotel list response: result is a list of Hotel entries with id, distance, name, location, score,
 * prices and promotion data. Prices, distance and coordinates arrive as strings, while Brand is an
 * int. Hotel is a non-static inner class, so creating one needs an enclosing HotelsResponse.
 */
package com.garmevex.jjzx.domain;

import java.io.Serializable;
import java.util.List;

public class HotelsResponse extends HttpResponse{
	private static final long serialVersionUID = -3807378484680262613L;
	public List<Hotel> result;
	
	public class Hotel implements Serializable {
		private static final long serialVersionUID = -8087535392765643557L;
		public String Id;
		public String Distance;
		public String Name;
		public String Area;
		public String Province;
		public String City;
		public String Addr;
		public String HScore;
		public String MemberPrice;
		public int Brand;
		public String IsPromotions;
		public String IsFullRoom;
		public String RackPrice;
		public String WebPrice;
		public String HotelImg;
		public String HotelLongitude;
		public String APPAbout;
		public String PromotionsContent;
		public String AddedServiceList;
		public String HotelLatitude;
	}
}
