/*
 * Stand-in for the hotel app's own server: booking and paying. Verify checks a room, plan and
 * dates against the data and prices them (Rates); create stores the order; an order kept here
 * goes from booked (status 0, paid at the hotel: needPay 0) or to pay (status 5, an online-pay
 * plan: needPay 2) to paid, cancelled (status 1) or deleted (gone). Paying by balance takes the
 * sum from the user's balance as a bill (WalletApi); Alipay, WeChat and UnionPay only get their request data here, so
 * the order stays unpaid until a payment service says otherwise.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;

final class OrderApi {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** Most rooms one order may take. */
	private static final int MAX_ROOMS = 3;
	/** Minutes an online-pay order waits for its payment. */
	private static final int PAY_MINUTES = 30;

	private final Store store;

	OrderApi(Store store) {
		this.store = store;
	}

	void register(Map<String, Protocol.Handler> paths) {
		paths.put("/order/v1/verify", this::verify);
		paths.put("/order/v1/create", this::create);
		paths.put("/order/v1/detail", this::detail);
		paths.put("/order/v1/cancel", this::cancel);
		paths.put("/order/v1/delete", this::delete);
		paths.put("/order/v1/payVerify", this::payVerify);
		paths.put("/innmallpay/pay/impay/select", this::payCommit);
		paths.put("/wxpay/pay/v1/unifiedOrder", this::weixinPay);
		paths.put("/innmallpay/pay/unionpay/select", this::unionPay);
	}

	/** A priced stay of one room on one plan; fail is the refusal text when it can't be booked. */
	private static final class Stay {
		String fail;
		JSONObject hotel;
		JSONObject room;
		JSONObject plan;
		Rates rates;
		int rooms;
		int left;
		int total;
		int avg;
	}

	private Stay stay(Protocol.Request r, JSONObject user, String roomsParam) {
		Stay s = new Stay();
		s.hotel = store.hotel(r.param("hid"));
		if (s.hotel == null) {
			s.fail = "没有找到这家酒店";
			return s;
		}
		JSONArray rooms = s.hotel.getJSONArray("rooms");
		for (int i = 0; i < rooms.size(); i++) {
			if (rooms.getJSONObject(i).getString("id").equals(r.param("roomId"))) {
				s.room = rooms.getJSONObject(i);
			}
		}
		LocalDate in;
		LocalDate out;
		try {
			in = LocalDate.parse(r.param("checkin"));
			out = LocalDate.parse(r.param("checkout"));
		} catch (DateTimeParseException e) {
			s.fail = "入住日期有误";
			return s;
		}
		if (s.room == null) {
			s.fail = "没有这个房型";
		} else if (in.isBefore(LocalDate.now()) || !out.isAfter(in)) {
			s.fail = "入住日期有误";
		}
		if (s.fail != null) {
			return s;
		}
		s.rates = new Rates(store, in.toString(), out.toString(), user);
		double corporate = 1;
		String planId = r.param("ratePlanId");
		for (JSONObject p : s.rates.plans(s.hotel)) {
			if (p.getString("id").equals(planId)) {
				s.plan = p;
			}
		}
		if (s.plan == null && planId.startsWith("CORP-")) {
			String code = planId.substring(5);
			String group = Store.groupOf(s.hotel.getString("hid"));
			JSONArray bound = user.getJSONObject("corporations").getJSONArray(group);
			JSONArray corps = store.site.getJSONObject("corporations").getJSONArray(group);
			for (int i = 0; bound != null && bound.contains(code) && corps != null && i < corps.size(); i++) {
				if (code.equals(corps.getJSONObject(i).getString("set_code"))) {
					corporate = corps.getJSONObject(i).getDoubleValue("discount");
					s.plan = new JSONObject();
					s.plan.put("id", planId);
					s.plan.put("name", corps.getJSONObject(i).getString("set_name") + "协议价");
					s.plan.put("payment", "到店付");
				}
			}
		}
		if (s.plan == null) {
			s.fail = "该价格已不可预订";
			return s;
		}
		s.rooms = Math.max(1, (int) r.number(roomsParam, 1));
		s.left = s.rates.roomsLeft(s.hotel, s.room);
		if (s.left < s.rooms) {
			s.fail = s.left == 0 ? "该房型已满房" : "该房型仅剩" + s.left + "间";
			return s;
		}
		Rates.Quote q = s.rates.quote(s.hotel, s.room, s.plan, corporate, s.rates.memberFactor());
		s.avg = q.avg;
		s.total = q.total * s.rooms;
		return s;
	}

	private static boolean online(JSONObject plan) {
		return "在线付".equals(plan.getString("payment"));
	}

	/** OrderVerifyInfo: the price of the stay and the form the confirm screen shows. */
	private Object verify(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		Stay s = stay(r, user, "roomNum");
		if (s.fail != null) {
			return Protocol.fail(s.fail);
		}
		JSONObject info = new JSONObject(true);
		info.put("channelName", s.hotel.getString("brand"));
		info.put("fnPrice", String.valueOf(s.avg));
		info.put("totalPrice", String.valueOf(s.total));
		info.put("priceTip", s.rates.nights() + "晚共" + s.total + "元");
		info.put("userRank", s.rates.tier());

		JSONArray guest = new JSONArray();
		JSONObject addRoom = row("addRoom", "房间数", "roomNum", s.rooms + "间");
		JSONObject detail = new JSONObject();
		detail.put("maxNum", Math.min(MAX_ROOMS, s.left));
		detail.put("ifCustomer", 1);
		addRoom.put("detail", detail);
		guest.add(addRoom);
		guest.add(row("edit", "入住人", "guestname", user.getString("name")));
		guest.add(row("edit", "联系电话", "contactphone", user.getString("phone")));
		JSONArray price = new JSONArray();
		price.add(row("basic", "价格", "plan", s.plan.getString("name")));
		price.add(row("basic", "房费", "price", "￥" + s.total + "（" + s.rates.nights() + "晚）"));
		price.add(row("basic", "支付方式", "payment", s.plan.getString("payment")));

		JSONObject result = new JSONObject(true);
		result.put("tips", online(s.plan) ? "该价格需在线支付，请在下单后" + PAY_MINUTES + "分钟内完成支付" : "");
		result.put("orderInfo", info);
		JSONArray groups = new JSONArray();
		groups.add(group("入住信息", guest));
		groups.add(group("费用", price));
		result.put("groups", groups);
		return Protocol.ok(result);
	}

	private static JSONObject row(String type, String label, String id, String value) {
		JSONObject row = new JSONObject(true);
		row.put("type", type);
		row.put("key", label);
		row.put("name", id);
		row.put("value", value);
		return row;
	}

	private static JSONObject group(String name, JSONArray rows) {
		JSONObject g = new JSONObject(true);
		g.put("name", name);
		g.put("rows", rows);
		return g;
	}

	/**
	 * OrderCreateInfo: a new order for the signed-in user, stored unpaid; refused when the guest
	 * names or phone are missing or the price changed since the verify.
	 */
	private Object create(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		Stay s = stay(r, user, "roomcount");
		if (s.fail != null) {
			return Protocol.fail(s.fail);
		}
		String[] names = r.param("guestname").split(",");
		for (String name : names) {
			if (name.trim().isEmpty()) {
				return Protocol.fail("请填写入住人姓名");
			}
		}
		if (!r.param("contactphone").matches("1\\d{10}")) {
			return Protocol.fail("请填写正确的联系电话");
		}
		if (!String.valueOf(s.total).equals(r.param("price_total"))) {
			return Protocol.fail("价格已变化，请重新预订");
		}
		LocalDateTime now = LocalDateTime.now();
		int n = store.nextSerial();
		boolean online = online(s.plan);
		JSONObject o = new JSONObject(true);
		o.put("userId", user.getString("userId"));
		o.put("innerId", String.valueOf(n));
		o.put("orderId", "JJ" + now.format(DateTimeFormatter.BASIC_ISO_DATE) + n);
		o.put("hid", s.hotel.getString("hid"));
		o.put("hotelName", s.hotel.getString("name"));
		o.put("roomType", s.room.getString("id"));
		o.put("roomTypeDesc", s.room.getString("name"));
		o.put("ratePlanId", s.plan.getString("id"));
		o.put("checkIn", s.rates.in.toString());
		o.put("checkOut", s.rates.out.toString());
		o.put("checkInDesc", s.rates.in.format(DateTimeFormatter.ofPattern("MM月dd日")));
		o.put("checkOutDesc", s.rates.out.format(DateTimeFormatter.ofPattern("MM月dd日")));
		o.put("totalPrice", String.valueOf(s.total));
		o.put("payMode", online ? "在线支付" : "到店付款");
		o.put("lat", s.hotel.getString("lat"));
		o.put("lnt", s.hotel.getString("lng"));
		o.put("status", online ? 5 : 0);
		o.put("statusDesc", online ? "待支付" : "预订成功");
		o.put("roomNum", s.rooms);
		o.put("createTime", now.format(TIME));
		o.put("canDel", 0);
		o.put("delDesc", "未完成的订单不能删除");
		o.put("refundForbidden", "N");
		o.put("guestName", r.param("guestname"));
		o.put("contactPhone", r.param("contactphone"));
		o.put("userRank", s.rates.tier());
		o.put("needPay", online ? 2 : 0);
		o.put("payStatus", 0);
		o.put("payBefore", online ? now.plusMinutes(PAY_MINUTES).format(TIME) : "");
		store.orders.add(o);

		JSONObject result = new JSONObject(true);
		result.put("innerId", o.getString("innerId"));
		result.put("outId", o.getString("orderId"));
		result.put("status", o.getIntValue("status"));
		result.put("statusDesc", o.getString("statusDesc"));
		result.put("payInfo", payInfo(o));
		JSONObject basic = new JSONObject();
		basic.put("price_total", o.getString("totalPrice"));
		basic.put("userrank", o.getString("userRank"));
		result.put("basicInfo", basic);
		return Protocol.answer(1, "预订成功", result);
	}

	/** Order.PayInfo of a stored order. */
	private static JSONObject payInfo(JSONObject o) {
		JSONObject p = new JSONObject(true);
		int needPay = o.getIntValue("needPay");
		int payStatus = o.getIntValue("payStatus");
		p.put("needPay", needPay);
		p.put("payStatus", payStatus);
		p.put("payStatusDesc", payStatus == 1 ? "已支付" : payStatus == 2 ? "已退款" : needPay == 0 ? "" : "待支付");
		p.put("needPayDesc", needPay == 2 ? "请在" + o.getString("payBefore") + "前完成支付，逾期订单将自动取消" : "");
		p.put("payAmount", o.getString("totalPrice"));
		p.put("payBeforeTime", needPay == 2 && payStatus == 0 ? o.getString("payBefore") : "");
		p.put("payType", o.getIntValue("payType"));
		return p;
	}

	/** The user's stored order by innerId, or by the outer orderId; an unpaid order past its time is cancelled. */
	private JSONObject order(JSONObject user, String inner, String outer) {
		for (int i = 0; i < store.orders.size(); i++) {
			JSONObject o = store.orders.getJSONObject(i);
			if (user.getString("userId").equals(o.getString("userId"))
					&& (!inner.isEmpty() && inner.equals(o.getString("innerId"))
							|| !outer.isEmpty() && outer.equals(o.getString("orderId")))) {
				String before = o.getString("payBefore");
				if (o.getIntValue("status") == 5 && before != null && !before.isEmpty()
						&& LocalDateTime.now().isAfter(LocalDateTime.parse(before, TIME))) {
					setCancelled(o, "超时未支付，已取消");
				}
				return o;
			}
		}
		return null;
	}

	private static void setCancelled(JSONObject o, String desc) {
		o.put("status", 1);
		o.put("statusDesc", desc);
		o.put("needPay", 0);
		o.put("canDel", 1);
		o.put("delDesc", "");
	}

	/** The detail answer read by protocol.parser.OrderDetailParser. */
	private Object detail(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		JSONObject o = order(user, r.param("innerId"), r.param("orderId"));
		if (o == null) {
			return Protocol.fail("订单不存在");
		}
		JSONObject hotel = store.hotel(o.getString("hid"));
		int status = o.getIntValue("status");
		JSONObject st = new JSONObject(true);
		st.put("status", status);
		st.put("statusDesc", o.getString("statusDesc"));
		st.put("tips", status == 0 || status == 5 ? "房间将为您保留至入住当天18:00" : "");
		st.put("color", status == 0 || status == 5 ? "#e64340" : "#999999");
		st.put("refundForbidden", o.getString("refundForbidden"));
		JSONObject b = new JSONObject(true);
		b.put("innerId", o.getString("innerId"));
		b.put("outid", o.getString("orderId"));
		b.put("hid", o.getString("hid"));
		b.put("hotelPrefix", hotel == null ? "" : hotel.getString("brand"));
		b.put("hotelName", o.getString("hotelName"));
		b.put("roomName", o.getString("roomTypeDesc"));
		b.put("hotelAddress", hotel == null ? "" : hotel.getString("address"));
		b.put("hotelTel", hotel == null ? "" : hotel.getString("phone"));
		b.put("lat", o.getDoubleValue("lat"));
		b.put("lnt", o.getDoubleValue("lnt"));
		b.put("checkIn", o.getString("checkIn"));
		b.put("checkOut", o.getString("checkOut"));
		b.put("totalPrice", o.getString("totalPrice"));
		b.put("payMode", o.getString("payMode"));
		b.put("roomNum", o.getIntValue("roomNum"));
		b.put("createTime", o.getString("createTime"));
		b.put("userRank", o.getString("userRank"));
		b.put("payInfo", payInfo(o));
		if (status == 4) {
			JSONObject comments = new JSONObject(true);
			boolean done = o.getBooleanValue("commented");
			comments.put("name", "酒店点评");
			comments.put("note", done ? "已点评" : "点评入住体验");
			comments.put("color", done ? "#999999" : "#ff8a00");
			comments.put("hasComment", done ? "1" : "0");
			b.put("comments", comments);
		}
		JSONArray rows = new JSONArray();
		rows.add(row("basic", "订单号", "orderId", o.getString("orderId")));
		rows.add(row("basic", "入住人", "guestname", o.containsKey("guestName") ? o.getString("guestName") : user.getString("name")));
		rows.add(row("basic", "联系电话", "contactphone", o.containsKey("contactPhone") ? o.getString("contactPhone") : user.getString("phone")));
		rows.add(row("basic", "下单时间", "createTime", o.getString("createTime")));
		rows.add(row("basic", "订单金额", "totalPrice", "￥" + o.getString("totalPrice")));
		JSONArray groups = new JSONArray();
		groups.add(group("订单信息", rows));
		JSONObject result = new JSONObject(true);
		result.put("bookingType", 1);
		result.put("orderStatus", st);
		result.put("basicInfo", b);
		result.put("groups", groups);
		return Protocol.ok(result);
	}

	/** Cancels a booked or unpaid order before its check-in day is over; a balance payment goes back. */
	private Object cancel(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		JSONObject o = order(user, r.param("innerId"), r.param("orderId"));
		if (o == null) {
			return Protocol.fail("订单不存在");
		}
		int status = o.getIntValue("status");
		if (status != 0 && status != 5 || "Y".equals(o.getString("refundForbidden"))
				|| o.getString("checkIn").compareTo(LocalDate.now().toString()) < 0) {
			return Protocol.fail("该订单不能取消");
		}
		if (o.getIntValue("payStatus") == 1) {
			WalletApi.addBill(store, user, o.getIntValue("paidBalance"), "订单退款", o.getString("orderId"));
			o.put("payStatus", 2);
		}
		setCancelled(o, "已取消");
		return Protocol.answer(1, "订单已取消", null);
	}

	/** Deletes a finished (cancelled or checked-out) order: it leaves the list and the detail. */
	private Object delete(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		JSONObject o = order(user, r.param("innerId"), r.param("orderId"));
		if (o == null) {
			return Protocol.fail("订单不存在");
		}
		if (o.getIntValue("canDel") != 1) {
			String desc = o.getString("delDesc");
			return Protocol.fail(desc == null || desc.isEmpty() ? "该订单暂时不可删除" : desc);
		}
		store.orders.remove(o);
		return Protocol.answer(1, "订单已删除", null);
	}

	/** The order when it may be paid now, or null. */
	private JSONObject payable(JSONObject o) {
		return o != null && (o.getIntValue("status") == 0 || o.getIntValue("status") == 5)
				&& o.getIntValue("needPay") != 0 && o.getIntValue("payStatus") == 0 ? o : null;
	}

	/**
	 * PayOptions: the ways to pay the order, the balance first with the part of it this order can
	 * use (at most its total: the pay screen shows the total less it as left to pay).
	 */
	private Object payVerify(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		JSONObject o = payable(order(user, r.param("innerId"), r.param("orderId")));
		if (o == null) {
			return Protocol.fail("该订单无需支付");
		}
		JSONArray types = new JSONArray();
		types.add(payType("balance", "余额支付",
				String.valueOf(Math.min(WalletApi.balance(store, user), o.getLongValue("totalPrice")))));
		types.add(payType("alipay", "支付宝", null));
		types.add(payType("wxpay", "微信支付", null));
		types.add(payType("unionpay", "银联支付", null));
		JSONObject innmall = new JSONObject(true);
		innmall.put("title", "在线支付");
		innmall.put("payTypes", types);
		innmall.put("pay_amount", "￥" + o.getString("totalPrice"));
		innmall.put("paynum", o.getString("totalPrice"));
		JSONObject result = new JSONObject(true);
		result.put("innmallPay", innmall);
		return Protocol.ok(result);
	}

	private static JSONObject payType(String type, String name, String value) {
		JSONObject t = new JSONObject(true);
		t.put("type", type);
		t.put("name", name);
		if (value != null) {
			t.put("value", value);
		}
		t.put("cancel_notice", "入住日前可免费取消，已付款项原路退回");
		return t;
	}

	/**
	 * SignResult. "balance" pays the whole sum from the balance now (msg "success", no sign);
	 * "alipay" signs an Alipay request for the sum less the balance part (cashPrice), which the
	 * balance pays only when Alipay reports the payment.
	 */
	private Object payCommit(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		JSONObject o = payable(order(user, r.param("id"), ""));
		if (o == null) {
			return Protocol.fail("该订单无需支付");
		}
		int total = o.getIntValue("totalPrice");
		if (!String.valueOf(total).equals(r.param("finalPrice"))) {
			return Protocol.fail("支付金额有误");
		}
		int balance = (int) WalletApi.balance(store, user);
		int cash = (int) r.number("cashPrice", 0);
		if (cash < 0 || cash > balance) {
			return Protocol.fail("余额不足");
		}
		String method = r.param("payMethod");
		if ("balance".equals(method)) {
			if (balance < total) {
				return Protocol.fail("余额不足");
			}
			WalletApi.addBill(store, user, -total, o.getString("hotelName"), o.getString("orderId"));
			o.put("paidBalance", total);
			o.put("payStatus", 1);
			o.put("payType", 1);
			o.put("status", 0);
			o.put("statusDesc", "已支付");
			return Protocol.answer(1, "success", null);
		}
		if (!"alipay".equals(method)) {
			return Protocol.fail("不支持的支付方式");
		}
		String content = "partner=\"" + store.site.getJSONObject("alipay").getString("pid") + "\"&out_trade_no=\""
				+ o.getString("orderId") + "\"&subject=\"" + o.getString("hotelName") + "\"&total_fee=\""
				+ Math.max(0, total - cash) + "\"&notify_url=\"" + store.base + "/innmallpay/alipay/notify\"";
		JSONObject result = new JSONObject(true);
		result.put("isSuccess", true);
		result.put("content", content);
		result.put("sign", Protocol.md5(content + Protocol.SALT));
		return Protocol.ok(result);
	}

	/** WeixinPayParam: the prepay request WeChat is asked to pay. */
	private Object weixinPay(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		JSONObject o = payable(order(user, r.param("order_id"), ""));
		if (o == null) {
			return Protocol.fail("该订单无需支付");
		}
		JSONObject result = new JSONObject(true);
		result.put("partnerid", "1200000000");
		result.put("prepay_id", "wx" + o.getString("orderId"));
		result.put("noncestr", Protocol.md5(o.getString("orderId") + System.nanoTime()).substring(0, 16));
		result.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		result.put("wxpackage", "Sign=WXPay");
		result.put("sign", Protocol.md5(result.getString("prepay_id") + result.getString("noncestr")).toUpperCase());
		return Protocol.ok(result);
	}

	/** WapPayHtmlResult: the bank's payment page for the card, which pays nothing here. */
	private Object unionPay(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		JSONObject o = payable(order(user, r.param("innmallInnerId"), ""));
		if (o == null) {
			return Protocol.fail("该订单无需支付");
		}
		if (!r.param("accNo").matches("\\d{12,19}")) {
			return Protocol.fail("请输入正确的银行卡号");
		}
		JSONObject result = new JSONObject();
		result.put("html", "<html><body><h3>银联在线支付</h3><p>订单 " + o.getString("orderId") + "，金额 "
				+ String.format("%.2f", r.number("txnAmt", 0) / 100) + " 元</p><p>银行暂不受理此卡的在线支付</p></body></html>");
		return Protocol.ok(result);
	}
}
