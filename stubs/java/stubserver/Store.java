/*
 * Stand-in for the hotel app's own server: its data. Loaded from the data files
 * (classpath /hotelserver/*.json) for each server instance, then changed in memory by the
 * requests (tokens, users, favourites, orders, SMS codes, search picks, comments).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Store {

	/** The server's own address, for the image and page links in the answers. */
	final String base;
	final JSONObject site;
	final JSONObject cityList;
	final JSONArray hotels;
	final JSONArray users;
	final JSONArray places;
	final JSONArray orders;
	/** Comments by hotel id ("comments": users', newest first; "crawled": from other sites), tag list. */
	final JSONObject comments;
	/** The pictures sent with comments, by path. */
	final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	/** The wallet: its help notice, each user's bills and used bank cards, by user id (WalletApi). */
	final JSONObject wallet;

	/** Every token handed out: token to user id, "" for a device token. */
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** User tokens that signed out. */
	private final Set<String> revoked = new HashSet<String>();
	/** The last SMS code sent to each phone. */
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	/** How often each destination was picked (search feedback), by its name. */
	final Map<String, Integer> picks = new HashMap<String, Integer>();
	/** Tokens that were shown the start notice. */
	final Set<String> startNoticeSeen = new HashSet<String>();
	private final Random random = new Random();
	private int serial = 1000;

	Store(String base) {
		this.base = base;
		site = JSON.parseObject(read("site.json"), Feature.OrderedField);
		cityList = JSON.parseObject(read("cities.json"), Feature.OrderedField);
		hotels = JSON.parseArray(read("hotels.json"));
		users = JSON.parseArray(read("users.json"));
		places = JSON.parseArray(read("places.json"));
		orders = JSON.parseArray(read("orders.json"));
		comments = JSON.parseObject(read("comments.json"), Feature.OrderedField);
		wallet = JSON.parseObject(read("wallet.json"));
	}

	static String read(String file) {
		InputStream in = Store.class.getResourceAsStream("/hotelserver/" + file);
		if (in == null) {
			throw new IllegalStateException("missing data file /hotelserver/" + file);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	String img(String name) {
		return base + "/img/" + name + ".png";
	}

	int nextSerial() {
		return ++serial;
	}

	// ---- tokens

	String newDeviceToken() {
		String token = "device" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		tokens.put(token, "");
		return token;
	}

	String newUserToken(JSONObject user) {
		String token = "u" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		tokens.put(token, user.getString("userId"));
		return token;
	}

	void signOut(String token) {
		revoked.add(token);
	}

	boolean knowsToken(String token) {
		return tokens.containsKey(token);
	}

	JSONObject userOfToken(String token) {
		String id = tokens.get(token);
		if (id == null || id.isEmpty() || revoked.contains(token)) {
			return null;
		}
		for (int i = 0; i < users.size(); i++) {
			if (id.equals(users.getJSONObject(i).getString("userId"))) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	// ---- users

	/** A user by phone or card number. */
	JSONObject userByLogin(String login) {
		for (int i = 0; i < users.size(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (login.equals(u.getString("phone")) || login.equals(u.getString("cardno"))) {
				return u;
			}
		}
		return null;
	}

	String newSmsCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		return code;
	}

	String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** True when the code is the last one sent to the phone; a matching code is used up. */
	boolean takeSmsCode(String phone, String code) {
		String sent = smsCodes.get(phone);
		if (sent != null && sent.equals(code)) {
			smsCodes.remove(phone);
			return true;
		}
		return false;
	}

	// ---- places

	static String cityName(String name) {
		String n = name == null ? "" : name.trim();
		return n.endsWith("市") ? n.substring(0, n.length() - 1) : n;
	}

	JSONArray cities() {
		return cityList.getJSONArray("cities");
	}

	JSONObject city(String name) {
		String n = cityName(name);
		for (int i = 0; i < cities().size(); i++) {
			if (n.equals(cities().getJSONObject(i).getString("name"))) {
				return cities().getJSONObject(i);
			}
		}
		return null;
	}

	/** The data city nearest to the point, if within maxKm. */
	JSONObject nearestCity(double lat, double lng, double maxKm) {
		JSONObject best = null;
		double bestM = maxKm * 1000;
		for (int i = 0; i < cities().size(); i++) {
			JSONObject c = cities().getJSONObject(i);
			double d = distance(lat, lng, c.getDoubleValue("lat"), c.getDoubleValue("lng"));
			if (d <= bestM) {
				bestM = d;
				best = c;
			}
		}
		return best;
	}

	JSONObject hotel(String hid) {
		for (int i = 0; i < hotels.size(); i++) {
			if (hotels.getJSONObject(i).getString("hid").equals(hid)) {
				return hotels.getJSONObject(i);
			}
		}
		return null;
	}

	List<JSONObject> hotelsIn(String city) {
		String n = cityName(city);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < hotels.size(); i++) {
			if (n.equals(hotels.getJSONObject(i).getString("city"))) {
				list.add(hotels.getJSONObject(i));
			}
		}
		return list;
	}

	List<JSONObject> placesIn(String city) {
		String n = cityName(city);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < places.size(); i++) {
			if (n.equals(places.getJSONObject(i).getString("city"))) {
				list.add(places.getJSONObject(i));
			}
		}
		return list;
	}

	/** The hotel group of a hotel id: its first three characters (utility.HotelUtil.getGroupId). */
	static String groupOf(String hid) {
		return hid != null && hid.length() > 3 ? hid.substring(0, 3) : "";
	}

	// ---- orders

	/** The user's orders, newest first. */
	List<JSONObject> ordersOf(String userId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < orders.size(); i++) {
			if (userId.equals(orders.getJSONObject(i).getString("userId"))) {
				list.add(orders.getJSONObject(i));
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.getLongValue("innerId"), a.getLongValue("innerId"));
			}
		});
		return list;
	}

	/** Booked and not yet over: status 0 (booked) or 5 (to pay), check-out today or later. */
	static boolean active(JSONObject order, String today) {
		int status = order.getIntValue("status");
		return (status == 0 || status == 5) && order.getString("checkOut").compareTo(today) >= 0;
	}

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}
}
