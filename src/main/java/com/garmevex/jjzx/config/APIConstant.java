/*
 * Holds server endpoint strings. The host and payment base URLs are read from the JJZXApp
 * singleton when this class is first initialized, so the application instance and its urlhost and
 * unionPayUrl fields must be ready before any code reads those constants, and later changes to the
 * fields are not seen. The first group of endpoints are full URLs built on the host, while the
 * group from CREATE_ORDER_PATH onward are bare paths that the caller has to prefix.
 */
package com.garmevex.jjzx.config;

import com.garmevex.jjzx.app.JJZXApp;

public class APIConstant {
	public static final String UTF8 = "UTF-8";

	/**
	 * Not a compile-time constant, so reading it triggers class initialization and the singleton
	 * lookup; UTF8 above is inlined at compile time and does not.
	 */
	public static final String URL_HOST = JJZXApp.getInstance().urlhost;
	public static final String UNIOB_PAY_URL = JJZXApp.getInstance().unionPayUrl;
	/**
	 * These two are fixed full URLs that do not depend on URL_HOST.
	 */
	public static final String BAIDU_API_GEOCODE = "http://api.map.baidu.com/geocoder/v2/";
	public static final String JJZX_PROMOTIONS = "http://www.hotels.example/APPhuodong";
	/**
	 * Each such value is the host followed by a path; a host of "H" gives
	 * "H/content/getCityList.json".
	 */
	public static final String CITY_LIST = URL_HOST
			+ "/content/getCityList.json";
	public static final String CHECK_VERSION = URL_HOST
			+ "/content/checkVersion.json";
	public static final String GET_CITY_POI = URL_HOST
			+ "/content/getCityPOI.json";
	public static final String LOGIN_PATH = URL_HOST + "/user/login.json";
	public static final String ENTERPRISE_LOGIN_PATH = URL_HOST
			+ "/user/companyLogin.json";
	public static final String GET_COUPONS_PATH = URL_HOST
			+ "/user/getCoupons.json";
	public static final String COUPON_DETAIL = URL_HOST
			+ "/user/getCouponDetail.json";
	public static final String UPDATE_PASSWORD_PATH = URL_HOST
			+ "/user/updatePassword.json";
	public static final String USER_ACTION = URL_HOST
			+ "/user/userAction.json";
	public static final String AUTO_COMPLETEL = URL_HOST
			+ "/content/autoComplete.json";
	public static final String SAVE_LOG = URL_HOST + "/content/saveLog.json";
	public static final String GET_BANNERS = URL_HOST
			+ "/content/getBanners.json";
	public static final String ORDER_LIST_PATH = URL_HOST
			+ "/order/orderList.json";
	public static final String HOTEL_LIST_PATH = URL_HOST
			+ "/content/hotelList.json";
	public static final String HOTEL_DETAIL_PATH = URL_HOST
			+ "/content/hotelDetail.json";
	public static final String HOTEL_ROOM_TYPE_PATH = URL_HOST
			+ "/content/getUnitRmtp.json";
	public static final String DELETE_ORDER_PATH = URL_HOST
			+ "/order/deleteOrder.json";
	public static final String CUP_GET_ACTIVITY = URL_HOST
			+ "/unionPay/cupGetActivity.json";
	// 提交订单之前的接口
	public static final String CREATE_ORDER_PATH = "/order/createOrder.json";
	/**
	 * From here through ADD_COUPON_PATH the values carry no host and are not usable as URLs until
	 * prefixed.
	 */
	public static final String AVAILABLE_COUPONS_PATH = "/order/getAvailableCoupons.json";
	public static final String ROOM_STATUS_PATH = "/content/getRoomStatus.json";
	public static final String ALIPAY_LOGIN_PATH = "/user/alipayLogin.json";
	public static final String ALIPAY_CALLBACK_PATH = "/pay/alipayCallBack.json";
	public static final String IS_BINDED_ALIPAY_PATH = "/user/isBindAlipay.json";
	public static final String REGISTER_PATH = "/user/register.json";
	public static final String FIND_PASSWORD_PATH = "/user/findPassword.json";
	public static final String REGISTER_BIND_PATH = "/user/registerBind.json";
	public static final String CHECK_MEMBER_STATUS = "/user/isMember.json";
	public static final String TRY_ALIPAY_PATH = "/pay/tryPay.json";
	public static final String DO_ALIPAY_PATH = "/pay/doAlipay.json";
	public static final String ORDER_DETAIL_PATH = "/order/orderDetail.json";
	public static final String CANCEL_ORDER_PATH = "/order/cancelOrder.json";
	public static final String ADD_COUPON_PATH = "/user/addCoupon.json";

	/**
	 * Built on the payment base URL rather than URL_HOST.
	 */
	public static final String UNINON_PAY_INDEX = UNIOB_PAY_URL + "/UnionPay/UnionPayIndex";
	public static final String UNINON_PAY_CARDS = UNIOB_PAY_URL + "/UnionPay/UnionCards";

	public static final String	SIGN_KEY = "signKey";

}
