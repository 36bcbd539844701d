/*
 * Wraps each server endpoint the hotel app calls in a static method. Each method turns its
 * arguments into NameValue pairs and builds the endpoint URL with BaseProtocol.buildUrl. It hands
 * both, with a result class and for many endpoints a parser, to BaseProtocol.createProtocol, then
 * returns doRequest's result cast to that class. The methods read no field of this class; their
 * inputs are the arguments, static values such as Constants.scene and Constants.PUSH_TOKEN, the
 * app's location provider, and getters of passed-in Order, Register and Comment objects.
 * consumerUploadMsg alone skips BaseProtocol and posts a file through Caller, and no method
 * catches exceptions, so request, parse and cast failures reach the caller.
 */
package com.selvavik.hotel.protocol;

import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.selvavik.hotel.ActivitiesDialog.ActivitiesStatus;
import com.selvavik.hotel.ActivitiesDialog.GetActivityListResult;
import com.selvavik.hotel.ActivitiesDialog.GetLuckyMoneyResult;
import com.selvavik.hotel.balance.BalanceAmountModel;
import com.selvavik.hotel.balance.BalanceHelpModel;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.http.Caller;
import com.selvavik.hotel.http.Response;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.ActionParam;
import com.selvavik.hotel.model.ActionParams;
import com.selvavik.hotel.model.AlipayAuthResult;
import com.selvavik.hotel.model.AlipayLoginSignResult;
import com.selvavik.hotel.model.AppStartInfo;
import com.selvavik.hotel.model.BankCardResult;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.BillingListModel;
import com.selvavik.hotel.model.CardPwd;
import com.selvavik.hotel.model.Comment;
import com.selvavik.hotel.model.CommentInfo;
import com.selvavik.hotel.model.ConsumerServiceMsgList;
import com.selvavik.hotel.model.ConsumerServiceMsgModel;
import com.selvavik.hotel.model.FunnelForm;
import com.selvavik.hotel.model.GetSplashImageModel;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.model.KeyValueModel;
import com.selvavik.hotel.model.MainNotice;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderActivity;
import com.selvavik.hotel.model.OrderCreateInfo;
import com.selvavik.hotel.model.OrderVerifyInfo;
import com.selvavik.hotel.model.PayCheckResult;
import com.selvavik.hotel.model.PayOptions;
import com.selvavik.hotel.model.Register;
import com.selvavik.hotel.model.SignResult;
import com.selvavik.hotel.model.StarHotelCropList;
import com.selvavik.hotel.model.TagsListModel;
import com.selvavik.hotel.model.UpSmsResult;
import com.selvavik.hotel.model.UploadOrderResult;
import com.selvavik.hotel.model.User;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.model.UserBalance;
import com.selvavik.hotel.model.UserBalanceDetail;
import com.selvavik.hotel.model.UserWallet;
import com.selvavik.hotel.model.WapPayHtmlResult;
import com.selvavik.hotel.model.WeixinPayParam;
import com.selvavik.hotel.order.OrderUtil;
import com.selvavik.hotel.protocol.model.CardListResult;
import com.selvavik.hotel.protocol.model.CheckVersionBean;
import com.selvavik.hotel.protocol.model.HotelDetailParser;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.protocol.model.OrderListResult;
import com.selvavik.hotel.protocol.model.PullListResult;
import com.selvavik.hotel.protocol.model.UserCenterResult;
import com.selvavik.hotel.protocol.model.VarifyPhone;
import com.selvavik.hotel.protocol.parser.AppThemeParser;
import com.selvavik.hotel.protocol.parser.BalanceListParser;
import com.selvavik.hotel.protocol.parser.CommentInfoParser;
import com.selvavik.hotel.protocol.parser.HotelCardParser;
import com.selvavik.hotel.protocol.parser.HotelsParser;
import com.selvavik.hotel.protocol.parser.MainNoticeParser;
import com.selvavik.hotel.protocol.parser.OrderDetailParser;
import com.selvavik.hotel.protocol.parser.OrderListParser;
import com.selvavik.hotel.protocol.parser.TagsListParser;
import com.selvavik.hotel.theme.ThemeResult;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.InnmallApp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds static request methods only, so callers never need an instance; the methods are
 * independent and no call depends on an earlier one having run.
 */
public class InmallProtocol {
	public final static Object PAIRS =null;

	/**
	 * Apart from the Hack.class reference below, the constructor does nothing and sets no fields.
	 */
	public InmallProtocol() {
		// hotfix class reference
		Class<Hack> c = Hack.class;
	}

