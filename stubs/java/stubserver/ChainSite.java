/*
 * Stand-in for a hotel chain's own website (the one that webhacker.HttpTask drives with the
 * configurations of the app's server): member login with a captcha picture, the login page that
 * hands the typed values to the app, the member's profile, room status, booking, order query and
 * cancel. A small working server on a loopback port over the data in /chainsite/site.json;
 * sessions are kept by a cookie.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

public final class ChainSite {

	private static final String COOKIE = "JGSID";
	/** How long a login lasts, in seconds. */
	private static final int SESSION_SECONDS = 1800;
	/** The chain site of each app server, by the server's address. */
	private static final Map<String, ChainSite> SITES = new java.util.concurrent.ConcurrentHashMap<String, ChainSite>();
	/** The code of the last captcha picture drawn (a person reads it). */
	private volatile String lastCaptcha;

	private final HttpServer http;
	private final String base;
	private final JSONObject data;
	private final JSONArray orders = new JSONArray();
	private final Map<String, Map<String, Object>> sessions = new HashMap<String, Map<String, Object>>();
	private final Random random = new Random();
	private int serial = 5000;

	private ChainSite(HttpServer http) throws IOException {
		this.http = http;
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		data = JSON.parseObject(read("/chainsite/site.json"));
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "chainsite");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::serve);
	}

	/**
	 * Starts the chain site of the app server at the address on a free loopback port, once: it
	 * stays up when the server's data start over.
	 */
	static synchronized ChainSite start(String server) {
		ChainSite running = SITES.get(server);
		if (running != null) {
			return running;
		}
		try {
			ChainSite site = new ChainSite(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
			site.http.start();
			SITES.put(server, site);
			return site;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	String url() {
		return base;
	}

	/** The code shown by the last captcha picture, as a person would read it; null before any. */
	public String lastCaptcha() {
		return lastCaptcha;
	}

	/** The chain site that the app server at the address names in its configs. */
	public static ChainSite of(String server) {
		return SITES.get(server);
	}

	/** The site's orders (order_id, hotel, room, dates, guest, state), for a look from outside. */
	public synchronized JSONArray orders() {
		return JSON.parseArray(orders.toJSONString());
	}

	/** Sets a member's points, as a stay or a reward on the chain would change them. */
	public synchronized void setPoints(String username, int points) {
		member(username).put("points", points);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			Map<String, String> params = Protocol.form(ex.getRequestURI().getRawQuery());
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				params.putAll(Protocol.form(new String(Protocol.readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
			}
			String sid = cookie(ex);
			Map<String, Object> session;
			synchronized (this) {
				session = sid == null ? null : sessions.get(sid);
				if (session == null) {
					sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
					session = new HashMap<String, Object>();
					sessions.put(sid, session);
					ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
				}
			}
			Object answer;
			synchronized (this) {
				answer = route(ex.getRequestURI().getPath(), params, session);
			}
			if (answer == null) {
				Protocol.write(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (answer instanceof Protocol.Raw) {
				Protocol.write(ex, 200, ((Protocol.Raw) answer).type, ((Protocol.Raw) answer).body);
			} else {
				Protocol.write(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			Protocol.write(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private Object route(String path, Map<String, String> p, Map<String, Object> session) throws IOException {
		switch (path) {
		case "/captcha":
			return captcha(session);
		case "/member/loginpage":
			return loginPage(p.get("error"));
		case "/member/login":
			return login(p, session);
		case "/member/profile":
			return profile(session);
		case "/hotel/rooms":
			return rooms(p);
		case "/order/verify":
			return verify(p, session);
		case "/order/create":
			return create(p, session);
		case "/order/query":
			return query(p, session);
		case "/order/cancel":
			return cancel(p, session);
		default:
			return null;
		}
	}

	private static JSONObject error(String msg) {
		JSONObject e = new JSONObject(true);
		e.put("error", msg);
		return e;
	}

	// ---- members

	private Object captcha(Map<String, Object> session) throws IOException {
		String code = String.format("%04d", random.nextInt(10000));
		session.put("captcha", code);
		lastCaptcha = code;
		return new Protocol.Raw("image/png", digitsPng(code));
	}

	/**
	 * The member login page for the app's web view, with the error of the last try when the app
	 * names one: the form's submit opens the app's innmall://localgetparam link with the typed
	 * values (localparam=id:value,...), and the app logs in.
	 */
	private Object loginPage(String error) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + data.getString("name")
				+ "会员登录</title></head><body><h3>" + data.getString("name") + "会员登录</h3>"
				+ (trim(error).isEmpty() ? "" : "<p style=\"color:#d33\">" + trim(error).replace("&", "&amp;").replace("<", "&lt;") + "</p>")
				+ "<form id=\"innmall_engine_form\" onsubmit=\"return send(this)\">"
				+ "<p><input id=\"username\" placeholder=\"手机号/会员卡号\"></p>"
				+ "<p><input id=\"passwd\" type=\"password\" placeholder=\"登录密码\"></p>"
				+ "<p><input id=\"vcode\" placeholder=\"验证码\"> <img src=\"/captcha\" onclick=\"this.src='/captcha?'+new Date().getTime()\"></p>"
				+ "<p><button type=\"submit\">登录</button></p></form>"
				+ "<script>function send(f){var v=[];for(var i=0;i<f.elements.length;i++){var e=f.elements[i];"
				+ "if(e.id)v.push(e.id+':'+e.value)}"
				+ "location.href='innmall://localgetparam?localparam='+encodeURIComponent(v.join(','));return false}</script>"
				+ "</body></html>";
		return new Protocol.Raw("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private Object login(Map<String, String> p, Map<String, Object> session) {
		Object captcha = session.remove("captcha");
		if (captcha == null || !captcha.equals(trim(p.get("vcode")))) {
			return error("验证码错误，请重新输入");
		}
		JSONObject member = member(trim(p.get("username")));
		if (member == null || !member.getString("passwd").equals(p.get("passwd"))) {
			return error("会员账号或密码错误");
		}
		session.put("member", member.getString("username"));
		session.put("until", System.currentTimeMillis() + SESSION_SECONDS * 1000L);
		JSONObject ok = new JSONObject(true);
		ok.put("ok", 1);
		ok.put("timeout", SESSION_SECONDS);
		return ok;
	}

	/** The signed-in member of the session, or null. */
	private JSONObject signedIn(Map<String, Object> session) {
		Object until = session.get("until");
		if (until == null || (Long) until < System.currentTimeMillis()) {
			session.remove("member");
			return null;
		}
		return member((String) session.get("member"));
	}

	private JSONObject member(String username) {
		JSONArray members = data.getJSONArray("members");
		for (int i = 0; i < members.size(); i++) {
			JSONObject m = members.getJSONObject(i);
			if (m.getString("username").equals(username) || m.getString("cardno").equals(username)) {
				return m;
			}
		}
		return null;
	}

	private Object profile(Map<String, Object> session) {
		JSONObject m = signedIn(session);
		if (m == null) {
			return error("请先登录");
		}
		JSONObject profile = new JSONObject(true);
		for (String k : new String[] { "username", "name", "mobile", "idcard", "email", "cardno", "rank", "points" }) {
			profile.put(k, m.get(k));
		}
		JSONObject answer = new JSONObject(true);
		answer.put("member", profile);
		return answer;
	}

	// ---- rooms and orders

	private JSONObject hotel(String id) {
		JSONArray hotels = data.getJSONArray("hotels");
		for (int i = 0; i < hotels.size(); i++) {
			if (hotels.getJSONObject(i).getString("hotel").equals(id)) {
				return hotels.getJSONObject(i);
			}
		}
		return null;
	}

	/** The nights from check-in to check-out, or null when the dates are not a stay. */
	private static List<String> nights(String checkin, String checkout) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setLenient(false);
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(f.parse(checkin));
			long end = f.parse(checkout).getTime();
			List<String> nights = new ArrayList<String>();
			while (c.getTimeInMillis() < end && nights.size() < 30) {
				nights.add(f.format(c.getTime()));
				c.add(Calendar.DATE, 1);
			}
			return nights.isEmpty() || c.getTimeInMillis() != end ? null : nights;
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}

	/** Rooms of the type left on every one of the nights. */
	private int left(String hotel, JSONObject room, List<String> nights) {
		int left = room.getIntValue("count");
		for (String night : nights) {
			int booked = 0;
			for (int i = 0; i < orders.size(); i++) {
				JSONObject o = orders.getJSONObject(i);
				if (o.getString("hotel").equals(hotel) && o.getString("room").equals(room.getString("code"))
						&& !"cancelled".equals(o.getString("state")) && o.getString("checkin").compareTo(night) <= 0
						&& o.getString("checkout").compareTo(night) > 0) {
					booked += o.getIntValue("roomcount");
				}
			}
			left = Math.min(left, room.getIntValue("count") - booked);
		}
		return Math.max(left, 0);
	}

	private Object rooms(Map<String, String> p) {
		JSONObject hotel = hotel(trim(p.get("hotel")));
		List<String> nights = nights(p.get("checkin"), p.get("checkout"));
		if (hotel == null || nights == null) {
			return error("查询条件有误");
		}
		JSONArray rooms = new JSONArray();
		JSONArray source = hotel.getJSONArray("rooms");
		for (int i = 0; i < source.size(); i++) {
			JSONObject r = source.getJSONObject(i);
			JSONObject room = new JSONObject(true);
			room.put("code", r.getString("code"));
			room.put("name", r.getString("name"));
			room.put("price", r.getIntValue("price"));
			room.put("left", left(hotel.getString("hotel"), r, nights));
			rooms.add(room);
		}
		JSONObject answer = new JSONObject(true);
		answer.put("rooms", rooms);
		return answer;
	}

	private JSONObject room(JSONObject hotel, String code) {
		JSONArray rooms = hotel.getJSONArray("rooms");
		for (int i = 0; i < rooms.size(); i++) {
			if (rooms.getJSONObject(i).getString("code").equals(code)) {
				return rooms.getJSONObject(i);
			}
		}
		return null;
	}

	/** The stay asked for, priced, or an error answer. */
	private JSONObject stay(Map<String, String> p) {
		JSONObject hotel = hotel(trim(p.get("hotel")));
		JSONObject room = hotel == null ? null : room(hotel, trim(p.get("room")));
		List<String> nights = nights(p.get("checkin"), p.get("checkout"));
		int count = p.containsKey("roomcount") ? Integer.parseInt("0" + trim(p.get("roomcount")).replaceAll("\\D", "")) : 1;
		if (room == null || nights == null || count < 1) {
			return error("预订信息有误");
		}
		if (left(hotel.getString("hotel"), room, nights) < count) {
			JSONObject full = error("该房型已满房");
			full.put("full", 1);
			return full;
		}
		JSONArray prices = new JSONArray();
		for (String night : nights) {
			JSONObject price = new JSONObject(true);
			price.put("date", night);
			price.put("price", room.getIntValue("price"));
			prices.add(price);
		}
		JSONObject stay = new JSONObject(true);
		stay.put("hotel", hotel.getString("hotel"));
		stay.put("hotelname", hotel.getString("name"));
		stay.put("room", room.getString("code"));
		stay.put("roomname", room.getString("name"));
		stay.put("checkin", nights.get(0));
		stay.put("checkout", p.get("checkout"));
		stay.put("roomcount", count);
		stay.put("prices", prices);
		stay.put("total", room.getIntValue("price") * nights.size() * count);
		return stay;
	}

	private Object verify(Map<String, String> p, Map<String, Object> session) {
		if (signedIn(session) == null) {
			return error("请先登录");
		}
		return stay(p);
	}

	private Object create(Map<String, String> p, Map<String, Object> session) {
		JSONObject member = signedIn(session);
		if (member == null) {
			return error("请先登录");
		}
		if (trim(p.get("guestname")).isEmpty() || !trim(p.get("contactphone")).matches("1\\d{10}")) {
			return error("请填写入住人姓名和正确的手机号");
		}
		JSONObject order = stay(p);
		if (order.containsKey("error")) {
			return order;
		}
		order.put("order_id", "JG" + (++serial));
		order.put("member", member.getString("username"));
		order.put("guestname", trim(p.get("guestname")));
		order.put("contactphone", trim(p.get("contactphone")));
		order.put("state", "booked");
		orders.add(order);
		return described(order);
	}

	/** The member's order named by order_id, or null. */
	private JSONObject order(Map<String, String> p, JSONObject member) {
		for (int i = 0; i < orders.size(); i++) {
			JSONObject o = orders.getJSONObject(i);
			if (o.getString("order_id").equals(trim(p.get("order_id"))) && o.getString("member").equals(member.getString("username"))) {
				return o;
			}
		}
		return null;
	}

	private static JSONObject described(JSONObject order) {
		JSONObject d = JSON.parseObject(order.toJSONString());
		String state = order.getString("state");
		d.put("status", "cancelled".equals(state) ? 1 : 0);
		d.put("state_desc", "cancelled".equals(state) ? "已取消" : "已预订");
		return d;
	}

	private Object query(Map<String, String> p, Map<String, Object> session) {
		JSONObject member = signedIn(session);
		if (member == null) {
			return error("请先登录");
		}
		JSONObject order = order(p, member);
		return order == null ? error("没有找到该订单") : described(order);
	}

	private Object cancel(Map<String, String> p, Map<String, Object> session) {
		JSONObject member = signedIn(session);
		if (member == null) {
			return error("请先登录");
		}
		JSONObject order = order(p, member);
		String refused = order == null ? "没有找到该订单" : cancel(order);
		return refused != null ? error(refused) : described(order);
	}

	/** Cancels the order; the reason it can't be cancelled, or null. */
	private String cancel(JSONObject order) {
		if ("cancelled".equals(order.getString("state"))) {
			return "订单已取消";
		}
		if (order.getString("checkin").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())) < 0) {
			return "已过入住日期，不能取消";
		}
		order.put("state", "cancelled");
		return null;
	}

	/**
	 * Cancels an order for the app's server, the chain's booking partner (no member session);
	 * returns the reason it can't be cancelled, or null.
	 */
	synchronized String cancelForPartner(String orderId) {
		for (int i = 0; i < orders.size(); i++) {
			if (orders.getJSONObject(i).getString("order_id").equals(orderId)) {
				return cancel(orders.getJSONObject(i));
			}
		}
		return "没有找到该订单";
	}

	// ---- helpers

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	private static String cookie(HttpExchange ex) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String part : header.split(";")) {
					String[] kv = part.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(COOKIE)) {
						return kv[1];
					}
				}
			}
		}
		return null;
	}

	private static String read(String resource) throws IOException {
		InputStream in = ChainSite.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IOException("missing data file " + resource);
		}
		try {
			return new String(Protocol.readAll(in), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}


	/** 3x5 dot patterns of the digits 0-9, a row of three bits per entry. */
	private static final int[][] DIGITS = { { 7, 5, 5, 5, 7 }, { 2, 6, 2, 2, 7 }, { 7, 1, 7, 4, 7 }, { 7, 1, 7, 1, 7 },
			{ 5, 5, 7, 1, 1 }, { 7, 4, 7, 1, 7 }, { 7, 4, 7, 5, 7 }, { 7, 1, 1, 1, 1 }, { 7, 5, 7, 5, 7 }, { 7, 5, 7, 1, 7 } };

	/** A grey PNG with the code's digits drawn in dark dots, 4 pixels a dot. */
	private static byte[] digitsPng(String code) throws IOException {
		int scale = 4;
		int w = (code.length() * 4 + 1) * scale;
		int h = 7 * scale;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int cx = x / scale - 1;
				int cy = y / scale - 1;
				boolean dot = false;
				if (cx >= 0 && cy >= 0 && cy < 5 && cx % 4 < 3 && cx / 4 < code.length()) {
					int[] rows = DIGITS[code.charAt(cx / 4) - '0'];
					dot = (rows[cy] >> (2 - cx % 4) & 1) == 1;
				}
				raw.write(dot ? 40 : 220);
			}
		}
		return Png.encode(w, h, Png.GREY, raw.toByteArray());
	}
}
