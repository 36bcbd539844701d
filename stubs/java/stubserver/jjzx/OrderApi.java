/*
 * Stand-in for the legacy program's own server: the /order/ and /pay/ paths. Orders are checked
 * (dates, free rooms, coupons, duplicates), stored, listed, cancelled (coupons back, refunds for
 * paid ones) and deleted; Alipay orders are handed out and confirmed by the Alipay result the app
 * reports back. Nothing is paid unless that result says so.
 */
package stubserver.jjzx;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OrderApi {

	/** OrderDetail.StatusPayment. */
	private static final int TRY_PAY = 0;
	private static final int PAID = 1;
	private static final int NOT_PAID = 3;
	private static final int REFUNDED = 5;
	private static final String[] STATE_NAMES = { "C已取消", "E已接单", "I已入住", "J已拒绝", "N未到店", "O已离店",
			"R预订中", "V有效", "D已删除" };
	private static final Pattern TRADE_NO = Pattern.compile("out_trade_no=\"([^\"]*)\"");

	private final Store store;

	OrderApi(Store store) {
		this.store = store;
	}

	void register(Map<String, Wire.Route> paths) {
		paths.put("/order/orderList.json", new Wire.Route(this::orderList, true));
		paths.put("/order/deleteOrder.json", new Wire.Route(this::deleteOrder, true));
		paths.put("/order/orderDetail.json", new Wire.Route(this::orderDetail, true));
		paths.put("/order/cancelOrder.json", new Wire.Route(this::cancelOrder, true));
		paths.put("/order/createOrder.json", new Wire.Route(this::createOrder, true));
		paths.put("/order/getAvailableCoupons.json", new Wire.Route(this::availableCoupons, false));
		paths.put("/pay/tryPay.json", new Wire.Route(this::tryPay, true));
		paths.put("/pay/doAlipay.json", new Wire.Route(this::doAlipay, true));
		paths.put("/pay/alipayCallBack.json", new Wire.Route(this::alipayCallBack, true));
	}

	private static JSONObject returnVal(String value) {
		JSONObject o = new JSONObject(true);
		o.put("ReturnVal", value);
		return o;
	}

	/** A member's orders (guestId) or a guest's (tel), not deleted (isDelete 0), newest first. */
	private Object orderList(Wire.Request r) throws Wire.Refusal {
		String guestId = r.param("guestId");
		String tel = r.param("tel");
		if (guestId.isEmpty() && tel.isEmpty()) {
			throw new Wire.Refusal(Wire.BAD_REQUEST, "缺少用户信息");
		}
		LocalDate from = Store.date(r.param("startDate"));
		LocalDate to = Store.date(r.param("endDate"));
		String deleted = r.param("isDelete");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < store.orders.size(); i++) {
			JSONObject o = store.orders.getJSONObject(i);
			boolean mine = guestId.isEmpty() ? o.getString("guestId").isEmpty()
					&& (tel.equals(o.getString("mobile")) || tel.equals(o.getString("tel")))
					: guestId.equals(o.getString("guestId"));
			LocalDate made = Store.date(o.getString("dt").substring(0, 10));
			if (mine && (deleted.isEmpty() || deleted.equals(o.getString("deleted")))
					&& (from == null || !made.isBefore(from)) && (to == null || !made.isAfter(to))) {
				found.add(o);
			}
		}
		Comparator<JSONObject> byTime = Comparator.comparing((JSONObject o) -> o.getString("dt"));
		Collections.sort(found, "1".equals(r.param("sort")) ? byTime : byTime.reversed());
		int size = Math.max(1, r.integer("pageSize", 10));
		int index = Math.max(1, r.integer("pageIndex", 1));
		JSONArray list = new JSONArray();
		for (int i = (index - 1) * size; i < Math.min(found.size(), index * size); i++) {
			list.add(listItem(found.get(i)));
		}
		JSONObject pageInfo = new JSONObject();
		pageInfo.put("allPage", (found.size() + size - 1) / size);
		JSONArray pages = new JSONArray();
		pages.add(pageInfo);
		JSONObject result = new JSONObject(true);
		result.put("ResvList", list);
		result.put("PageInfo", pages);
		return Wire.ok(result);
	}

	private JSONObject listItem(JSONObject order) {
		JSONObject h = store.hotel(order.getString("unitId"));
		JSONObject o = new JSONObject(true);
		o.put("Brand", h.getIntValue("brand"));
		o.put("HotelName", h.getString("name"));
		o.put("ResvStates", order.getString("state"));
		o.put("DT", order.getString("dt"));
		o.put("ArrD", Store.date(order.getString("arrD")).format(Store.COMPACT));
		o.put("DepD", Store.date(order.getString("depD")).format(Store.COMPACT));
		o.put("ResvId", order.getString("resvId"));
		o.put("UnitId", order.getString("unitId"));
		o.put("IsDelete", order.getIntValue("deleted"));
		o.put("PaymentStatus", order.getIntValue("payment"));
		o.put("IsSupportAlipry", h.getString("alipay"));
		o.put("IsSupport99Bill", "0");
		return o;
	}

	/** Whether the mobile is the order's contact's or its member's. */
	private boolean owns(JSONObject order, String mobile) {
		JSONObject user = store.userByGuestId(order.getString("guestId"));
		return !mobile.isEmpty() && (mobile.equals(order.getString("mobile")) || mobile.equals(order.getString("tel"))
				|| user != null && mobile.equals(user.getString("TelMobile")));
	}

	/** Hides a finished order from the lists (I0000); orders still holding rooms must be cancelled first. */
	private Object deleteOrder(Wire.Request r) {
		JSONObject order = store.order(r.param("resvId"));
		if (order == null || !owns(order, r.param("mobile"))) {
			return Wire.ok(returnVal("I0301"));
		}
		if (Store.holds(order)) {
			return Wire.ok(returnVal("I0310"));
		}
		order.put("deleted", 1);
		return Wire.ok(returnVal("I0000"));
	}

	private Object orderDetail(Wire.Request r) throws Wire.Refusal {
		JSONObject order = store.order(r.param("resvId"));
		if (order == null) {
			throw new Wire.Refusal(Wire.NOT_FOUND, "订单不存在");
		}
		JSONObject h = store.hotel(order.getString("unitId"));
		JSONObject room = Store.room(h, order.getString("rmtpId"));
		JSONObject d = new JSONObject(true);
		d.put("ArrD", Store.date(order.getString("arrD")).format(Store.COMPACT));
		d.put("DepD", Store.date(order.getString("depD")).format(Store.COMPACT));
		d.put("Address", h.getString("addr"));
		d.put("UnitId", h.getString("id"));
		d.put("ResvId", order.getString("resvId"));
		d.put("HotelTel", h.getString("tel"));
		d.put("HotelName", h.getString("name"));
		d.put("Contact", order.getString("name"));
		d.put("Tel", order.getString("mobile"));
		d.put("Status", stateName(order.getString("state")));
		d.put("DT", order.getString("dt"));
		d.put("Amount", String.valueOf(Store.amount(order)));
		JSONArray nights = new JSONArray();
		JSONArray prices = order.getJSONArray("prices");
		LocalDate arr = Store.date(order.getString("arrD"));
		for (int i = 0; i < prices.size(); i++) {
			JSONObject night = new JSONObject(true);
			night.put("Date", arr.plusDays(i).format(Store.COMPACT));
			night.put("DayPrice", prices.getIntValue(i) + "×" + order.getIntValue("rooms"));
			nights.add(night);
		}
		d.put("DatePrices", nights);
		JSONArray coupons = new JSONArray();
		if (order.getIntValue("couponNum") > 0) {
			JSONObject type = store.couponType(order.getString("couponId"));
			JSONObject c = new JSONObject(true);
			c.put("CouponName", type == null ? order.getString("couponId") : type.getString("title"));
			c.put("CouponCount", order.getString("couponNum"));
			c.put("CouponAmount", order.getString("couponAmount"));
			coupons.add(c);
		}
		d.put("couponInfo", coupons);
		d.put("JianJie", h.getString("about"));
		d.put("City", store.city(h.getString("city")).getString("name"));
		d.put("Jingdu", h.getDoubleValue("lng"));
		d.put("Weidu", h.getDoubleValue("lat"));
		d.put("IsSupportAlipry", h.getIntValue("alipay"));
		d.put("IsSupportUnionpay", h.getIntValue("unionpay"));
		d.put("PaymentStatus", order.getIntValue("payment"));
		d.put("AliPayText", store.site.getString("aliPayText"));
		d.put("UnionPayText", store.site.getString("unionPayText"));
		d.put("RmtpName", room.getString("name"));
		d.put("RmtpId", room.getString("id"));
		d.put("ResvNum", order.getString("rooms"));
		return Wire.ok(d);
	}

	/** "R-预订中": the state letter first, as OrderDetail.Status is read. */
	private static String stateName(String state) {
		for (String s : STATE_NAMES) {
			if (s.startsWith(state)) {
				return state + "-" + s.substring(1);
			}
		}
		return state;
	}

	/**
	 * Cancels a booking (R) or accepted (E) order of the mobile's, giving its coupons back: C0005
	 * unpaid, C0000 paid and refunded (up to 24 hours before check-in, C0011 after that).
	 */
	private Object cancelOrder(Wire.Request r) {
		String resvId = r.param("resvId");
		JSONObject order = store.order(resvId);
		String value;
		if (resvId.isEmpty()) {
			value = "C0001";
		} else if (order == null) {
			value = "C0002";
		} else if (!owns(order, r.param("mobile"))) {
			value = "I0301";
		} else if (!"R".equals(order.getString("state")) && !"E".equals(order.getString("state"))) {
			value = "I0310";
		} else if (order.getIntValue("payment") == PAID && !store.now()
				.isBefore(Store.date(order.getString("arrD")).atTime(12, 0).minusHours(24))) {
			value = "C0011";
		} else {
			value = order.getIntValue("payment") == PAID ? "C0000" : "C0005";
			if (order.getIntValue("payment") == PAID) {
				order.put("payment", REFUNDED);
			}
			order.put("state", "C");
			JSONObject held = Store.holding(store.userByGuestId(order.getString("guestId")), order.getString("couponId"));
			if (held != null) {
				held.put("count", held.getIntValue("count") + order.getIntValue("couponNum"));
				held.put("used", Math.max(0, held.getIntValue("used") - order.getIntValue("couponNum")));
			}
		}
		return Wire.ok(returnVal(value));
	}

	/** Whether a coupon type may be used on this stay in this hotel's room type. */
	private boolean usable(JSONObject type, JSONObject hotel, JSONObject room, LocalDate arr, LocalDate dep) {
		return !store.expired(type) && listed(type.getString("useUnitId"), hotel.getString("id"))
				&& listed(type.getString("useCity"), hotel.getString("city"))
				&& listed(type.getString("useRmTpId"), room.getString("id"))
				&& !arr.isBefore(Store.date(type.getString("resStart"))) && !dep.isAfter(Store.date(type.getString("resEnd")))
				&& arr.toEpochDay() - store.today().toEpochDay() >= type.getIntValue("dateAhead");
	}

	/** An empty list allows everything; otherwise the comma-separated list must hold the value. */
	private static boolean listed(String list, String value) {
		if (list == null || list.isEmpty()) {
			return true;
		}
		for (String item : list.split(",")) {
			if (item.trim().equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Books the room type: checks the stay, the contact, the member, duplicates, free rooms and the
	 * coupons, prices each night for the member's class, takes the coupons and stores the order as
	 * R (booking), unpaid. A refusal has no result and the reason as its message.
	 */
	private Object createOrder(Wire.Request r) throws Wire.Refusal {
		JSONObject h = store.hotel(r.param("unitId"));
		JSONObject room = Store.room(h, r.param("rmtpId"));
		String name = r.param("name");
		String mobile = r.param("mobile");
		if (room == null || name.isEmpty()) {
			throw new Wire.Refusal(Wire.BAD_REQUEST, "传递参数有问题");
		}
		if (!Store.mobileOk(mobile)) {
			throw new Wire.Refusal(Wire.BAD_REQUEST, "系统不支持当前提交的手机号规则");
		}
		LocalDate arr = Store.date(r.param("arrD"));
		LocalDate dep = Store.date(r.param("depD"));
		int rooms = r.integer("resvRoomNum", 0);
		String problem = store.stayProblem(arr, dep, rooms);
		if (problem != null) {
			throw new Wire.Refusal(Wire.BAD_REQUEST, problem);
		}
		String guestId = r.param("guestId");
		JSONObject user = store.userByGuestId(guestId);
		if (!guestId.isEmpty() && user == null) {
			throw new Wire.Refusal(Wire.BAD_REQUEST, "根据guestId获取指用户信息接口异常");
		}
		if (user == null && !"2".equals(room.getString("type"))) {
			throw new Wire.Refusal(Wire.BAD_REQUEST, "该房型仅限会员预订，请先登录");
		}
		for (int i = 0; i < store.orders.size(); i++) {
			JSONObject o = store.orders.getJSONObject(i);
			if (Store.holds(o) && mobile.equals(o.getString("mobile")) && h.getString("id").equals(o.getString("unitId"))
					&& room.getString("id").equals(o.getString("rmtpId")) && arr.toString().equals(o.getString("arrD"))
					&& dep.toString().equals(o.getString("depD"))) {
				throw new Wire.Refusal(Wire.BAD_REQUEST, "系统不支持重复预订");
			}
		}
		if (store.freeOver(h, room, arr, dep) < rooms) {
			throw new Wire.Refusal(Wire.BAD_REQUEST, "预订期间满房");
		}
		int nights = (int) (dep.toEpochDay() - arr.toEpochDay());
		int couponNum = Math.max(0, r.integer("couponNum", 0));
		JSONObject type = store.couponType(r.param("couponId"));
		JSONObject held = Store.holding(user, r.param("couponId"));
		if (couponNum > 0) {
			if (type == null || held == null || held.getIntValue("count") < couponNum || couponNum > nights * rooms) {
				throw new Wire.Refusal(Wire.BAD_REQUEST, "优惠券张数不符合要求");
			}
			if (!usable(type, h, room, arr, dep)) {
				throw new Wire.Refusal(Wire.BAD_REQUEST, "预订的离店时间超过了优惠券的使用截至日期");
			}
		}
		String memberClass = user == null ? "" : user.getString("MemberClass");
		JSONArray prices = new JSONArray();
		for (LocalDate d = arr; d.isBefore(dep); d = d.plusDays(1)) {
			prices.add(Store.userPrice(h, room, memberClass, d));
		}
		JSONObject order = new JSONObject(true);
		order.put("resvId", store.nextId("JJ"));
		order.put("guestId", user == null ? "" : guestId);
		order.put("unitId", h.getString("id"));
		order.put("rmtpId", room.getString("id"));
		order.put("arrD", arr.toString());
		order.put("depD", dep.toString());
		order.put("rooms", rooms);
		order.put("name", name);
		order.put("mobile", mobile);
		order.put("tel", r.param("tel").isEmpty() ? mobile : r.param("tel"));
		order.put("state", "R");
		order.put("payment", NOT_PAID);
		order.put("dt", store.nowText());
		order.put("prices", prices);
		order.put("couponId", couponNum > 0 ? type.getString("id") : "");
		order.put("couponNum", couponNum);
		order.put("couponAmount", couponNum > 0 ? type.getIntValue("amount") : 0);
		order.put("deleted", 0);
		order.put("enterprise", "1".equals(r.param("isEnterprise")) && user != null && user.getBooleanValue("company") ? 1 : 0);
		store.orders.add(order);
		if (couponNum > 0) {
			held.put("count", held.getIntValue("count") - couponNum);
			held.put("used", held.getIntValue("used") + couponNum);
		}
		JSONObject result = new JSONObject(true);
		result.put("Message", "订单提交成功");
		result.put("ResvId", order.getString("resvId"));
		result.put("ReturnVal", "0001");
		return Wire.ok(result);
	}

	/** The member's coupon types usable on the stay; num is how many apply (one a room-night). */
	private Object availableCoupons(Wire.Request r) {
		JSONObject user = store.userByGuestId(r.param("guestId"));
		JSONObject h = store.hotel(r.param("unitId"));
		JSONObject room = Store.room(h, r.param("rmtpId"));
		LocalDate arr = Store.date(r.param("arrD"));
		LocalDate dep = Store.date(r.param("depD"));
		int rooms = Math.max(1, r.integer("resvRoomNum", 1));
		JSONArray list = new JSONArray();
		if (user != null && room != null && arr != null && dep != null && dep.isAfter(arr)) {
			JSONArray holdings = user.getJSONArray("coupons");
			for (int i = 0; i < holdings.size(); i++) {
				JSONObject held = holdings.getJSONObject(i);
				JSONObject type = store.couponType(held.getString("type"));
				if (held.getIntValue("count") > 0 && usable(type, h, room, arr, dep)) {
					JSONObject g = new JSONObject(true);
					g.put("CouponID", type.getString("id"));
					g.put("Description", type.getString("description"));
					g.put("Amount", type.getFloatValue("amount"));
					g.put("GetMaxTimes", type.getIntValue("getMaxTimes"));
					g.put("ResStarttime", type.getString("resStart"));
					g.put("ResEndTime", type.getString("resEnd"));
					g.put("Title", type.getString("title"));
					g.put("endtime", type.getString("end").substring(0, 10));
					g.put("UseUnitId", type.getString("useUnitId"));
					g.put("UseFlag", "1");
					g.put("DateAhead", type.getIntValue("dateAhead"));
					g.put("num", Math.min(held.getIntValue("count"), (int) (dep.toEpochDay() - arr.toEpochDay()) * rooms));
					list.add(g);
				}
			}
		}
		JSONObject result = new JSONObject(true);
		result.put("CouponList", list);
		return Wire.ok(result);
	}

	/** The app is about to pay: an unpaid order becomes "trying to pay" (I0000). */
	private Object tryPay(Wire.Request r) {
		JSONObject order = store.order(r.param("resvId"));
		if (order == null || !payable(order)) {
			return Wire.ok(returnVal("0"));
		}
		order.put("payment", TRY_PAY);
		return Wire.ok(returnVal("I0000"));
	}

	/** Booking or accepted, not paid yet (OrderDetail.canAliPay). */
	private static boolean payable(JSONObject order) {
		int payment = order.getIntValue("payment");
		return "RE".contains(order.getString("state")) && (payment == TRY_PAY || payment == NOT_PAID);
	}

	/** The Alipay order text for the order (subject = ResvId, totalFee its amount) and its sign. */
	private Object doAlipay(Wire.Request r) throws Wire.Refusal {
		JSONObject order = store.order(r.param("subject"));
		if (!"alipay".equals(r.param("service")) || order == null) {
			throw new Wire.Refusal(Wire.BAD_REQUEST, "订单不存在");
		}
		JSONObject h = store.hotel(order.getString("unitId"));
		if (!payable(order) || h.getIntValue("alipay") != 1) {
			throw new Wire.Refusal(Wire.BAD_REQUEST, "该订单不能使用支付宝支付");
		}
		String amount = String.valueOf(Store.amount(order));
		if (!amount.equals(r.param("totalFee"))) {
			throw new Wire.Refusal(Wire.BAD_REQUEST, "支付金额不符");
		}
		String content = "partner=\"2088000000000000\"&seller_id=\"pay@jjzx.example\"&out_trade_no=\""
				+ order.getString("resvId") + "\"&subject=\"" + order.getString("resvId") + "\"&body=\"" + h.getString("name")
				+ "\"&total_fee=\"" + amount + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		store.payments.put(order.getString("resvId"), content);
		JSONObject result = new JSONObject(true);
		result.put("content", content);
		result.put("signKey", Wire.md5(content.getBytes(StandardCharsets.UTF_8)));
		return Wire.ok(result);
	}

	/**
	 * Alipay's result as the app got it: paid (ReturnVal 1) when it is the order text this server
	 * handed out with success="true" and a sign; the order is then paid and accepted (E).
	 * Anything else is 0.
	 */
	private Object alipayCallBack(Wire.Request r) {
		String content = r.param("content");
		Matcher m = TRADE_NO.matcher(content);
		JSONObject order = m.find() ? store.order(m.group(1)) : null;
		String issued = order == null ? null : store.payments.get(order.getString("resvId"));
		if (issued == null || !content.startsWith(issued) || !content.contains("success=\"true\"")
				|| r.param("sign").isEmpty() || !"CallBack".equals(r.param("service"))) {
			return Wire.ok(returnVal("0"));
		}
		if (payable(order)) {
			order.put("payment", PAID);
			order.put("state", "E");
		}
		return Wire.ok(returnVal(order.getIntValue("payment") == PAID ? "1" : "0"));
	}
}
