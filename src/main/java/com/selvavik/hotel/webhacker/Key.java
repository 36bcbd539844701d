/*
 * String constants that name actions and map keys, grouped into nested classes. LoginHelper, for
 * example, checks a result map for Common.logintype to decide whether a login succeeded. Only the
 * values matter at runtime: a field can be renamed freely, but changing a value breaks every
 * lookup made with it.
 */
package com.selvavik.hotel.webhacker;

public class Key {

	/** 封装get变量的类 **/
	public static class HTKey {
		/** 登陆接口 **/
		public static class login {
			/** 自动登陆返回值 **/
			public static final String RETURN_NAME = "return_cost";
			/** 完整页面登陆参数 **/
			public static final String __VIEWSTATE = "__VIEWSTATE";
			/**
			 * The field name and value are identical. As with __VIEWSTATE, the leading double
			 * underscore is part of the value and must be kept.
			 */
			public static final String __EVENTVALIDATION = "__EVENTVALIDATION";
		}

		/** 获取验证码接口 **/
		public static class getVerifyCode {
			/** 获取验证码接口名称 **/
			public static final String action = "getverifycode";
		}

		
	}

	/** 通用字段 **/
	public static final class Common {
		/** 登陆 **/
		public static final String action_getlogininfo = "getlogininfo";
		/**
		 * This is the same value as the literal LoginHelper passes to HttpTask.createInstance for
		 * its first, automatic attempt.
		 */
		public static final String action_loginauto = "login";
		/**
		 * This is the same value as the literal LoginHelper uses for the fallback attempt, which
		 * runs when the automatic login fails and silence is off.
		 */
		public static final String action_loginwithui ="loginwithui";
		/** 注册 **/
		public static final String action_register = "register";
		/** 预定下单 **/
		public static final String action_createorder = "create_order";
		/** 订单查询 **/
		public static final String action_queryOrder = "query_order";
		/**取消订单*/
		public static final String action_cancelorder = "cancel_order";
		/**
		 * The action_ values mix styles: some use underscores (get_userinfo) and others run
		 * together (getlogininfo). Copy them exactly rather than deriving them from the field
		 * name.
		 */
		public static final String action_get_userinfo = "get_userinfo";
		public static final String action_verifyorder = "verify_order";

		/**普通bundle里面存放操作返回的string code"**/
		public static final String STRING_RESULT = "stringresult";
		/** 证件类型的key**/
		public static final String cardType = "session.cardType";
		/** 证件号码的key**/
		public static final String cardno = "session.cardno";
		public static final String idcard = "session.idcard";

		/** 房型名的key */
		public static final String RoomType = "roomtype";
		/** 预定房型的key */
		public static final String roomtypename = "roomtypename";
		/** 预定房间数量的key */
		public static final String roomcount = "roomcount";
		/** 入住时间的key */
		public static final String checkin = "checkin";
		/** 离开时间的key */
		public static final String checkout = "checkout";
		
		/** 礼券返回的名称*/
		public static final String canmodityname = "canmodityname";
		/** 礼券返回的详情*/
		public static final String tradedetail = "tradedetail";
		/** 礼券返回的标题*/
		public static final String tradetitle = "tradetitle";

		/** 手机 */
		public static final String guestphone = "session.mobile";
		/** 姓名 */
		public static final String guestname = "session.guestname";

		/** 登陆的id */
		public static final String guestid = "session.guestid";
		/** 邮件地址 */
		public static final String email = "session.email";
		/** 登陆密码 */
		public static final String password = "session.passwd";

		/**
		 * Keys with the "session." prefix are distinct from the plain keys below. For instance,
		 * realcheckname is "guestname", while guestname itself is "session.guestname", so the two
		 * never collide.
		 */
		public static final String name = "session.name";
		/** 登陆的用户名 */
		public static final String username = "session.username";

		/** 会员积分 */
		public static final String userpoint = "session.userpoint";

		/** 真实的预定人，入住人姓名 */
		public static final String realcheckname = "guestname";

		/** 真实的入住联系人手机 */
		public static final String realcheckphone = "contactphone";

		/**
		 * The form keys further down, vcode and verifyCode, carry the same description but have
		 * different values ("vcode" and "verifycode"). A lookup with one never finds data stored
		 * under the other.
		 */
		public static final String days = "days";

		/** 宾馆id */
		public static final String hotelid = "hotelid";

		/** UI上验证码输入框内容 */
		public static final String vcode = "vcode";

		/** UI上用户名输入框内容 */
		public static final String form_username = "username";
		/** UI上密码输入框内容 */
		public static final String form_password = "passwd";
		/** UI上验证码输入框内容 */
		public static final String verifyCode = "verifycode";
		/** 登陆类型类型 ：用于登陆信息保持区分 */
		public static final String logintype = "logintype";

