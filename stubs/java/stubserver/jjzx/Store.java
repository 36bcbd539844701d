/*
 * Stand-in for the legacy program's own server: its data. Loaded from the data files (classpath
 * /jjzxserver/*.json) for each server instance, then changed in memory by the requests (users,
 * passwords, coupons, orders, SMS passwords, logs, user actions).
 */
package stubserver.jjzx;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Store {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter COMPACT = DateTimeFormatter.BASIC_ISO_DATE;

	/** The server's own address, for the image, page and download links in the answers. */
	final String base;
	final JSONObject site;
	final JSONArray cities;
	final JSONObject pois;
	final JSONArray hotels;
	final JSONArray users;
	final JSONArray couponTypes;
	final JSONArray couponCodes;
	final JSONArray orders;
	/** The newest app version, and the oldest one that may still run without upgrading. */
	String newestVersion;
	String minimumVersion;
	/** The last password sent by SMS to each mobile. */
	final Map<String, String> smsPasswords = new HashMap<String, String>();
	/** The Alipay order text handed out for each order. */
	final Map<String, String> payments = new HashMap<String, String>();
	final List<JSONObject> logs = new ArrayList<JSONObject>();
	final List<JSONObject> actions = new ArrayList<JSONObject>();
	private final Random random = new Random();
	private int serial = 100;

	Store(String base) {
		this.base = base;
		site = JSON.parseObject(read("site.json"), Feature.OrderedField);
		cities = JSON.parseArray(read("cities.json"));
		pois = JSON.parseObject(read("pois.json"), Feature.OrderedField);
		hotels = JSON.parseArray(read("hotels.json"));
		users = JSON.parseArray(read("users.json"));
		JSONObject coupons = JSON.parseObject(read("coupons.json"));
		couponTypes = coupons.getJSONArray("types");
		couponCodes = coupons.getJSONArray("codes");
		orders = JSON.parseArray(read("orders.json"));
		newestVersion = site.getJSONObject("version").getString("newest");
		minimumVersion = site.getJSONObject("version").getString("minimum");
	}

	private static String read(String file) {
		InputStream in = Store.class.getResourceAsStream("/jjzxserver/" + file);
		if (in == null) {
			throw new IllegalStateException("missing data file /jjzxserver/" + file);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- time

	LocalDateTime now() {
		return LocalDateTime.now();
	}

	LocalDate today() {
		return now().toLocalDate();
	}

	String nowText() {
		return now().format(TIME);
	}

	/** yyyy-MM-dd (or yyyyMMdd), null when it is neither. */
	static LocalDate date(String text) {
		try {
			return text.length() == 8 ? LocalDate.parse(text, COMPACT) : LocalDate.parse(text);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	String img(String name) {
		return base + "/img/" + name + ".png";
	}

	String nextId(String prefix) {
		return prefix + today().format(DateTimeFormatter.ofPattern("yyMMdd")) + String.format("%04d", ++serial);
	}

	// ---- lookups

	static JSONObject find(JSONArray list, String key, String value) {
		for (int i = 0; i < list.size(); i++) {
			if (value != null && !value.isEmpty() && value.equals(list.getJSONObject(i).getString(key))) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	JSONObject city(String id) {
		return find(cities, "id", id);
	}

	JSONObject hotel(String id) {
		return find(hotels, "id", id);
	}

	static JSONObject room(JSONObject hotel, String rmtpId) {
		return hotel == null ? null : find(hotel.getJSONArray("rooms"), "id", rmtpId);
	}

	JSONObject couponType(String id) {
		return find(couponTypes, "id", id);
	}

	JSONObject order(String resvId) {
		return find(orders, "resvId", resvId);
	}

	/** A user by user name, mobile or member card number. */
	JSONObject userByLogin(String login) {
		JSONObject u = find(users, "UserID", login);
		if (u == null) {
			u = find(users, "TelMobile", login);
		}
		return u != null ? u : find(users, "MemberCard", login);
	}

	JSONObject userByGuestId(String guestId) {
		return find(users, "GuestId", guestId);
	}

	/** The user as the app's User class reads it: no password, holdings or bindings. */
	static JSONObject userView(JSONObject user) {
		JSONObject v = new JSONObject(true);
		for (String key : new String[] { "UserID", "GuestId", "GuestName", "TelMobile", "Id", "CtfTp", "cardIDNo",
				"MemberClass", "MemberCard", "MemberCardClass", "DateReg", "LoadNum", "DateLastLoad", "Email",
				"TraceID", "Master" }) {
			v.put(key, user.getString(key));
		}
		v.put("Stauts", "0");
		return v;
	}

	/** A new account: a web member (MemberClass 1) whose password goes out by SMS. */
	JSONObject newUser(String userId, String name, String mobile, String idNumber) {
		JSONObject u = new JSONObject(true);
		u.put("UserID", userId);
		u.put("GuestId", String.valueOf(300000 + ++serial));
		u.put("GuestName", name);
		u.put("TelMobile", mobile);
		u.put("Id", String.valueOf(users.size() + 1));
		u.put("CtfTp", "01");
		u.put("cardIDNo", idNumber);
		u.put("MemberClass", "1");
		u.put("MemberCard", "");
		u.put("MemberCardClass", "网络会员");
		u.put("DateReg", nowText());
		u.put("LoadNum", "0");
		u.put("DateLastLoad", "");
		u.put("Email", "");
		u.put("TraceID", "");
		u.put("Master", "");
		u.put("company", false);
		u.put("alipay", "");
		u.put("cards", new JSONArray());
		u.put("coupons", new JSONArray());
		u.put("password", sendPassword(mobile));
		users.add(u);
		return u;
	}

	/** Makes a new 6-digit password and "sends" it to the mobile by SMS. */
	String sendPassword(String mobile) {
		String password = String.format("%06d", random.nextInt(1000000));
		smsPasswords.put(mobile, password);
		return password;
	}

	static void signedIn(JSONObject user, String time) {
		user.put("LoadNum", String.valueOf(user.getIntValue("LoadNum") + 1));
		user.put("DateLastLoad", time);
	}

	/** Whether the coupon type's last day of use has passed. */
	boolean expired(JSONObject type) {
		return LocalDateTime.parse(type.getString("end"), TIME).isBefore(now());
	}

	/** The user's holding of a coupon type, or null. */
	static JSONObject holding(JSONObject user, String type) {
		return user == null ? null : find(user.getJSONArray("coupons"), "type", type);
	}

	// ---- rooms and prices

	/** Web members (class 1) and guests pay the web price, other members the member price. */
	static boolean memberPrice(String memberClass) {
		return !memberClass.isEmpty() && !"0".equals(memberClass) && !"1".equals(memberClass);
	}

	/** The price of one night, with the hotel's surcharge on Friday and Saturday nights. */
	static int price(JSONObject hotel, JSONObject room, String kind, LocalDate night) {
		DayOfWeek d = night.getDayOfWeek();
		int extra = d == DayOfWeek.FRIDAY || d == DayOfWeek.SATURDAY ? hotel.getIntValue("weekend") : 0;
		return room.getIntValue(kind) + extra;
	}

	/** The night's price for a member class ("" for a guest). */
	static int userPrice(JSONObject hotel, JSONObject room, String memberClass, LocalDate night) {
		return price(hotel, room, memberPrice(memberClass) ? "member" : "web", night);
	}

	/** Rooms of the type still free on the night: the count less the booked, uncancelled orders. */
	int free(JSONObject hotel, JSONObject room, LocalDate night) {
		int left = room.getIntValue("count");
		for (int i = 0; i < orders.size(); i++) {
			JSONObject o = orders.getJSONObject(i);
			if (holds(o) && hotel.getString("id").equals(o.getString("unitId"))
					&& room.getString("id").equals(o.getString("rmtpId")) && !night.isBefore(date(o.getString("arrD")))
					&& night.isBefore(date(o.getString("depD")))) {
				left -= o.getIntValue("rooms");
			}
		}
		return Math.max(0, left);
	}

	/** Booking (R), accepted (E), valid (V) and checked-in (I) orders hold their rooms. */
	static boolean holds(JSONObject order) {
		return "REVI".indexOf(order.getString("state").charAt(0)) >= 0;
	}

	/** The fewest free rooms over the nights from arrival to departure. */
	int freeOver(JSONObject hotel, JSONObject room, LocalDate arr, LocalDate dep) {
		int min = Integer.MAX_VALUE;
		for (LocalDate d = arr; d.isBefore(dep); d = d.plusDays(1)) {
			min = Math.min(min, free(hotel, room, d));
		}
		return min == Integer.MAX_VALUE ? 0 : min;
	}

	/** Why a stay cannot be booked (the app's ErrorCode texts), or null when the dates are fine. */
	String stayProblem(LocalDate arr, LocalDate dep, int rooms) {
		if (arr == null || dep == null || !dep.isAfter(arr) || arr.isBefore(today())
				|| arr.isAfter(today().plusDays(site.getIntValue("bookingDays")))
				|| dep.toEpochDay() - arr.toEpochDay() > site.getIntValue("maxNights")) {
			return "订单到店日期或离店日期的规则不合法";
		}
		if (rooms < 1 || rooms > site.getIntValue("maxRooms")) {
			return "请求的预订间数超出系统支持的最大额定间数";
		}
		return null;
	}

	// ---- order amounts

	/** What the order costs: the nights' prices times the rooms, less its coupons. */
	static int amount(JSONObject order) {
		int sum = 0;
		JSONArray prices = order.getJSONArray("prices");
		for (int i = 0; i < prices.size(); i++) {
			sum += prices.getIntValue(i) * order.getIntValue("rooms");
		}
		return Math.max(0, sum - order.getIntValue("couponNum") * order.getIntValue("couponAmount"));
	}

	// ---- checks

	static boolean mobileOk(String mobile) {
		return mobile.matches("1\\d{10}");
	}

	/** A 15-digit number, or 17 digits and the GB 11643 check character. */
	static boolean idNumberOk(String id) {
		String s = id.toUpperCase();
		if (s.matches("\\d{15}")) {
			return true;
		}
		if (!s.matches("\\d{17}[0-9X]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (s.charAt(i) - '0') * ((1 << (17 - i)) % 11);
		}
		return "10X98765432".charAt(sum % 11) == s.charAt(17);
	}

	/** Compares dotted version numbers part by part, numerically. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\D+");
		String[] y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
