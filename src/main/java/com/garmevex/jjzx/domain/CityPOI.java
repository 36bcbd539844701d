/*
 * Points of interest for one city, split into eight category lists that all use the same POI type,
 * from airports to train stations.
 */
package com.garmevex.jjzx.domain;

import java.io.Serializable;
import java.util.List;

public class CityPOI implements Serializable {
	private static final long serialVersionUID = -1962983008725921899L;
	
	public List<POI> AirportList; //飞机场
    public List<POI> BusinesList; //商务区
    public List<POI> DistrictList; //行政区划
    public List<POI> HospitalList; //医院
    public List<POI> MetroList; //地铁站
    public List<POI> SchoolList; //高校
    public List<POI> SpotList; //景点
    public List<POI> TrainList; //火车站
    public static class POI implements Serializable {
		private static final long serialVersionUID = -1191951668680537679L;
		public String PlaceCode;
        public String PlaceName;
        public String TypeName;
        public int TypeCode;
        public String PinYin;
        public String PinYinAbb;
        public String Lng;
        public String Lat;
        public String IsMain;
        /**
         * Child places of this one; each child is again a POI, so entries can nest to any depth
         * and form a tree.
         */
        public List<POI> SubList;
    } 
}
