/*
 * Stand-in for the hotel app's own server: the hotel search (hotels of a city or around a point,
 * nearest first, priced for the dates), the filter conditions the list offers, and the
 * destination search (categories, autocomplete, pick feedback, scene recommendations).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SearchApi {

	private final Store store;

	SearchApi(Store store) {
		this.store = store;
	}

	void register(Map<String, Protocol.Handler> paths) {
		paths.put("/hotel/union/speedsearch", this::speedSearch);
		paths.put("/hotel/union/screening", this::screening);
		paths.put("/hotelsearch/v1/initsearch", this::initSearch);
		paths.put("/hotelsearch/v1/autocomplete", this::autocomplete);
		paths.put("/hotelsearch/v1/feedback", this::feedback);
		paths.put("/hotelsearch/v1/biz", this::scene);
		paths.put("/innmall_recommend/v1/viewp", this::scene);
	}

	/**
	 * The hotels a search covers: those of the city sent when the server knows it, else those
	 * within the site's search radius of lat/lnt; nearest the point first (best score first with
	 * no point).
	 */
	private List<JSONObject> candidates(Protocol.Request r) {
		final double lat = r.number("lat", 0);
		final double lnt = r.number("lnt", 0);
		final boolean point = lat != 0 || lnt != 0;
		List<JSONObject> list;
		if (store.city(r.param("city")) != null) {
			list = store.hotelsIn(r.param("city"));
		} else {
			list = new ArrayList<JSONObject>();
			double radius = store.site.getDoubleValue("searchRadiusKm") * 1000;
			for (int i = 0; point && i < store.hotels.size(); i++) {
				JSONObject h = store.hotels.getJSONObject(i);
				if (Store.distance(lat, lnt, h.getDoubleValue("lat"), h.getDoubleValue("lng")) <= radius) {
					list.add(h);
				}
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				if (!point) {
					return Double.compare(b.getDoubleValue("score"), a.getDoubleValue("score"));
				}
				return Double.compare(Store.distance(lat, lnt, a.getDoubleValue("lat"), a.getDoubleValue("lng")),
						Store.distance(lat, lnt, b.getDoubleValue("lat"), b.getDoubleValue("lng")));
			}
		});
		return list;
	}

	/** Hotels (protocol.parser.HotelsParser): mr, lat, lnt, in, out, sh, hls[..]. */
	private Object speedSearch(Protocol.Request r) {
		Rates rates = new Rates(store, r.param("checkIn"), r.param("checkOut"), r.user());
		List<JSONObject> found = candidates(r);
		int max = (int) r.number("resultCount", found.size());
		JSONArray hls = new JSONArray();
		for (JSONObject h : found) {
			if (hls.size() >= max) {
				break;
			}
			hls.add(listEntry(h, rates));
		}
		double lat = r.number("lat", 0);
		double lnt = r.number("lnt", 0);
		JSONObject city = store.city(r.param("city"));
		if (lat == 0 && lnt == 0 && city != null) {
			lat = city.getDoubleValue("lat");
			lnt = city.getDoubleValue("lng");
		}
		JSONObject result = new JSONObject(true);
		result.put("mr", store.site.getString("cacheRadiusKm"));
		result.put("lat", lat);
		result.put("lnt", lnt);
		result.put("in", rates.in.toString());
		result.put("out", rates.out.toString());
		result.put("sh", "共" + hls.size() + "家酒店");
		result.put("hls", hls);
		return Protocol.ok(result);
	}

	/**
	 * One list row. The keys the list filters read (utility.HotelUtil.funnelHotels): mp the
	 * lowest price as a whole number, rt the room kinds, sv the service codes, hp the brand, pt
	 * the hotel type.
	 */
	private JSONObject listEntry(JSONObject h, Rates rates) {
		JSONObject e = new JSONObject(true);
		String hid = h.getString("hid");
		int low = rates.lowest(h);
		int rack = Integer.MAX_VALUE;
		Set<String> kinds = new LinkedHashSet<String>();
		JSONArray rooms = h.getJSONArray("rooms");
		for (int i = 0; i < rooms.size(); i++) {
			rack = Math.min(rack, rooms.getJSONObject(i).getIntValue("rack"));
			kinds.add(rooms.getJSONObject(i).getString("kind"));
		}
		e.put("hid", hid);
		e.put("na", h.getString("name"));
		e.put("la", h.getDoubleValue("lat"));
		e.put("ln", h.getDoubleValue("lng"));
		e.put("mp", String.valueOf(low));
		e.put("mpd", "￥" + low + "起");
		e.put("rack", "￥" + rack);
		e.put("lg", store.img(hid + "-1"));
		e.put("sv", services(h));
		e.put("hp", h.getString("brand"));
		e.put("pt", h.getString("type"));
		e.put("sc", h.getString("score"));
		e.put("st", rates.bookable(h) ? 1 : 0);
		e.put("rt", join(kinds));
		e.put("hotelTypeName", h.getString("brand"));
		e.put("miniLogoUrl", store.img("brand-" + Store.groupOf(hid)));
		e.put("tejiaimg_list", h.getBooleanValue("recommended") ? "1" : "0");
		e.put("tags", h.getJSONArray("tags"));
		return e;
	}

	static String services(JSONObject h) {
		return join(h.getJSONArray("services"));
	}

	private static String join(Iterable<?> parts) {
		StringBuilder sb = new StringBuilder();
		for (Object p : parts) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(p);
		}
		return sb.toString();
	}

	/**
	 * FunnelForm: the filters that can narrow the hotels of this search, each listing only the
	 * choices some hotel has: price bands (key "min-max", tonight's lowest price), room kinds,
	 * services, brands, hotel types.
	 */
	private Object screening(Protocol.Request r) {
		List<JSONObject> found = candidates(r);
		Rates rates = new Rates(store, "", "", r.user());
		JSONObject conf = store.site.getJSONObject("screening");
		Map<String, String> prices = new LinkedHashMap<String, String>();
		Map<String, String> kinds = new LinkedHashMap<String, String>();
		Map<String, String> services = new LinkedHashMap<String, String>();
		Map<String, String> brands = new LinkedHashMap<String, String>();
		Map<String, String> types = new LinkedHashMap<String, String>();
		JSONArray bands = conf.getJSONObject("price").getJSONArray("bands");
		JSONObject serviceNames = conf.getJSONObject("service").getJSONObject("names");
		for (int b = 0; b < bands.size(); b++) {
			String key = bands.getJSONObject(b).getString("key");
			String[] ends = key.split("-");
			for (JSONObject h : found) {
				int low = rates.lowest(h);
				if (low >= Integer.parseInt(ends[0]) && low <= Integer.parseInt(ends[1])) {
					prices.put(key, bands.getJSONObject(b).getString("value"));
					break;
				}
			}
		}
		for (JSONObject h : found) {
			JSONArray rooms = h.getJSONArray("rooms");
			for (int i = 0; i < rooms.size(); i++) {
				String kind = rooms.getJSONObject(i).getString("kind");
				kinds.put(kind, kind);
			}
			for (Object code : h.getJSONArray("services")) {
				if (serviceNames.containsKey(code)) {
					services.put((String) code, serviceNames.getString((String) code));
				}
			}
			brands.put(h.getString("brand"), h.getString("brand"));
			types.put(h.getString("type"), h.getString("type"));
		}
		JSONObject result = new JSONObject(true);
		condition(result, "price", conf, prices);
		condition(result, "roomType", conf, kinds);
		condition(result, "service", conf, services);
		condition(result, "brand", conf, brands);
		condition(result, "preferentialType", conf, types);
		return Protocol.ok(result);
	}

	private void condition(JSONObject result, String name, JSONObject conf, Map<String, String> choices) {
		if (choices.isEmpty()) {
			return;
		}
		JSONObject c = new JSONObject(true);
		c.put("title", conf.getJSONObject(name).getString("title"));
		c.put("normalicon", store.img("funnel-" + name));
		c.put("clickicon", store.img("funnel-" + name + "-on"));
		JSONArray list = new JSONArray();
		for (Map.Entry<String, String> e : choices.entrySet()) {
			JSONObject item = new JSONObject(true);
			item.put("key", e.getKey());
			item.put("value", e.getValue());
			list.add(item);
		}
		c.put("condition", list);
		result.put(name, c);
	}

	/**
	 * model.AdwordsBean: the city's destinations by category (site placeCategories, then its
	 * hotels by brand); each category lists groups (district, metro line, brand) whose items are
	 * {"name":"lat,lng"}, as view.AdwordsCenterFragment reads them.
	 */
	private Object initSearch(Protocol.Request r) {
		String city = r.param("city");
		JSONArray categories = new JSONArray();
		JSONArray conf = store.site.getJSONArray("placeCategories");
		List<JSONObject> places = store.placesIn(city);
		for (int c = 0; c < conf.size(); c++) {
			String title = conf.getJSONObject(c).getString("title");
			Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
			for (JSONObject p : places) {
				if (title.equals(p.getString("category"))) {
					addItem(groups, p.getString("group"), p.getString("name"), p.getString("lat"), p.getString("lng"));
				}
			}
			addCategory(categories, title, conf.getJSONObject(c).getString("icon"), groups);
		}
		Map<String, JSONArray> byBrand = new LinkedHashMap<String, JSONArray>();
		for (JSONObject h : store.hotelsIn(city)) {
			addItem(byBrand, h.getString("brand"), h.getString("name"), h.getString("lat"), h.getString("lng"));
		}
		addCategory(categories, "酒店", "place-hotel", byBrand);
		JSONObject answer = Protocol.ok(null);
		answer.put("result", categories);
		return answer;
	}

	private static void addItem(Map<String, JSONArray> groups, String group, String name, String lat, String lng) {
		if (!groups.containsKey(group)) {
			groups.put(group, new JSONArray());
		}
		JSONObject item = new JSONObject();
		item.put(name, lat + "," + lng);
		groups.get(group).add(item);
	}

	private void addCategory(JSONArray categories, String title, String icon, Map<String, JSONArray> groups) {
		if (groups.isEmpty()) {
			return;
		}
		JSONArray results = new JSONArray();
		for (Map.Entry<String, JSONArray> g : groups.entrySet()) {
			JSONObject group = new JSONObject(true);
			group.put("name", g.getKey());
			group.put("items", g.getValue());
			results.add(group);
		}
		JSONObject category = new JSONObject(true);
		category.put("title", title);
		category.put("normalicon", store.img(icon));
		category.put("clickicon", store.img(icon + "-on"));
		category.put("results", results);
		categories.add(category);
	}

	/**
	 * model.SearchAdBean: destinations and hotels of the city (any city when it is unknown)
	 * whose name contains the keyword or whose pinyin (full or initials) starts with it; most
	 * picked first, then names that start with it, then shorter names.
	 */
	private Object autocomplete(Protocol.Request r) {
		final String keyword = r.param("keyword");
		boolean knownCity = store.city(r.param("city")) != null;
		String city = Store.cityName(r.param("city"));
		List<JSONObject> hits = new ArrayList<JSONObject>();
		if (!keyword.isEmpty()) {
			for (int i = 0; i < store.places.size(); i++) {
				JSONObject p = store.places.getJSONObject(i);
				if ((!knownCity || city.equals(p.getString("city"))) && matches(p, keyword)) {
					hits.add(suggestion(p.getString("name"), p.getString("category"), p.getString("lat"), p.getString("lng")));
				}
			}
			for (int i = 0; i < store.hotels.size(); i++) {
				JSONObject h = store.hotels.getJSONObject(i);
				if ((!knownCity || city.equals(h.getString("city"))) && matches(h, keyword)) {
					hits.add(suggestion(h.getString("name"), "酒店", h.getString("lat"), h.getString("lng")));
				}
			}
		}
		Collections.sort(hits, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				String na = a.getString("sitename");
				String nb = b.getString("sitename");
				int picks = Integer.compare(picks(nb), picks(na));
				if (picks != 0) {
					return picks;
				}
				int starts = Boolean.compare(nb.startsWith(keyword), na.startsWith(keyword));
				return starts != 0 ? starts : Integer.compare(na.length(), nb.length());
			}
		});
		JSONArray result = new JSONArray();
		int max = store.site.getIntValue("suggestions");
		for (int i = 0; i < hits.size() && i < max; i++) {
			hits.get(i).put("title", keyword);
			result.add(hits.get(i));
		}
		JSONObject answer = Protocol.ok(null);
		answer.put("result", result);
		return answer;
	}

	private int picks(String name) {
		Integer n = store.picks.get(name);
		return n == null ? 0 : n;
	}

	private static boolean matches(JSONObject item, String keyword) {
		if (item.getString("name").contains(keyword)) {
			return true;
		}
		String kw = keyword.toLowerCase().replace(" ", "");
		String[] syllables = item.getString("pinyin").split(" ");
		StringBuilder full = new StringBuilder();
		StringBuilder initials = new StringBuilder();
		for (String s : syllables) {
			full.append(s);
			initials.append(s.isEmpty() ? "" : s.substring(0, 1));
		}
		return !kw.isEmpty() && (full.toString().startsWith(kw) || initials.toString().startsWith(kw));
	}

	private static JSONObject suggestion(String name, String tag, String lat, String lng) {
		JSONObject s = new JSONObject(true);
		s.put("sitename", name);
		s.put("tag", tag);
		s.put("source", "autocomplete");
		s.put("location", lat + "," + lng);
		return s;
	}

	/** Records a picked destination (its "result" map's sitename); later suggestions rank it higher. */
	private Object feedback(Protocol.Request r) {
		String name = r.param("keyword");
		String picked = r.param("result");
		if (picked.startsWith("{")) {
			JSONObject map = JSON.parseObject(picked);
			if (map.getString("sitename") != null) {
				name = map.getString("sitename");
			}
		}
		if (name.isEmpty()) {
			return Protocol.fail("没有选中的目的地");
		}
		store.picks.put(name, picks(name) + 1);
		JSONObject result = new JSONObject(true);
		result.put("sitename", name);
		result.put("picks", picks(name));
		return Protocol.ok(result);
	}

	/**
	 * model.AdwordsBizBean / AdwordsSizBean (both read the same answer): for stype "biz" the
	 * city's business areas, else its sights, each with the hotels within the site's nearby
	 * radius and their lowest price tonight; and the city's hotels, best score first.
	 */
	private Object scene(Protocol.Request r) {
		String city = r.param("city");
		String category = "biz".equals(r.param("stype")) ? "商圈" : "景点";
		Rates rates = new Rates(store, "", "", r.user());
		double nearby = store.site.getDoubleValue("nearbyKm") * 1000;
		List<JSONObject> hotels = store.hotelsIn(city);
		JSONArray results = new JSONArray();
		for (JSONObject p : store.placesIn(city)) {
			if (!category.equals(p.getString("category"))) {
				continue;
			}
			int total = 0;
			int low = Integer.MAX_VALUE;
			for (JSONObject h : hotels) {
				if (Store.distance(p.getDoubleValue("lat"), p.getDoubleValue("lng"), h.getDoubleValue("lat"),
						h.getDoubleValue("lng")) <= nearby) {
					total++;
					low = Math.min(low, rates.lowest(h));
				}
			}
			JSONObject item = new JSONObject(true);
			item.put("name", p.getString("name"));
			item.put("location", p.getString("lat") + "," + p.getString("lng"));
			item.put("total", String.valueOf(total));
			item.put("flag", total > 0 ? "1" : "0");
			item.put("imagess", store.img("place-" + p.getString("pinyin").replace(" ", "")));
			item.put("mpd", total > 0 ? String.valueOf(low) : "0");
			results.add(item);
		}
		Collections.sort(hotels, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(b.getDoubleValue("score"), a.getDoubleValue("score"));
			}
		});
		JSONArray hotelList = new JSONArray();
		for (JSONObject h : hotels) {
			JSONObject item = new JSONObject(true);
			item.put("hid", h.getString("hid"));
			item.put("name", h.getString("name"));
			item.put("score", h.getString("score"));
			item.put("imagess", store.img(h.getString("hid") + "-1"));
			item.put("lat", h.getString("lat"));
			item.put("lnt", h.getString("lng"));
			hotelList.add(item);
		}
		JSONArray images = new JSONArray();
		JSONObject c = store.city(city);
		for (int i = 1; c != null && i <= 2; i++) {
			images.add(store.img("city-" + c.getString("pinyin") + "-" + i));
		}
		JSONObject result = new JSONObject(true);
		result.put("results", results);
		result.put("hotels", hotelList);
		result.put("images", images);
		return Protocol.ok(result);
	}
}
