/*
 * Holds the string keys under which user, login, theme, splash and WeChat binding values are
 * stored, so every reader and writer uses the same key text.
 */
package com.selvavik.hotel.data;

public class PreferenceKey {
	public static final String UUID = "DDD";
	public static final String NAME = "name";

	public static final String LASTVERSION = "lastversion";

	public static final String KEY_CURRENTTHEMEPATH = "currentThemePath";
	public static final String NATIVE_THEME_PATH = "";

	public static final String KEY_APPTHEMELIST = "appThemeList";

	public static final String USERID = "userId";

	public static final String TOKEN = "token";

	public static final String LOGINTYPE = "loginType";

	public static final String LOGINPHONE = "loginPhone";

	public static final String MOBILE = "mobile";

	public static final String EMAIL = "email";

	public static final String CARDNO = "cardno";

	public static final String IDCARD = "idcard";

	public static final String POINTTOTAL = "pointTotal";

	public static final String VIPNAME = "vipName";

	public static final String VIPCODE = "vipCode";

	public static final String LOGINED = "logined";

	public static final String PROMOTIONSHOWED = "promotionShowed";
	
	public static final String FIELD_TIMELINE = "FIELD_TIMELINE";

	public static final String SPLASH_IMAGE_URL = "splashImageUrl";
	public static final String ISENTERPRISE = "ISENTERPRISE";
	/**
	 * Unlike the keys above, these four use lower-camel field names that match their stored key
	 * text exactly.
	 */
	public static final String bindingPhoneAndWx="bindingPhoneAndWx";
	public static final String wxNick="wxNick";
	public static final String wxHeadImg="wxHeadImg";
	public static final String wxNickNote="wxNickNote";
	
	public static final String PHONELOGIN_PHONE="PHONELOGIN_PHONE";

}