	/**
	 * Argument names and keys differ here: myLng is sent as lnt, size as resultCount, checkin and
	 * checkout as checkIn and checkOut. tudemode is always the literal "0", and from carries
	 * whatever Constants.scene holds at call time.
	 */
	public static Hotels searchHotels(String city, String myLat, String myLng,
			String checkin, String checkout, String size, String order) throws Exception {
		// A new HotelsParser is created on every call, so no parser instance is shared between two
		// searches running at once.
		return (Hotels) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/hotel/union/speedsearch"),
				Hotels.class, new HotelsParser(),
				new NameValue("city", city), new NameValue("lat", myLat),
				new NameValue("lnt", myLng), new NameValue("checkIn", checkin),
				new NameValue("checkOut", checkout), new NameValue(
						"resultCount", size), new NameValue("tudemode", "0")
						, new NameValue("from", Constants.scene)).doRequest();
	}

	/**
	 * Sends the position and city to the screening endpoint, passing a fresh
	 * FunnelForm.FunnelParser together with FunnelForm.class.
	 */
	public static FunnelForm funnelUI(String myLat, String myLng, String city)
			throws Exception {
		return (FunnelForm) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/hotel/union/screening"),
				FunnelForm.class, new FunnelForm.FunnelParser(),
				new NameValue("lat", myLat), new NameValue("lnt", myLng),
				new NameValue("city", city)).doRequest();
	}

	/**
	 * Uses the createProtocol overload that takes an explicit METHOD.POST and a boolean, and asks
	 * for a String result, so the caller must interpret the returned body itself.
	 */
	public static String getAdwordsStr(String city) throws Exception{
		return (String) (BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/hotelsearch/v1/initsearch"),
				BaseProtocol.METHOD.POST, true,
				String.class, new NameValue(
						"city", city))).doRequest();
		
	}
	
	/**
	 * Same POST form as getAdwordsStr but against autocomplete. The uuid argument goes through
	 * unchanged, and AdwordsFeedback sends a pair under the same key.
	 */
	public static String searchAdwordsStr(String city, String keyword, String uuid) throws Exception{
		return (String) (BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/hotelsearch/v1/autocomplete"),
				BaseProtocol.METHOD.POST, true,
				String.class, 
				new NameValue("city", city),
				new NameValue("keyword", keyword),
				new NameValue("uuid", uuid))).doRequest();
	}
	
	/**
	 * versionDate is the only pair and is forwarded as-is; the city list comes back as an unparsed
	 * String.
	 */
	public static String getCityStr(String versionDate) throws Exception{
		return (String) (BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/city/list"),
				BaseProtocol.METHOD.POST, true,
				String.class, 
				new NameValue("versionDate", versionDate))).doRequest();
	}

	/**
	 * Takes no arguments and returns the favourites response as a String for the caller to parse.
	 */
	public static String getFavorite() throws Exception{
		return (String) (BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/userhome/v1/myfavorites"),
				BaseProtocol.METHOD.POST, true,
				String.class)).doRequest();
	}

	/**
	 * pushToken is read from the static Constants.PUSH_TOKEN when this runs, so a token assigned
	 * after the call is not sent until authDevice is called again.
	 */
	public static UserAuthResult authDevice() throws Exception {
		return (UserAuthResult) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/user/union/authdevice"),
				UserAuthResult.class, null, new NameValue("pushToken",
						Constants.PUSH_TOKEN)).doRequest();
	}

	/**
	 * Parameter names do not match the keys: fnUrlOption is sent as type, type as op,
	 * otaDetailChangeTime as detailChangeTime, and otaRoomStatusChangeTime as
	 * roomStatusChangeTime.
	 */
	public static HotelDetailResult hotelDetail(String hid, String checkin,
			String checkout, String fnUrlOption, String type,
			String fromSource, String otaDetailChangeTime,String otaRoomStatusChangeTime)
			throws Exception {
		// Reads the current location through the app singleton's locationProvider.
		// InnmallApp.getInstance() must return a ready instance, or this line throws before any
		// request is built.
		InnLocation loc = InnmallApp.getInstance().locationProvider.getLocation();
		// Both coordinates default to empty strings, so curLat and curLnt are still sent, just
		// empty, when the provider has no location.
		String strLat = "";
		String strLon = "";
		if(loc != null) {
			// String concatenation renders the double in Java's default form; for example,
			// latitude 31.23 becomes the string "31.23".
			strLat = "" + loc.getLatitude();
			strLon = "" + loc.getLongitude();
		}

		// curLnt carries the longitude string and curLat the latitude string built above.
		HotelDetailResult hotelDetailResult = (HotelDetailResult) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/hotel/union/hoteldetail"),
				HotelDetailResult.class, new HotelDetailParser(),
				new NameValue("type", fnUrlOption), new NameValue("op", type),
				new NameValue("fromSource", fromSource), new NameValue("hid",
						hid), new NameValue("curLnt", strLon), new NameValue(
						"checkIn", checkin), new NameValue("checkOut",
						checkout), new NameValue("curLat", strLat),
				new NameValue("detailChangeTime", otaDetailChangeTime),
		
				new NameValue("roomStatusChangeTime", otaRoomStatusChangeTime)).doRequest();
		return hotelDetailResult;
	}

	/**
	 * Builds the same pairs as the one-argument orderVerify plus an actTags pair that holds the
	 * JSONArray object itself. Both overloads post to the same verify endpoint with the same
	 * parser.
	 */
	public static OrderVerifyInfo orderVerify(Order order, JSONArray actTags)
			throws Exception {
		// 10 is only the starting capacity; the list grows past it when the order carries several
		// choice entries.
		ArrayList<NameValue> pairs = new ArrayList<NameValue>(10);
		pairs.add(new NameValue("hid", order.getHid()));
		pairs.add(new NameValue("roomId", order.getRoomType()));
		pairs.add(new NameValue("checkin", order.getCheckIn()));
		pairs.add(new NameValue("checkout", order.getCheckOut()));
		pairs.add(new NameValue("userRank", order.getUserRank()));
		pairs.add(new NameValue("ratePlanId", order.getRatePlanId()));
		// The room count is turned into text with String.valueOf; for example, 2 becomes "2".
		pairs.add(new NameValue("roomNum", String.valueOf(order.getRoomNum())));
        pairs.add(new NameValue("actTags", actTags));
		// Util.getListSize guards the loop, so no extra pairs are appended when it reports zero
		// entries.
		if(Util.getListSize(order.getChoiceData())>0){
			for(KeyValueModel kv: order.getChoiceData()){
				// Each non-null choice entry with a non-empty value becomes its own top-level pair
				// named by its key, and entries with empty values are dropped. A key that repeats
				// a fixed one such as hid is appended as a second pair, not merged.
				if(kv!=null && !TextUtils.isEmpty(kv.getValue())) pairs.add(new NameValue (kv.getKey(),kv.getValue()));
			}
		}

		// Uses the seven-argument overload: explicit POST, a flag, the result class, an
		// OrderVerifyParser, the pair list as an ArrayList instead of varargs, and a trailing
		// false.
		return (OrderVerifyInfo) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/order/v1/verify"),
				BaseProtocol.METHOD.POST, true,
				OrderVerifyInfo.class, new OrderVerifyInfo.OrderVerifyParser(), pairs, false).doRequest();
	}
	
	

	/**
	 * Identical to the overload above except that no actTags pair is sent.
	 */
	public static OrderVerifyInfo orderVerify(Order order)
			throws Exception {
		ArrayList<NameValue> pairs = new ArrayList<NameValue>(10);
		pairs.add(new NameValue("hid", order.getHid()));
		pairs.add(new NameValue("roomId", order.getRoomType()));
		pairs.add(new NameValue("checkin", order.getCheckIn()));
		pairs.add(new NameValue("checkout", order.getCheckOut()));
		pairs.add(new NameValue("userRank", order.getUserRank()));
		pairs.add(new NameValue("ratePlanId", order.getRatePlanId()));
		pairs.add(new NameValue("roomNum", String.valueOf(order.getRoomNum())));
		if(Util.getListSize(order.getChoiceData())>0){
			for(KeyValueModel kv: order.getChoiceData()){
				if(kv!=null && !TextUtils.isEmpty(kv.getValue())) pairs.add(new NameValue (kv.getKey(),kv.getValue()));
			}
		}

		return (OrderVerifyInfo) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/order/v1/verify"),
				BaseProtocol.METHOD.POST, true,
				OrderVerifyInfo.class, new OrderVerifyInfo.OrderVerifyParser(), pairs, false).doRequest();
	}

	/**
	 * Adds fifteen fixed pairs before any choice entries, so the list always outgrows its starting
	 * capacity of 10. The guest name and phone come from getRealCheckName and getRealCheckPhone.
	 */
	public static OrderCreateInfo orderCreate(Order order)
			throws Exception {
		ArrayList<NameValue> pairs = new ArrayList<NameValue>(10);
		pairs.add(new NameValue("hid", order.getHid()));
		pairs.add(new NameValue("roomId", order.getRoomType()));
		pairs.add(new NameValue("fnPrice", order.getFnPrice()));
		pairs.add(new NameValue("price_total", order.getTotalPrice()));
		pairs.add(new NameValue("checkin", order.getCheckIn()));
		pairs.add(new NameValue("checkout", order.getCheckOut()));
		pairs.add(new NameValue("userRank", order.getUserRank()));
		pairs.add(new NameValue("guestname", order.getRealCheckName()));
		pairs.add(new NameValue("contactphone", order.getRealCheckPhone()));
		pairs.add(new NameValue("ratePlanId", order.getRatePlanId()));
		pairs.add(new NameValue("roomcount", String.valueOf(order.getRoomNum())));
		pairs.add(new NameValue("hotelname", order.getHotelName()));
		pairs.add(new NameValue("roomtypename", order.getRoomTypeName()));
		pairs.add(new NameValue("roomcount", String.valueOf(order.getRoomNum())));
		pairs.add(new NameValue("coupons", order.getCoupons()));
		// Choice entries follow the same rule as in orderVerify: null entries and empty values are
		// skipped.
		if(Util.getListSize(order.getChoiceData())>0){
			for(KeyValueModel kv: order.getChoiceData()){
				if(kv!=null && !TextUtils.isEmpty(kv.getValue())) pairs.add(new NameValue (kv.getKey(),kv.getValue()));
			}
		}
        
		// Same POST form and trailing false as orderVerify, but null is passed where orderVerify
		// supplies OrderVerifyParser.
		return (OrderCreateInfo) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/order/v1/create"),
				BaseProtocol.METHOD.POST, true,
				OrderCreateInfo.class, null, pairs, false).doRequest();
	}

	/**
	 * Identical to the one-argument orderCreate except for the actTags pair. It is appended after
	 * coupons and before the choice entries, so fixed pairs keep their positions.
	 */
	public static OrderCreateInfo orderCreate(Order order,
			JSONArray actTags) throws Exception {
		ArrayList<NameValue> pairs = new ArrayList<NameValue>(10);
		pairs.add(new NameValue("hid", order.getHid()));
		pairs.add(new NameValue("roomId", order.getRoomType()));
		pairs.add(new NameValue("fnPrice", order.getFnPrice()));
		pairs.add(new NameValue("price_total", order.getTotalPrice()));
		pairs.add(new NameValue("checkin", order.getCheckIn()));
		pairs.add(new NameValue("checkout", order.getCheckOut()));
		pairs.add(new NameValue("userRank", order.getUserRank()));
		pairs.add(new NameValue("guestname", order.getRealCheckName()));
		pairs.add(new NameValue("contactphone", order.getRealCheckPhone()));
		pairs.add(new NameValue("ratePlanId", order.getRatePlanId()));
		pairs.add(new NameValue("roomcount", String.valueOf(order.getRoomNum())));
		pairs.add(new NameValue("hotelname", order.getHotelName()));
		pairs.add(new NameValue("roomtypename", order.getRoomTypeName()));
		pairs.add(new NameValue("roomcount", String.valueOf(order.getRoomNum())));
		pairs.add(new NameValue("coupons", order.getCoupons()));
		pairs.add(new NameValue("actTags", actTags));
		if(Util.getListSize(order.getChoiceData())>0){
			for(KeyValueModel kv: order.getChoiceData()){
				if(kv!=null && !TextUtils.isEmpty(kv.getValue())) pairs.add(new NameValue (kv.getKey(),kv.getValue()));
			}
		}

		return (OrderCreateInfo) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/order/v1/create"),
				BaseProtocol.METHOD.POST, true,
				OrderCreateInfo.class, null, pairs, false).doRequest();
	}

	/**
	 * Reads only the order's id and sends it under innerId; no other Order field is used.
	 */
	public static BaseModel orderCancel(Order order) throws Exception {
		return (BaseModel) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/order/v1/cancel"), BaseModel.class,
				null, new NameValue("innerId", order.getOrderId()))
				.doRequest();
	}

	/**
	 * Sends the order's booking fields to the translate endpoint and builds the ActionParam with a
	 * fresh nested ActionParamParser. bookingType is turned into text with String.valueOf.
	 */
	public static ActionParam orderParamPrepare(Order order) throws Exception {
		return (ActionParam) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/order/v1/translate"),
				ActionParam.class, new ActionParam.ActionParamParser(),
				new NameValue("hid", order.getHid()),
				new NameValue("roomId", order.getRoomType()),
				new NameValue("checkIn", order.getCheckIn()),
				new NameValue("checkOut", order.getCheckOut()),
				new NameValue("ratePlanId", order.getRatePlanId()),
				new NameValue("bookingType", String.valueOf(order.getBookingType()))).doRequest();
	}

	/**
	 * Unlike orderParamPrepare, roomId here comes from getInternalRoomType, not getRoomType, and
	 * userRank is added to the pairs.
	 */
	public static OrderActivity orderActivity(Order order) throws Exception {
		return (OrderActivity) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/order/v1/activity"),
				OrderActivity.class, new OrderActivity.OrderActivityParser(),
				new NameValue("hid", order.getHid()),
				new NameValue("roomId", order.getInternalRoomType()),
				new NameValue("checkIn", order.getCheckIn()),
				new NameValue("checkOut", order.getCheckOut()),
				new NameValue("ratePlanId", order.getRatePlanId()),
				new NameValue("userRank", order.getUserRank()),
				new NameValue("bookingType", String.valueOf(order.getBookingType()))).doRequest();
	}

	/**
	 * The rand argument is sent under validateCode alongside the phone number.
	 */
	public static VarifyPhone phoneVerify(String phone, String rand)
			throws Exception {
		// i starts at 0 and is post-incremented inside the log call, so the logged text is "0" on
		// every call.
		int i = 0;
		Debug.log("PhoneVerify", "" + i++);
		return (VarifyPhone) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/user/v1/phoneauth"),
				VarifyPhone.class, null, new NameValue("phone", phone),
				new NameValue("validateCode", rand)).doRequest();
	}
	
	/**
	 * Returns the alidatecode response as a String; both the parser and the pair arguments are
	 * null.
	 */
	public static String getAuthPic() throws Exception{
		return (String) (BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/user/v1/alidatecode"), String.class,
				null, null)).doRequest();
	}
	
	/**
	 * The int is_enterprise is sent as text via String.valueOf, so 1 becomes "1". This overload
	 * also forwards authcode and alipayUserId.
	 */
	public static UserAuthResult authPhone(String cellphone, String password,
            int is_enterprise, String authcode, String alipayUserId) throws Exception {
        return (UserAuthResult) BaseProtocol.createProtocol(
                BaseProtocol.buildUrl("/user/union/authphone"),
                UserAuthResult.class, null, new NameValue("username", cellphone),
                new NameValue("password", password), new NameValue("is_enterprise",
                        String.valueOf(is_enterprise)), new NameValue("authcode", authcode), new NameValue("alipayUserId", alipayUserId)).doRequest();
        
        
    }

	/**
	 * Same endpoint as the overload above but a different key set: type, code and gstname instead
	 * of is_enterprise, authcode and alipayUserId. Java picks this overload when the third
	 * argument is a String, and the other when it is an int.
	 */
	public static UserAuthResult authPhone(String cellphone, String password,
            String type, String vcode, String name) throws Exception {
        return (UserAuthResult) BaseProtocol.createProtocol(
                BaseProtocol.buildUrl("/user/union/authphone"),
                UserAuthResult.class, null, new NameValue("username", cellphone),
                new NameValue("password", password), new NameValue("type",
                        type), new NameValue("code", vcode), new NameValue("gstname", name)).doRequest();
    }
	
	/**
	 * Sends userId and authcode under their own names and reads the reply as AlipayAuthResult
	 * rather than the UserAuthResult the phone logins return.
	 */
	public static AlipayAuthResult alipayLogin(String userId, String authcode) throws Exception {
        return (AlipayAuthResult) BaseProtocol.createProtocol(
                BaseProtocol.buildUrl("/user/union/alipayLogin"),
                AlipayAuthResult.class, null, 
                new NameValue("userId", userId),
                new NameValue("authcode", authcode)).doRequest();
        
        
    }

	/**
	 * Sends the code argument as the only pair; the reply is read as UserAuthResult, the same type
	 * authDevice and authPhone return.
	 */
	public static UserAuthResult authWeixin(String code) throws Exception {
		return (UserAuthResult) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/user/v1/authwx"),
				UserAuthResult.class, null, new NameValue("code", code))
				.doRequest();
	}

	/**
	 * The pair list comes entirely from OrderUtil.createUploadData, so the keys uploaded for an
	 * order are decided there, not in this method.
	 */
	public static UploadOrderResult orderUpload(Order order)
			throws Exception {
		return (UploadOrderResult) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/order/v1/upload"),
				BaseProtocol.METHOD.POST, true,
				UploadOrderResult.class, null, OrderUtil
						.createUploadData(order), false).doRequest();
	}

	/**
	 * sinceId and pageSize go through unchanged as strings; a new OrderListParser is created for
	 * each page requested.
	 */
	public static OrderListResult orderList(String sinceId,
			String pageSize) throws Exception {
		return (OrderListResult) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/order/v1/list"),
				OrderListResult.class, new OrderListParser(),
				new NameValue("sinceId", sinceId), new NameValue("pageSize",
						pageSize)).doRequest();
	}

	/**
	 * Looks the order up by the id sent under innerId, using a fresh OrderDetailParser.
	 */
	public static Order orderDetail(String orderId) throws Exception {
		return (Order) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/order/v1/detail"), Order.class,
				new OrderDetailParser(), new NameValue("innerId", orderId)).doRequest();
	}

	/**
	 * Same endpoint and parser as orderDetail; the only difference is that the id is sent under
	 * orderId instead of innerId.
	 */
	public static Order orderDetail_out(String orderId) throws Exception {
		return (Order) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/order/v1/detail"), Order.class,
				new OrderDetailParser(), new NameValue("orderId", orderId))
				.doRequest();
	}

	/**
	 * Takes a plain id string, whereas orderCancel reads it from an Order; both send it under
	 * innerId.
	 */
	public static BaseModel orderDel(String orderId) throws Exception {
		return (BaseModel) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/order/v1/delete"), BaseModel.class,
				null, new NameValue("innerId", orderId)).doRequest();
	}

	/**
	 * Passes null for both the parser and the pairs; the home info is read straight into
	 * UserCenterResult.
	 */
	public static UserCenterResult userCenter() throws Exception {
		return (UserCenterResult) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/userhome/v1/homeinfo"),
				UserCenterResult.class, null, null).doRequest();
	}

	/**
	 * Same shape as userCenter: no parser and no pairs, returning the bound card list as
	 * CardListResult.
	 */
	public static CardListResult cardList() throws Exception {
		return (CardListResult) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/mmb/v1/boundlist"),
				CardListResult.class, null, null).doRequest();
	}

	/**
	 * Several argument names differ from their keys: phone goes out as mobile, points as
	 * userpoint, and idCard as idcard.
	 */
	public static HotelCard cardBind(String brandType, String username,
			String cardNo, String password, String phone, String points,
			String name, String idCard, String email) throws Exception {
		return (HotelCard) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/mmb/v1/binding"), HotelCard.class,
				null, new NameValue("brandType", brandType), new NameValue(
						"username", username), new NameValue("cardNo", cardNo),
				new NameValue("cardName", password), new NameValue("mobile",
						phone), new NameValue("userpoint", points),
				new NameValue("name", name), new NameValue("idcard", idCard),
				new NameValue("email", email)).doRequest();
	}

	/**
	 * brandType is the only pair; HotelCardParser is supplied for this call, whereas cardBind
	 * passes null for the same result type.
	 */
	public static HotelCard cardDetail(String brandType) throws Exception {
		return (HotelCard) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/mmb/v1/mycard"), HotelCard.class,
				new HotelCardParser(), new NameValue("brandType", brandType))
				.doRequest();
	}

	/**
	 * Sends brandType and loginName; the reply is read only as a BaseModel.
	 */
	public static BaseModel cardUnbind(String brandType, String loginName)
			throws Exception {
		return (BaseModel) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/mmb/v1/unbinding"), BaseModel.class,
				null, new NameValue("brandType", brandType), new NameValue(
						"loginName", loginName)).doRequest();
	}

	/**
	 * Returns the userabout response as a raw String; no parser and no pairs are passed.
	 */
	public static String moreCenter() throws Exception {
		return (String) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/userhome/v1/userabout"),
				String.class, null, null).doRequest();

	}
	
	/**
	 * timeline is the only pair and is forwarded unchanged.
	 */
	public static ConsumerServiceMsgList consumerNewMsgs(String timeline ) throws Exception {
		return (ConsumerServiceMsgList) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/usermsg/v1/getNewMessages"),
				ConsumerServiceMsgList.class, null, new NameValue("timeline", timeline)).doRequest();
	}
	
	/**
	 * optype is handed to NameValue as an int, so a NameValue constructor taking non-String values
	 * is used. msgids is a single string.
	 */
	public static BaseModel consumerUpdateMsg(String msgids, int optype) throws Exception {
		return (BaseModel) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/usermsg/v1/updateMessages"),
				BaseModel.class, null, new NameValue("msgids", msgids), new NameValue("optype", optype)).doRequest();
	}
	
	/**
	 * Unlike every other method here, this one skips BaseProtocol: it posts through
	 * Caller.postFile and maps the reply itself.
	 */
	public static ConsumerServiceMsgModel consumerUploadMsg(
			String msgguid, String msgtype, String image,
			String text, String imgpath) throws Exception {
		
		// Capacity 4 leaves room for the three text pairs added below.
		ArrayList<NameValue> pairs = new ArrayList<NameValue>(4);
		pairs.add(new NameValue("msgguid", msgguid));
		pairs.add(new NameValue("msgtype", msgtype));
		pairs.add(new NameValue("text", text));
		
		// The file at imgpath is sent under the field name image, together with the three pairs,
		// to the URL built by buildUrl.
		Response res = Caller.getInstance().postFile(
				BaseProtocol.buildUrl("/usermsg/v1/uploadMessage"), pairs, "image", imgpath, "", true);
		// The body is read as a string and mapped onto ConsumerServiceMsgModel by fastjson. A
		// failed post or malformed body throws out of this method, since nothing here catches.
		ConsumerServiceMsgModel model = JSON.parseObject(res.asString(),
				ConsumerServiceMsgModel.class);
		return model;
	}

	/**
	 * The caller's varargs pairs are forwarded as-is, so the keys sent to modify are chosen
	 * entirely by the caller.
	 */
	public static BaseModel upDateUserInfo(NameValue... pairs) throws Exception {
		return (BaseModel) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/user/union/modify"),
				BaseProtocol.METHOD.POST, true,
				BaseModel.class, pairs).doRequest();

	}

	/**
	 * POST form with a flag and null for the pairs; the reply is read as a BaseModel.
	 */
	public static BaseModel userLogout() throws Exception {
		return (BaseModel) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/user/union/logout"),
				BaseProtocol.METHOD.POST, true,
				BaseModel.class, null).doRequest();
	}

	/**
	 * Uses the POST overload with a flag, whereas addFav uses the default form with a null parser;
	 * both send only hid.
	 */
	public static BaseModel cancelFavorite(String hid)
			throws Exception {
		return (BaseModel) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/hotel/union/cancelfavorite"),
				BaseProtocol.METHOD.POST, true,
				BaseModel.class, new NameValue("hid", hid)).doRequest();
	}

	public static BaseModel addFav(String hid) throws Exception {

		return (BaseModel) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/hotel/union/addfavorite"), BaseModel.class,
				null, new NameValue("hid", hid)).doRequest();
	}

	/**
	 * Uses the four-argument form with two true flags. The params argument is sent under data, and
	 * the others under keys matching their names.
	 */
	public static BaseModel webReport(String loginname, String channel_id,
			String action, String function, String runidx,
			String cfg_version, String result, String nettype, String params,
			String updata, String errmsg) throws Exception {
		return (BaseModel) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/webcfg/v1/webreport"),
				BaseProtocol.METHOD.POST, true, true,
				BaseModel.class, null,
				new NameValue("loginname", loginname), new NameValue(
						"channel_id", channel_id), new NameValue("action",
						action), new NameValue("function", function),
				new NameValue("runidx", runidx), new NameValue("cfg_version",
						cfg_version), new NameValue("result", result),
				new NameValue("nettype", nettype), new NameValue("data", params
						), new NameValue("updata", updata), new NameValue("errmsg",
						errmsg)).doRequest();
	}

	/**
	 * The phone argument is sent under the key mobile.
	 */
	public static UpSmsResult upSms(String phone) throws Exception {
		return (UpSmsResult) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/assist/sm/upsmsto"),
				UpSmsResult.class, null, new NameValue("mobile", phone))
				.doRequest();
	}

	/**
	 * The cardNo argument is sent under brandType, the key cardDetail and cardUnbind also use.
	 */
	public static CardPwd cardPwd(String cardNo) throws Exception {
		return (CardPwd) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/webcfg/v1/querypasswd"),
				CardPwd.class, null, new NameValue("brandType", cardNo))
				.doRequest();
	}

	/**
	 * Sends city and stype and returns the biz response as a raw String.
	 */
	public static String getBizBean(String city, String stype) throws Exception{
		return (String) BaseProtocol.createProtocol(BaseProtocol.buildUrl("/hotelsearch/v1/biz"),
				String.class, null, new NameValue("city", city), new NameValue("stype", stype)).doRequest();
	}
	
	/**
	 * Same two keys as getBizBean but a different endpoint; the result is also a raw String.
	 */
	public static String getSizBean(String city, String stype) throws Exception{
		return (String) BaseProtocol.createProtocol(BaseProtocol.buildUrl("/innmall_recommend/v1/viewp"),
				String.class, null, new NameValue("city", city), new NameValue("stype", stype)).doRequest();
	}

	/**
	 * POST form with a flag and null, returning CheckVersionBean; no version value is sent from
	 * here.
	 */
	public static CheckVersionBean checkVersion() throws Exception {
		return (CheckVersionBean) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/system/v1/checkversion"),
				BaseProtocol.METHOD.POST, true, CheckVersionBean.class, null)
				.doRequest();
	}

	/**
	 * Calls createProtocol with only the URL, the result class and a null, naming no pairs.
	 */
	public static User userInfo() throws Exception {
		return (User) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/user/union/show"), User.class, null)
				.doRequest();
	}
	
	/**
	 * Reads five Register getters; getCode is sent under vcode and the others under their own
	 * names. The reply is returned as an unparsed String.
	 */
	public static String userRegister(Register register)
	throws Exception {
		return (String) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/user/union/register"), String.class, null,
				new NameValue("nick", register.getNick()), new NameValue(
						"password", register.getPassword()), 
						new NameValue("phone",
						register.getPhone()), new NameValue("gender",
						register.getGender()),
						new NameValue("vcode",
                        register.getCode()))
				.doRequest();
}
	

	/**
	 * username goes out under cardno; the old and new passwords go under oldpwd and newpwd.
	 */
	public static BaseModel userChangePassword(String username,
			String oldPwd, String newPwd) throws Exception {
		return (BaseModel) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/user/union/modifypwd"), BaseModel.class,
				null, new NameValue("cardno", username), new NameValue("oldpwd",
						oldPwd), new NameValue("newpwd", newPwd)).doRequest();
	}
	
	/**
	 * Posts to modifyforgetmsg: username is sent as phone, and the oldPwd argument is sent under
	 * code, not as a password key.
	 */
	public static BaseModel userModifyPassword(String username, String oldPwd, String newPwd, String name) 
            throws Exception {
        return (BaseModel) BaseProtocol.createProtocol(
                BaseProtocol.buildUrl("/user/union/modifyforgetmsg"), BaseModel.class,
                null, 
                new NameValue("phone", username), 
                new NameValue("code", oldPwd), 
                new NameValue("newpwd", newPwd),
                new NameValue("name", name)).doRequest();
    }
	
	/**
	 * act is forwarded unchanged alongside the phone number.
	 */
	public static BaseModel sendPasswordMsg(String username, String act) 
            throws Exception {
	    // As in phoneVerify, the post-incremented counter makes the logged text "0" on every call.
	    int i=0;
	    Debug.log("BaseModel", i++ +"");
        return (BaseModel) BaseProtocol.createProtocol(
                BaseProtocol.buildUrl("/user/union/sendpwdmsg"), BaseModel.class,
                null, 
                new NameValue("phone", username), 
                new NameValue("act", act)).doRequest();
    }

	/**
	 * Hits the same modifyforgetmsg endpoint as userModifyPassword but sends only phone, without
	 * code, newpwd or name.
	 */
	public static BaseModel getNewPw(String username) 
            throws Exception {
	    int i=0;
	    Debug.log("BaseModel", i++ +"");
        return (BaseModel) BaseProtocol.createProtocol(
                BaseProtocol.buildUrl("/user/union/modifyforgetmsg"), BaseModel.class,
                null, 
                new NameValue("phone", username)).doRequest();
    }
	
	

	/**
	 * No pairs are named; the reply is read as PullListResult.
	 */
	public static PullListResult pullList() throws Exception {
		return (PullListResult) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/system/v1/getpulllist"),
				PullListResult.class, null).doRequest();
	}

	/**
	 * Takes no arguments and returns UserAuthResult, the same type authWeixin returns.
	 */
	public static UserAuthResult unbindWeiXin() throws Exception {
		return (UserAuthResult) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/user/v1/unbindingwx"),
				UserAuthResult.class, null).doRequest();
	}

	/**
	 * Sends nothing beyond the request itself and reads the reply as AppStartInfo.
	 */
	public static AppStartInfo openApp() throws Exception {

		return (AppStartInfo) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/system/v1/iamcoming"), AppStartInfo.class,
				null).doRequest();
	}

	/**
	 * Returns ActionParams, not the single ActionParam that orderParamPrepare returns, and passes
	 * no parser.
	 */
	public static ActionParams grabInfo(String hid, String checkin, String checkout) throws Exception {

		return (ActionParams) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/hotel/v1/clientgrab"), ActionParams.class,
				null, new NameValue("hid", hid), new NameValue("checkIn", checkin)
				,new NameValue("checkOut", checkout)).doRequest();
	}

	/**
	 * lat and lnt are passed as doubles straight to NameValue, whereas hotelDetail first formats
	 * its coordinates into strings.
	 */
	public static MainNotice homePage(double lat, double lnt) throws Exception {
		return (MainNotice) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/home/union/homepage"),
				MainNotice.class, new MainNoticeParser(), new NameValue("lat",
						lat), new NameValue("lnt", lnt)).doRequest();
	}

	
	
	
	
	/**
	 * Sends collection values directly: keywordlist holds the ArrayList and result holds the
	 * feedback HashMap, so how they are encoded is left to NameValue and BaseProtocol.
	 */
	public static String AdwordsFeedback(String curcity, String city, String entry, String source, 
			String keyword, ArrayList<String> keywordlist,HashMap<String, String> feedback,
			String index, String uuid) throws Exception {
		// Same four-argument form as webReport, but with false as the second flag.
		return (String) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/hotelsearch/v1/feedback"),
				BaseProtocol.METHOD.POST, true, false,
				String.class, null,
				new NameValue("curcity", curcity), 
				new NameValue("city", city),
				new NameValue("entry", entry),
				new NameValue("source", source),
				new NameValue("keyword", keyword),
				new NameValue("keywordlist", keywordlist),
				new NameValue("result", feedback),
				new NameValue("index", index),
				new NameValue("uuid", uuid)).doRequest();
	}

	/**
	 * chargeValue is sent as total_fee; payCommit returns the same SignResult type from a
	 * different endpoint.
	 */
	public static SignResult paySign(String chargeValue) throws Exception {
		return (SignResult) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/innmallpay/alipay/trade/sign"),
				SignResult.class, null, new NameValue("total_fee", chargeValue))
				.doRequest();
	}

	/**
	 * First of three innmallpay reads with the same shape: null parser, null pairs, and a result
	 * class specific to each.
	 */
	public static UserWallet userWallet() throws Exception {
		return (UserWallet) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/innmallpay/walletlist"),
				UserWallet.class, null, null).doRequest();
	}

	/**
	 * Same shape as userWallet against the wallet endpoint, read into UserBalance.
	 */
	public static UserBalance userBalance() throws Exception {
		return (UserBalance) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/innmallpay/wallet"), UserBalance.class,
				null, null).doRequest();
	}

	/**
	 * Same shape again against the detail endpoint, read into UserBalanceDetail.
	 */
	public static UserBalanceDetail userBalanceDetail() throws Exception {
		return (UserBalanceDetail) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/innmallpay/detail"),
				UserBalanceDetail.class, null, null).doRequest();
	}

	/**
	 * The whole comment goes out as one pair whose value is built by Comment.createCommitText; the
	 * reply is a raw String.
	 */
	public static String commitComment(Comment comment) throws Exception {
		return (String) BaseProtocol.createProtocol(
	            BaseProtocol.buildUrl("/innmall_comments/v1/add"),
	            BaseProtocol.METHOD.POST, true, true, 
	            String.class, null, new NameValue("comment", comment.createCommitText()) ).doRequest();
	}
	
	/**
	 * A TagsListParser is supplied while the pair argument is null.
	 */
	public static TagsListModel getCommentTagList() throws Exception{
		return (TagsListModel) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/innmall_comments/v1/ragslist"),
				TagsListModel.class, new TagsListParser(), null).doRequest();
	}
	
	/**
	 * pagesize and pagemax are strings passed through unchanged next to hid, with a fresh
	 * CommentInfoParser per page.
	 */
	public static CommentInfo getHotelCommentsList(String hid, String pagesize, String pagemax) throws Exception{
		return (CommentInfo) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/innmall_comments/v1/hotelist"),
				CommentInfo.class, new CommentInfoParser(), new NameValue("hid", hid),
				new NameValue("pagesize", pagesize), new NameValue("pagemax", pagemax)).doRequest();
	}
	
	/**
	 * brandtype is sent under brand_type, and the reply is read as StarHotelCropList.
	 */
	public static StarHotelCropList starHotelCropList(String brandtype) throws Exception {
		return (StarHotelCropList) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/highlevel/v1/corplist"),
				StarHotelCropList.class, null,
				new NameValue("brand_type", brandtype)).doRequest();
	}
	
	/**
	 * list is typed Object and sent under binding, so the caller decides what value form goes out;
	 * the reply is the same StarHotelCropList type as the read above.
	 */
	public static StarHotelCropList starHotelCropUpdate(String brandtype, Object list) throws Exception{
		return (StarHotelCropList) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/highlevel/v1/update_corplist"),
				StarHotelCropList.class, null,
				new NameValue("brand_type", brandtype),
				new NameValue("binding", list)).doRequest();
	}

	
	/**
	 * Only the order id is read, and it is sent under innerId.
	 */
	public static PayOptions payVerify(Order order) throws Exception {
		return (PayOptions) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/order/v1/payVerify"),
				PayOptions.class, null,
				new NameValue("innerId", order.getOrderId())).doRequest();
	}
	
	/**
	 * The order id is sent under id; payMethod, couponCode and isUseCoupon go under keys matching
	 * their names.
	 */
	public static PayCheckResult payCheck(Order order, String payMethod, String couponCode, String isUseCoupon) throws Exception {

		return (PayCheckResult) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/innmallpay/pay/impay/imcoupon"),
				PayCheckResult.class, null,
				new NameValue("id", order.getOrderId()),
				new NameValue("payMethod", payMethod),
				new NameValue("couponCode", couponCode),
				new NameValue("isUseCoupon", isUseCoupon)
				).doRequest();
	}
	
	/**
	 * balancePayPrice is sent under cashPrice; finalPrice and couponCode keep their own names, and
	 * the id goes under id as in payCheck.
	 */
	public static SignResult payCommit(Order order, String payMethod, String finalPrice, String couponCode, String balancePayPrice) throws Exception {

		return (SignResult) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/innmallpay/pay/impay/select"),
				SignResult.class, null,
				new NameValue("id", order.getOrderId()),
				new NameValue("payMethod", payMethod),
				new NameValue("finalPrice", finalPrice),
				new NameValue("couponCode", couponCode),
				new NameValue("cashPrice", balancePayPrice)
				).doRequest();
	}
	
	/**
	 * order_id is the order's id, and channel_type is computed from the hotel id by
	 * HotelUtil.getGroupId each time this runs.
	 */
	public static WeixinPayParam weixinpayParam(Order order) throws Exception {

		return (WeixinPayParam) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/wxpay/pay/v1/unifiedOrder"),
				WeixinPayParam.class, null,
				new NameValue("order_id", order.getOrderId()),
				new NameValue("channel_type", HotelUtil.getGroupId(order.getHid()))
				).doRequest();
	}
	
	/**
	 * cardNo is the only pair; the reply is read as BalanceAmountModel.
	 */
	public static BalanceAmountModel getBalanceAmount(String cardNo) throws Exception{
		return (BalanceAmountModel) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/user/union/balanceamount"),
				BalanceAmountModel.class, null,
				new NameValue("cardNo", cardNo)
				).doRequest();
	}
	
	/**
	 * Passes a null after the result class and no pairs.
	 */
	public static BalanceHelpModel getBalanceHelp() throws Exception{
		return (BalanceHelpModel) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/user/union/balancenotice"),
				BalanceHelpModel.class, null
				).doRequest();
	}
	
	/**
	 * pageindex and pagesize are sent under the camel-case keys pageIndex and pageSize; direction
	 * is forwarded unchanged.
	 */
	public static BillingListModel getBalanceList(String cardNo, String pageindex, String pagesize, String direction) throws Exception{
		return (BillingListModel) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/user/union/balancelist"),
				BillingListModel.class, new BalanceListParser(),
				new NameValue("cardNo", cardNo),
				new NameValue("pageIndex", pageindex),
				new NameValue("pageSize", pagesize),
				new NameValue("direction", direction)
				).doRequest();
	}
	
	
	/**
	 * The type argument is sent under hotelType, and a fresh AppThemeParser is supplied for the
	 * ThemeResult.
	 */
	public static ThemeResult getThemes(String type) throws Exception{
		return (ThemeResult) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/theme/v1/getThemeList"),
				ThemeResult.class, new AppThemeParser(),
				new NameValue("hotelType", type)
				).doRequest();
	}

	
	//获取微信活动
	public static GetActivityListResult getActivityList() throws Exception{
		 // Sends no pairs; the cast throws ClassCastException if doRequest ever returns something
		 // other than a GetActivityListResult.
		 return (GetActivityListResult) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/user/union/getActivityList"),
				GetActivityListResult.class, null,
				null
				).doRequest();
	}
	
	
	//获取微信活动的参与状态
	public static ActivitiesStatus getActivitiesStatus() throws Exception{
		// Same shape as getActivityList against getWeixinStatus, read into ActivitiesStatus.
		return (ActivitiesStatus) BaseProtocol.createProtocol(
				BaseProtocol.buildUrl("/user/union/getWeixinStatus"),
                ActivitiesStatus.class, null,
                null
                ).doRequest();
	}
	

    // 微信红包请求接口 给我红包
    public static GetLuckyMoneyResult getLuckyMoney() throws Exception {
        // Like the two activity calls, sends no pairs and passes a null parser.
        return (GetLuckyMoneyResult) BaseProtocol.createProtocol(
                BaseProtocol.buildUrl("/user/union/givemewxmoney"),
                GetLuckyMoneyResult.class, null,
                null
                ).doRequest();
    }
    
    
    /**
     * The four arguments go under keys matching their names, while hotelType is a fixed literal
     * set here rather than taken from a parameter.
     */
    public static WapPayHtmlResult getWapPayHtml(String txnAmt, String innmallInnerId, String orderId, String accNo) throws Exception{
    	return (WapPayHtmlResult) BaseProtocol.createProtocol(
                BaseProtocol.buildUrl("/innmallpay/pay/unionpay/select"),
                WapPayHtmlResult.class, null,
                new NameValue("txnAmt", txnAmt),
                new NameValue("innmallInnerId", innmallInnerId),
                new NameValue("orderId", orderId),
                new NameValue("hotelType", "003"),
                new NameValue("accNo", accNo)
                ).doRequest();
    }
    
    
    /**
     * Takes no arguments; its only pair, signdata, is a constant.
     */
    public static AlipayLoginSignResult getAlipayLoginSignContent() throws Exception{
    	return (AlipayLoginSignResult) BaseProtocol.createProtocol(
                BaseProtocol.buildUrl("/user/union/getAlipayLoginSign"),
                AlipayLoginSignResult.class, null,
                new NameValue("signdata", "")
                ).doRequest();
    }
    
    
    /**
     * The path sits under /node rather than the versioned service paths used elsewhere, but it
     * still goes through buildUrl like every other path here.
     */
    public static GetSplashImageModel getSplashImg() throws Exception{
    	return (GetSplashImageModel) BaseProtocol.createProtocol(
                BaseProtocol.buildUrl("/node/v1/biz/startimg"),
                GetSplashImageModel.class, null,
                null
                ).doRequest();
    }
    
    
    /**
     * No pairs and a null parser; the reply is read as BankCardResult.
     */
    public static BankCardResult getBankCardHistory() throws Exception{
    	return (BankCardResult) BaseProtocol.createProtocol(
                BaseProtocol.buildUrl("/user/union/getUnionpayCardnoHistory"),
                BankCardResult.class, null,
                null
                ).doRequest();
    }
    
}
