/*
 * Shared constants: storage directory paths, result codes, string keys for values kept in the
 * application session, screen metrics and text sizes, brand identifiers, default map and city
 * values, and key-direction codes. CITY_POI_TIMESTAMP_KEY is a format string whose %s takes a city
 * id, so formatting it with "3100" gives "city_3100_poi_timestamp_key".
 */
package com.garmevex.jjzx.config;

public class Constant {
	// 根路径
	public static final String DIR = "/jjzx";
	// 缓存路径
	public static final String CACHE_DIR = Constant.DIR + "/images";
	// log路径
	public static final String LOG_DIR = Constant.DIR + "/logs";
	// 错误码描述
	public static final int RESULT_SUCCESS = 1;
	/**
	 * Success is 1 and every failure code is negative, so a sign check separates the two.
	 */
	public static final int RESULT_FAILURE = -1;
	public static final int RESULT_IOERROR = -2;
	public static final int NETWORK_ERROR = -3;
	// session
	public static final String GPS_CUR_LOCATION = "gps_cur_location";
	/**
	 * Keys for the session map; GPS_CUR_LOCATION is the key BaseFragmentActivity.getLastLocation
	 * reads and casts to BDLocation.
	 */
	public static final String LAST_LOCATION = "last_location"; 
	public static final String CITY_NAME = "selected_city_name";
	public static final String CITY_ID = "city_id";
	public static final String CITY_SECTION = "city_section";
	public static final String CITY_POI = "city_poi";
	public static final String HOT_CITY_LIST = "hot_city_list";
	public static final String CITY_PINGYIN_DATA = "city_pingyin_data";
	public static final String CITY_LIST = "city_list";
	public static final String CITY_LATITUDE = "city_latitude";
	public static final String CITY_LONGITUDE = "city_longitude";
	public static final String LOGIN_MOBILE = "login_mobile"; 
	public static final String HOTEL_LIST = "hotel_list";
	public static final String ORDER_LIST = "order_list"; 
	public static final String ALIPAY_PUBLIC_KEY = "alipay_public_key";
	public static final String ALIPAY_PRIVATE_KEY = "alipay_private_key";
	public static final String REFRESH_STATUS = "refresh_status";	// 下拉刷新状态
	public static final String DISPLAY_HOTEL_DETAIL_FRAGMENT = "display_hotel_detail_fragment";
	public static final String DISPLAY_HOTEL_LIST_FRAGMENT = "display_hotel_list_fragment";	 
	public static final String COUPON_NUM = "coupon_num";	 
	public static final String COUPON_LIST = "coupon_list";
	public static final String SERVER_DATE = "server_date";	 
	public static final String CUR_CITYID = "cur_cityid";
	public static final String CUR_CITYNAME = "cur_cityname";
	// 城市信息变化
	public static String CITY_POI_TIMESTAMP_KEY = "city_%s_poi_timestamp_key";	// 城市id,上一次获取城市POI,的时间戳
	/**
	 * These three are neither final nor initialized here, so they stay 0 until other code assigns
	 * them.
	 */
	public static float density;
	public static int width;
	public static int height; 
	// 大小
	public static int Day_Header_Font_Size = 18;
	/**
	 * Plain mutable statics, so any assignment changes the value for every reader in the process.
	 */
	public static int Day_Text_Font_Size = 24;
	public static int Day_Desc_Font_Size = 16; 
	public static int Top_Margin = 18;  
	
	public static final String CUSTOMER_SERVICE_PHONE = "4001234567";
	
	//锦江酒店分类标识
	public static final int HotelBrandJJInn = 1;
	/**
	 * Brand identifiers run from 1 to 7 with no gaps.
	 */
	public static final int HotelBrandBaiYuLan = 2;
	public static final int HotelBrandBaiShi = 3;
	public static final int HotelBrandJinGuang = 4;
	public static final int HotelBrandBrareNia = 5;
	public static final	int HotelBrandShiShangLv = 6;
	public static final int HotelBrandDuCheng = 7;
	
	// 默认地图目标位置
	public static final double LATITUDE_DEFAULT = 31.231706;
	/**
	 * Default map target as latitude and longitude in degrees.
	 */
	public static final double LONGITUDE_DEFAULT = 121.472644;
	
	public static final String CITY_NAME_DEFAULT = "上海市";
	/**
	 * The default city id is a string, so it is compared as text rather than as a number.
	 */
	public static final String CITY_ID_DEFAULT = "3100";
	
	public static final int KEY_FIRST_INVERSE = 1;		// 钥匙第一个逆时针
	/**
	 * The four key-direction codes run from 1 to 4: first key counter-clockwise and clockwise,
	 * then second key counter-clockwise and clockwise.
	 */
	public static final int KEY_FIRST_CLOCKWISE = 2;	// 钥匙第一个顺时针
	public static final int KEY_SECOND_INVERSE = 3;		// 钥匙第二个逆时针
	public static final int KEY_SECOND_CLOCKWISE = 4;	// 钥匙第二个顺时针
}
