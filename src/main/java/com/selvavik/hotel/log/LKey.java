/*
 * Holds the string constants used by the logging code: E_ constants are event names, A_ constants
 * are attribute keys that MA writes into attribute maps, and WEB_ constants are URL templates
 * whose %s slots are filled positionally by String.format, the way MA.webLog formats its
 * arguments. Only the string values reach the log, so a value can be renamed only if the receiving
 * side changes with it.
 */
package com.selvavik.hotel.log;

public class LKey {
	/**
	 * 位置选择（搜索）
	 */
	public static final String E_selectlocation_search = "selectlocation_search";
	/**
	 * 日期选择
	 */
	public static final String E_selectDate = "selectDate";	

	/**
	 * The recorded value begins with selectlocation_, sharing its prefix with
	 * E_selectlocation_search, even though the constant name is spelled differently.
	 */
	public static final String E_sectlocation_direct = "selectlocation_direct";

	public static final String E_signExit = "signExit";
	
	/**
	 * 分享
	 */
	public static final String E_share = "share";
	
	
	/**
	 * Four %s slots in the order hid, hour, isFull, uid, so arguments must be passed in exactly
	 * that order.
	 */
	public static final String WEB_tel = "http://h.lodging.example/clienteventlog?event=tel&hid=%s&hour=%s&isFull=%s&uid=%s";
	
	
	/**
	 * Three %s slots: hid, duration, uid.
	 */
	public static final String WEB_COMMENT = "http://h.lodging.example/clienteventlog?event=comment&hid=%s&duration=%s&uid=%s";
	
	
	/**
	 * Four %s slots: hid, scene, loc, uid.
	 */
	public static final String WEB_ordersuccess = "http://h.lodging.example/clienteventlog?event=ordersuccess&hid=%s&scene=%s&loc=%s&uid=%s";
	
	
	/**
	 * Three %s slots: hid, to, uid.
	 */
	public static final String WEB_sharehotel = "http://h.lodging.example/clienteventlog?event=sharehotel&hid=%s&to=%s&uid=%s";

	

	// 第一层:事件
	public static final String E_skipbutton = "skipbutton";

	public static final String E_activitybutton = "activitybutton";

	public static final String E_selecthotel = "selecthotel";

	public static final String E_selectbusiness = "selectbusiness";

	public static final String E_selecttravel = "selecttravel";

	public static final String E_selectnearby = "selectnearby";

	public static final String E_selectothers = "selectothers";

	public static final String E_map = "map";

	public static final String E_hoteldetailorder = "hoteldetailorder";

	public static final String E_list = "list";

	public static final String E_detail_phone = "detail_phone";

	public static final String E_detail_address = "detail_address";

	public static final String E_profile_phone = "profile_phone";

	public static final String E_profile_Modifysuccess = "profile_Modifysuccess";

	public static final String E_profile_Modifyfailure = "profile_Modifyfailure";

	public static final String E_profile_Cancellation = "profile_Cancellation";

	public static final String E_orderfailure = "orderfailure";

	public static final String E_hotelreview = "hotelreview";

	public static final String E_orderCreate = "orderCreate";

	public static final String E_ordervalidation = "ordervalidation";

	public static final String E_mapaction = "mapaction";

	public static final String E_loginphone_verifycode = "loginphone_verifycode";

	public static final String E_loginphone_failure = "loginphone_failure";

	public static final String E_loginphone_notreceived = "loginphone_notreceived";

	/**
	 * The string sent is the value, whose spelling differs from the constant name.
	 */
	public static final String E_usercenterMemberbefefits = "usercenter_memberBenefits";

	public static final String E_selectOrderlist = "selectOrderlist";

	public static final String E_Coupon = "Coupon";

	public static final String E_ordercancel = "ordercancel";

	public static final String E_ordersuccess = "ordersuccess";
	// 第二层:属性
	public static final String A_sources = "source";

	public static final String A_location = "location";

	/**
	 * commonPageAtt and commonAtt store Build.MODEL under this key.
	 */
	public static final String A_mobile = "model";

	/**
	 * The stored value is "Android" joined to the OS release string, for example "Android9".
	 */
	public static final String A_os = "osv";

	public static final String A_channel = "channel";

	public static final String A_version = "version";

	/**
	 * commonPageAtt stores the result of TimeUtil.getHour() here as a decimal string.
	 */
	public static final String A_time = "hour";

	public static final String A_classification = "classification";

	public static final String A_bindWhether = "bindWhether";

	public static final String A_share_target = "shareposition";

	public static final String A_share_from = "sharesource";

	public static final String A_loginOrNot = "login";
	/**
	 * commonPageAtt fills this with the previous page taken from MA.PAGES, or with the app-launch
	 * label when there is none.
	 */
	public static final String A_pageFrom = "from";

	/** 网络 */
	public static final String A_NET = "network";
	/** 情景 */
	public static final String A_scene = "scene";
	/** 年龄 */
	public static final String A_userAge = "age";
	/** 城市 */
	public static final String A_city = "city";
	/** 提前天数 */
	public static final String A_advancedays = "advancedays";

	public static final String A_situation = "situation";
	/** 跳过/退出的原因 */
	public static final String A_reason = "reason";
	/** 点击活动位置 */
	public static final String A_activitysource = "activitysource";

	public static final String A_mapscale = "mapscale";
	
	public static final String A_userSex = "sex";
}