		/** 会员等级 */
		public static final String userrank = "session.userrank";
		/** SESSION超时 */
		public static final String timeout = "session.timeout";
		/** 验证码 */
		public static final String PASSCODE_IMAGE = "vcodeImage";
		/** 礼品券页的优惠信息列表 */
		public static final String coupon_list = "coupon_list";
		/**
		 * This value begins with pay_ but lives in Common, while the other pay_ keys are in Pay,
		 * so search both classes when looking for a value.
		 */
		public static final String pay_support_cancel = "pay_support_cancel";
		/** 报价信息 */
		public static final String price_list = "price_list";
		/** 总金额 */
		public static final String totalPrice = "price_total";

		/**状态信息*/
		public static final String orderStatusDesc = "order_status_desc";
		/**状态*/
		public static final String orderStatus = "order_status";
		/** 订单号 */
		public static final String orderId = "order_id";
		/** 酒店名称 */
		public static final String hotelname = "hotelname";
		/** 酒店电话 */
		public static final String hoteltel = "hoteltel";
		/** 酒店地址 */
		public static final String hoteladdress = "hoteladdress";
		/** 是否有抢占房间 */
		public static final String grabStat = "grabStat";
		/** 次日到达 */
		public static final String arriveDate = "arriveDate";
		/**
		 * This key shares its client_ prefix with Pay.client_ordercreatetime and
		 * Pay.client_pay_countdown.
		 */
		public static final String client_newregister  = "client_newregister";
	}

	/**
	 * Payment keys and actions. Unlike the other constants here, the paytype_ values are full
	 * Chinese phrases rather than lower-case identifiers.
	 */
	public static final class Pay {

		/** 支付方式id*/
		public static final String pay_type = "pay_type";
		/** 支付方案id*/
		public static final String pay_first = "pay_first";
		public static final String pay_first_price = "pay_first_price";
		/**金额信息*/
		public static final String pay_total_price = "pay_total_price";
		public static final String pay_select_first = "pay_select_first";
		/**倒计时信息*/
		public static final String pay_countdown = "pay_countdown";
		public static final String pay_notice = "pay_notice";
		/**支付状态信息*/
		public static final String pay_status = "pay_status";
		/**支付状态说明*/
		public static final String pay_statusdesc  = "pay_statusdesc";
		public static final String need_pay = "need_pay";
		/**支付链接*/
		public static final String pay_url = "pay_url";
		public static final String pay_cancel_notice = "pay_cancel_notice";
		/**处理action*/
		public static final String action_payment = "payment";
		/**
		 * As with action_payment, each of these values equals its field name without the action_
		 * prefix.
		 */
		public static final String action_paywithhtml  = "paywithhtml";
		public static final String action_paywithqrcode = "paywithqrcode";
		/**支付类型：支付宝App支付*/
		public static final String paytype_alipayapp = "支付宝钱包App支付";
		/**支付类型：支付宝网页支付*/
		public static final String paytype_alipayweb = "支付宝网页支付";
		/**
		 * client_pay_countdown below is a separate key from pay_countdown, so a value stored under
		 * one is not visible under the other.
		 */
		public static final String client_ordercreatetime  = "client_ordercreatetime"; 
		public static final String client_pay_countdown = "client_pay_countdown";
		
		

	}
	
	/**
	 * Coupon keys use camel-case values, unlike the lower-case underscore style of Common and Pay.
	 */
	public static final class CouPon{
		/** 是否可使用红包 */
		public static final String canUseCoupon = "canUseCoupon";
		/** 优惠券金额 */
		public static final String cashAmount = "cashAmount";
		/** 更多使用优惠券 */
		public static final String hint = "hint";
		/** 默认选中优惠券 */
		public static final String selectCoupon = "selectCoupon";
	}
	
	/**
	 * Of these keys, only detaillink has a value that differs from its field name ("orderdetail").
	 */
	public static final class Tuan{
		/**历史订单，团购里面存在   字符串*/
		public static final String tuanorder = "tuanorder";
		/**ordername  字符串  团购名称*/
		public static final String ordername = "ordername";
		/**ordernum   字符串 订单编号*/
		public static final String ordernum = "ordernum";
		/**tel 字符串    电话（团购 联系我们 功能）*/
		public static final String tel = "tel";
		/**unitprice 字符串     价格*/
		public static final String unitprice = "unitprice";
		/**detaillink  字符串    web页面的详情页面*/
		public static final String detaillink = "orderdetail";
	}

}
