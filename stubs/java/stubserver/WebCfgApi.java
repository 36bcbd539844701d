/*
 * Stand-in for the hotel app's own server: the hotel-chain side. It sends the configurations
 * that webhacker.HttpTask runs against the chains' websites (here the one stand-in chain site,
 * started with this area), takes their run reports, tells a signed-in user's chain account, keeps
 * the member cards that users bind, the room status grabbed from the chains and the orders booked
 * on them (data file /hotelserver/webcfg.json). It adds the chain to the hotel page's rooms and to
 * order cancelling, so it is registered after HotelApi and OrderApi.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class WebCfgApi {

	private final Store store;
	private final ChainSite site;
	private final JSONObject data;
	/** Bound cards: user id to brand type to card. */
	private final Map<String, Map<String, JSONObject>> bound = new HashMap<String, Map<String, JSONObject>>();
	/** Room status grabbed from the chains: "hid checkIn checkOut" to the time and the rooms. */
	private final Map<String, JSONObject> grabbed = new HashMap<String, JSONObject>();
	/** The run reports (/webcfg/v1/webreport), oldest first. */
	final JSONArray reports = new JSONArray();

	WebCfgApi(Store store) {
		this.store = store;
		site = ChainSite.start(store.base);
		data = JSON.parseObject(read("/hotelserver/webcfg.json"));
	}

	void register(Map<String, Protocol.Handler> paths) {
		paths.put("/webcfg/v1/getconfig", this::config);
		paths.put("/webcfg/v1/webreport", this::report);
		paths.put("/webcfg/v1/querypasswd", this::account);
		paths.put("/mmb/v1/boundlist", this::boundList);
		paths.put("/mmb/v1/binding", this::bind);
		paths.put("/mmb/v1/mycard", this::myCard);
		paths.put("/mmb/v1/unbinding", this::unbind);
		paths.put("/webcfg/v1/grabreport", this::grabReport);
		paths.put("/order/v1/translate", this::translate);
		paths.put("/order/v1/upload", this::upload);
		final Protocol.Handler hotelDetail = paths.get("/hotel/union/hoteldetail");
		paths.put("/hotel/union/hoteldetail", r -> withChainRooms(r, hotelDetail.handle(r)));
		final Protocol.Handler orderCancel = paths.get("/order/v1/cancel");
		paths.put("/order/v1/cancel", r -> cancelOnChain(r, orderCancel));
	}

	/** The config of a rule aimed at the chain site; only the version when the app has it. */
	private Object config(Protocol.Request r) {
		JSONObject config = data.getJSONObject("configs").getJSONObject(r.param("rule"));
		if (config == null) {
			return Protocol.fail("没有该酒店的配置");
		}
		if (config.getString("cfg_version").equals(r.param("cfg_version"))) {
			JSONObject same = new JSONObject();
			same.put("cfg_version", config.getString("cfg_version"));
			return Protocol.ok(same);
		}
		return Protocol.ok(JSON.parseObject(config.toJSONString().replace("${site}", site.url()).replace("${server}", store.base)));
	}

	private Object report(Protocol.Request r) {
		reports.add(new JSONObject(new LinkedHashMap<String, Object>(r.params)));
		return Protocol.ok(null);
	}

	/** CardPwd: the login type of the brand, and the user's account there when one is known. */
	private Object account(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		String brand = r.param("brandType");
		JSONArray params = new JSONArray();
		JSONObject accounts = data.getJSONObject("accounts").getJSONObject(user.getString("userId"));
		JSONObject account = accounts == null ? null : accounts.getJSONObject(brand);
		if (account != null) {
			params.add(nameValue("username", account.getString("username")));
			params.add(nameValue("passwd", account.getString("passwd")));
		}
		String logintype = data.getJSONObject("logintypes").getString(brand);
		if (logintype != null) {
			params.add(nameValue("logintype", logintype));
		}
		JSONObject result = new JSONObject(true);
		result.put("brandType", brand);
		result.put("params", params);
		return Protocol.ok(result);
	}

	private static JSONObject nameValue(String name, String value) {
		JSONObject nv = new JSONObject(true);
		nv.put("name", name);
		nv.put("value", value);
		return nv;
	}

	private JSONObject brand(String brandType) {
		JSONArray brands = data.getJSONArray("brands");
		for (int i = 0; i < brands.size(); i++) {
			if (brands.getJSONObject(i).getString("brandType").equals(brandType)) {
				return brands.getJSONObject(i);
			}
		}
		return null;
	}

	private Map<String, JSONObject> cardsOf(JSONObject user) {
		Map<String, JSONObject> cards = bound.get(user.getString("userId"));
		if (cards == null) {
			cards = new LinkedHashMap<String, JSONObject>();
			bound.put(user.getString("userId"), cards);
		}
		return cards;
	}

	/** A brand's card as the lists show it: pictures as links, the bound values over it. */
	private JSONObject card(JSONObject brand, JSONObject bind) {
		JSONObject card = new JSONObject(true);
		card.putAll(brand);
		card.remove("group");
		for (String img : new String[] { "logo", "backImg", "backImg2" }) {
			card.put(img, store.img(brand.getString(img)));
		}
		if (bind != null) {
			card.putAll(bind);
		}
		return card;
	}

	/** CardListResult: bound cards and the brands that can still be bound, fast and high. */
	private Object boundList(Protocol.Request r) throws Protocol.Refusal {
		Map<String, JSONObject> cards = cardsOf(r.requireUser());
		JSONObject binding = group();
		JSONObject canbinding = group();
		JSONArray brands = data.getJSONArray("brands");
		for (int i = 0; i < brands.size(); i++) {
			JSONObject brand = brands.getJSONObject(i);
			JSONObject bind = cards.get(brand.getString("brandType"));
			(bind != null ? binding : canbinding).getJSONArray(brand.getString("group")).add(card(brand, bind));
		}
		JSONObject result = new JSONObject(true);
		result.put("binding", binding);
		result.put("canbinding", canbinding);
		return Protocol.ok(result);
	}

	private static JSONObject group() {
		JSONObject g = new JSONObject(true);
		g.put("fast", new JSONArray());
		g.put("high", new JSONArray());
		return g;
	}

	/** HotelCard: binds the member card read from the chain (a card number is required). */
	private Object bind(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		JSONObject brand = brand(r.param("brandType"));
		if (brand == null) {
			return Protocol.fail("暂不支持该酒店的会员卡");
		}
		if (brand.getIntValue("status") == 0) {
			return Protocol.fail(brand.getString("hint"));
		}
		if (r.param("cardNo").isEmpty() || r.param("username").isEmpty()) {
			return Protocol.fail("没有读取到会员卡信息，请重新登录酒店账号");
		}
		JSONObject bind = new JSONObject(true);
		bind.put("username", r.param("username"));
		bind.put("cardNo", r.param("cardNo"));
		bind.put("cardName", r.param("cardName").isEmpty() ? brand.getString("cardName") : r.param("cardName"));
		bind.put("point", r.param("userpoint"));
		bind.put("phone", r.param("mobile"));
		bind.put("name", r.param("name"));
		bind.put("bind", true);
		cardsOf(user).put(brand.getString("brandType"), bind);
		return Protocol.ok(card(brand, bind));
	}

	/** HotelCard (HotelCardParser) of a bound card. */
	private Object myCard(Protocol.Request r) throws Protocol.Refusal {
		JSONObject brand = brand(r.param("brandType"));
		JSONObject bind = brand == null ? null : cardsOf(r.requireUser()).get(brand.getString("brandType"));
		if (bind == null) {
			return Protocol.fail("该会员卡未绑定");
		}
		JSONObject card = card(brand, bind);
		card.put("mobile", bind.getString("phone"));
		JSONObject points = new JSONObject();
		points.put("count", bind.getString("point"));
		card.put("points", points);
		return Protocol.ok(card);
	}

	private Object unbind(Protocol.Request r) throws Protocol.Refusal {
		Map<String, JSONObject> cards = cardsOf(r.requireUser());
		JSONObject bind = cards.get(r.param("brandType"));
		if (bind == null) {
			return Protocol.fail("该会员卡未绑定");
		}
		cards.remove(r.param("brandType"));
		return Protocol.ok(null);
	}

	/** The room status that the app grabbed from the chain site (rooms: [{code, left}]). */
	private Object grabReport(Protocol.Request r) {
		JSONArray rooms = JSON.parseArray(r.param("rooms"));
		if (store.hotel(r.param("hid")) == null || rooms == null) {
			return Protocol.fail("房态数据有误");
		}
		JSONObject status = new JSONObject();
		status.put("time", System.currentTimeMillis());
		status.put("rooms", rooms);
		grabbed.put(r.param("hid") + " " + r.param("checkIn") + " " + r.param("checkOut"), status);
		JSONObject result = new JSONObject();
		result.put("grabStat", 1);
		return Protocol.ok(result);
	}

	/**
	 * The hotel page's rooms of a chain with a grab action: the rooms left are the ones grabbed
	 * from the chain within the last ten minutes; without those the answer asks the app to grab.
	 */
	private Object withChainRooms(Protocol.Request r, Object answer) {
		String action = data.getJSONObject("grab").getString(Store.groupOf(r.param("hid")));
		JSONObject result = answer instanceof JSONObject ? ((JSONObject) answer).getJSONObject("result") : null;
		JSONObject roomGroup = result == null || !result.containsKey("roomGroupStatus") ? null
				: result.getJSONObject("roomGroupStatus").getJSONObject("roomGroup");
		if (action == null || roomGroup == null) {
			return answer;
		}
		JSONObject status = grabbed.get(r.param("hid") + " " + roomGroup.getString("checkIn") + " " + roomGroup.getString("checkOut"));
		if (status == null || System.currentTimeMillis() - status.getLongValue("time") > 10 * 60 * 1000) {
			JSONArray params = new JSONArray();
			params.add(keyValue("hotel", r.param("hid")));
			params.add(keyValue("checkin", roomGroup.getString("checkIn")));
			params.add(keyValue("checkout", roomGroup.getString("checkOut")));
			JSONObject grab = new JSONObject(true);
			grab.put("action", action);
			grab.put("rule", Store.groupOf(r.param("hid")));
			grab.put("params", params);
			JSONArray grabs = new JSONArray();
			grabs.add(grab);
			result.put("grab", grabs);
			return answer;
		}
		Map<String, Integer> left = new HashMap<String, Integer>();
		JSONArray rooms = status.getJSONArray("rooms");
		for (int i = 0; i < rooms.size(); i++) {
			left.put(rooms.getJSONObject(i).getString("code"), rooms.getJSONObject(i).getIntValue("left"));
		}
		for (String list : new String[] { "hdRooms", "starHdRooms" }) {
			JSONArray views = roomGroup.getJSONArray(list);
			for (int i = 0; views != null && i < views.size(); i++) {
				setLeft(views.getJSONObject(i), left);
				JSONArray favorable = views.getJSONObject(i).getJSONArray("favorableRooms");
				for (int f = 0; favorable != null && f < favorable.size(); f++) {
					setLeft(favorable.getJSONObject(f), left);
				}
			}
		}
		return answer;
	}

	/** Puts the rooms left into a room's booking and description, as the hotel page shows them. */
	private static void setLeft(JSONObject view, Map<String, Integer> left) {
		JSONObject booking = view.getJSONObject("booking");
		Integer n = booking == null ? null : left.get(booking.getString("roomId"));
		if (n == null) {
			return;
		}
		booking.put("status", n > 0 ? 1 : 0);
		booking.put("button", n > 0 ? "预订" : "满房");
		view.getJSONObject("description").put("roomNumDesc", n == 0 ? "已满房" : n <= 3 ? "仅剩" + n + "间" : "");
	}

	/**
	 * ActionParam: how a room is booked. A chain with a site is booked there (booking type 0,
	 * with the config's rule, its login type and the chain's hotel and room); others here (1).
	 */
	private Object translate(Protocol.Request r) {
		JSONObject hotel = store.hotel(r.param("hid"));
		if (hotel == null) {
			return Protocol.fail("没有找到这家酒店");
		}
		String group = Store.groupOf(r.param("hid"));
		String logintype = data.getJSONObject("logintypes").getString(group);
		JSONObject result = new JSONObject(true);
		JSONArray params = new JSONArray();
		JSONObject booking = new JSONObject(true);
		if (logintype != null) {
			result.put("rule", group);
			params.add(keyValue("logintype", logintype));
			params.add(keyValue("hotelid", r.param("hid")));
			params.add(keyValue("roomtype", r.param("roomId")));
			params.add(keyValue("roomNum", "3"));
			booking.put("bookingType", 0);
			booking.put("btnDesc", "官网预订");
		} else {
			booking.put("bookingType", 1);
			booking.put("btnDesc", "预订");
		}
		JSONArray bookings = new JSONArray();
		bookings.add(booking);
		result.put("params", params);
		result.put("bookings", bookings);
		return Protocol.ok(result);
	}

	/**
	 * UploadOrderResult: a web order booked on a chain's site, kept with the user's orders with its
	 * guest and phone (the same chain order again updates its status and its web values, kept as
	 * "data").
	 */
	private Object upload(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		JSONObject hotel = store.hotel(r.param("hid"));
		if (hotel == null || r.param("order_id").isEmpty()) {
			return Protocol.fail("订单信息有误");
		}
		JSONObject order = null;
		for (JSONObject o : store.ordersOf(user.getString("userId"))) {
			if (r.param("order_id").equals(o.getString("orderId")) && o.getIntValue("bookingType") == 0
					&& o.containsKey("data")) {
				order = o;
			}
		}
		if (order == null) {
			order = new JSONObject(true);
			order.put("userId", user.getString("userId"));
			order.put("innerId", String.valueOf(store.nextSerial()));
			order.put("orderId", r.param("order_id"));
			order.put("hid", hotel.getString("hid"));
			order.put("hotelName", hotel.getString("name"));
			order.put("roomType", r.param("roomtype"));
			order.put("roomTypeDesc", r.param("roomtypename"));
			order.put("checkIn", r.param("checkin"));
			order.put("checkOut", r.param("checkout"));
			order.put("checkInDesc", r.param("checkin").substring(5).replace("-", "月") + "日");
			order.put("checkOutDesc", r.param("checkout").substring(5).replace("-", "月") + "日");
			order.put("totalPrice", r.param("price_total").replace("￥", ""));
			order.put("payMode", "到店付款");
			order.put("lat", hotel.getString("lat"));
			order.put("lnt", hotel.getString("lng"));
			order.put("roomNum", (int) r.number("roomcount", 1));
			order.put("guestName", r.param("guestname"));
			order.put("contactPhone", r.param("contactphone"));
			order.put("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
			order.put("canDel", 0);
			order.put("bookingType", 0);
			store.orders.add(order);
		}
		order.put("refundForbidden", "N");
		order.put("status", (int) r.number("order_status", 0));
		order.put("statusDesc", r.param("order_status_desc").isEmpty() ? "预订成功" : r.param("order_status_desc"));
		order.put("data", new JSONObject(new LinkedHashMap<String, Object>(r.params)));
		JSONObject result = new JSONObject();
		result.put("innerId", order.getString("innerId"));
		return Protocol.ok(result);
	}

	/**
	 * Cancelling a web order cancels it first on the chain's site (the server is the chain's
	 * partner there), then here; the chain's refusal is the answer.
	 */
	private Object cancelOnChain(Protocol.Request r, Protocol.Handler orderCancel) throws Exception {
		JSONObject user = r.requireUser();
		for (JSONObject o : store.ordersOf(user.getString("userId"))) {
			if (o.containsKey("data") && (r.param("innerId").equals(o.getString("innerId"))
					|| r.param("orderId").equals(o.getString("orderId")))) {
				String refused = site.cancelForPartner(o.getString("orderId"));
				if (refused != null) {
					return Protocol.fail(refused);
				}
			}
		}
		return orderCancel.handle(r);
	}

	private static JSONObject keyValue(String key, String value) {
		JSONObject kv = new JSONObject(true);
		kv.put("key", key);
		kv.put("value", value);
		return kv;
	}

	private static String read(String resource) {
		try (InputStream in = WebCfgApi.class.getResourceAsStream(resource)) {
			if (in == null) {
				throw new IllegalStateException("missing data file " + resource);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
