/*
 * Stand-in for the legacy program's own server: the /content/ paths. Version check, city list,
 * city POIs, banners, the hotel search (filtered by city, place, keyword or radius, sorted and
 * paged), hotel detail, room status with nightly prices and free rooms, room types, keyword
 * suggestions and the crash log.
 */
package stubserver.jjzx;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ContentApi {

	/** The CityPOI lists: name, TypeName, TypeCode (the codes POISearchActivity switches on). */
	private static final Object[][] POI_LISTS = { { "AirportList", "机场", 7 }, { "BusinesList", "商圈", 0 },
			{ "DistrictList", "行政区", 1 }, { "HospitalList", "医院", 202 }, { "MetroList", "地铁", 5 },
			{ "SchoolList", "高校", 197 }, { "SpotList", "景点", 199 }, { "TrainList", "火车站", 6 } };

	private final Store store;

	ContentApi(Store store) {
		this.store = store;
	}

	void register(Map<String, Wire.Route> paths) {
		paths.put("/content/checkVersion.json", new Wire.Route(this::checkVersion, false));
		paths.put("/content/getCityList.json", new Wire.Route(this::cityList, false));
		paths.put("/content/getCityPOI.json", new Wire.Route(this::cityPoi, false));
		paths.put("/content/getBanners.json", new Wire.Route(this::banners, false));
		paths.put("/content/hotelList.json", new Wire.Route(this::hotelList, true));
		paths.put("/content/hotelDetail.json", new Wire.Route(this::hotelDetail, true));
		paths.put("/content/getRoomStatus.json", new Wire.Route(this::roomStatus, true));
		paths.put("/content/getUnitRmtp.json", new Wire.Route(this::roomTypes, false));
		paths.put("/content/autoComplete.json", new Wire.Route(this::autoComplete, true));
		paths.put("/content/saveLog.json", new Wire.Route(this::saveLog, true));
	}

	/** Upgrade when the app's version is older than the newest, forced when older than the minimum. */
	private Object checkVersion(Wire.Request r) {
		String current = r.param("platFormVersion");
		JSONObject v = new JSONObject(true);
		// A version the server cannot read is not asked to upgrade.
		boolean known = current.matches(".*\\d.*");
		v.put("isUpgrade", known && Store.compareVersions(current, store.newestVersion) < 0);
		v.put("isForceUpgrade", known && Store.compareVersions(current, store.minimumVersion) < 0);
		v.put("versionDesc", store.site.getJSONObject("version").getString("desc"));
		v.put("upgradeUrl", store.base + "/download/jjzx.apk");
		v.put("platform", r.param("platForm"));
		v.put("platformVersion", store.newestVersion);
		JSONObject cityPois = store.pois.getJSONObject(r.param("city"));
		if (cityPois != null) {
			v.put("timestamp", cityPois.getString("timestamp"));
		}
		return Wire.ok(v);
	}

	/** The cities as HOT plus one list per initial of the pinyin, each sorted by pinyin (sort=true). */
	private Object cityList(Wire.Request r) {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (int i = 0; i < store.cities.size(); i++) {
			all.add(store.cities.getJSONObject(i));
		}
		if ("true".equals(r.param("sort"))) {
			Collections.sort(all, Comparator.comparing((JSONObject c) -> c.getString("eng")));
		}
		JSONObject result = new JSONObject(true);
		JSONArray hot = new JSONArray();
		result.put("HOT", hot);
		for (JSONObject c : all) {
			JSONObject item = new JSONObject(true);
			item.put("CITY_ID", c.getString("id"));
			item.put("CITY_NAME", c.getString("name"));
			item.put("LONGITUDE", c.getString("lng"));
			item.put("LATITUDE", c.getString("lat"));
			item.put("ENG_NAME", c.getString("eng"));
			item.put("IS_HOT_CITY", c.getString("hot"));
			item.put("SYNOPSIS", c.getString("abbr"));
			if ("1".equals(c.getString("hot"))) {
				hot.add(item);
			}
			String letter = c.getString("eng").substring(0, 1).toUpperCase();
			if (!result.containsKey(letter)) {
				result.put(letter, new JSONArray());
			}
			result.getJSONArray(letter).add(item);
		}
		return Wire.ok(result);
	}

	/** The city's POIs by category; foot.version carries their timestamp (as checkVersion does). */
	private Object cityPoi(Wire.Request r) throws Wire.Refusal {
		String city = r.param("city");
		if (store.city(city) == null) {
			throw new Wire.Refusal(Wire.NOT_FOUND, "城市不存在");
		}
		JSONObject data = store.pois.getJSONObject(city);
		JSONObject result = new JSONObject(true);
		String timestamp = "0";
		if (data != null) {
			timestamp = data.getString("timestamp");
			for (Object[] list : POI_LISTS) {
				JSONArray items = data.getJSONArray((String) list[0]);
				if (items != null) {
					JSONArray out = new JSONArray();
					for (int i = 0; i < items.size(); i++) {
						out.add(poi(items.getJSONObject(i), (String) list[1], (Integer) list[2]));
					}
					result.put((String) list[0], out);
				}
			}
		}
		JSONObject answer = Wire.ok(result);
		JSONObject foot = new JSONObject(true);
		foot.put("version", timestamp);
		answer.put("foot", foot);
		return answer;
	}

	private static JSONObject poi(JSONObject p, String typeName, int typeCode) {
		JSONObject o = new JSONObject(true);
		o.put("PlaceCode", p.getString("code"));
		o.put("PlaceName", p.getString("name"));
		o.put("TypeName", typeName);
		o.put("TypeCode", typeCode);
		o.put("PinYin", p.getString("pinyin"));
		o.put("PinYinAbb", p.getString("abbr"));
		o.put("Lng", p.getString("lng"));
		o.put("Lat", p.getString("lat"));
		o.put("IsMain", p.getString("main"));
		JSONArray stations = p.getJSONArray("stations");
		if (stations != null) {
			JSONArray sub = new JSONArray();
			for (int i = 0; i < stations.size(); i++) {
				sub.add(poi(stations.getJSONObject(i), typeName, typeCode));
			}
			o.put("SubList", sub);
		}
		return o;
	}

	private Object banners(Wire.Request r) {
		JSONArray list = new JSONArray();
		JSONArray banners = store.site.getJSONArray("banners");
		for (int i = 0; i < banners.size(); i++) {
			JSONObject b = banners.getJSONObject(i);
			JSONObject o = new JSONObject(true);
			o.put("imageUrl", store.img("banner_" + b.getString("id")));
			o.put("url", store.base + "/activity/" + b.getString("id") + ".html");
			o.put("desc", b.getString("desc"));
			list.add(o);
		}
		return Wire.ok(list);
	}

	/**
	 * The hotels of the city, narrowed by place code (district), keyword (name, address, area, or
	 * within radius km of a POI of that name) or radius around the client's point; sorted by the
	 * first order given (orderDistance, orderPrice, orderEvaluate; "desc" reverses) and paged.
	 */
	private Object hotelList(Wire.Request r) {
		String city = r.param("city");
		String district = r.param("district");
		String keyword = r.param("keyWord");
		double radius = r.number("radius") * 1000;
		final double lat = r.number("clientLatitude");
		final double lng = r.number("clientLongitude");
		final boolean located = lat != 0 || lng != 0;
		LocalDate arr = Store.date(r.param("beginDate"));
		if (arr == null) {
			arr = store.today();
		}
		LocalDate dep = Store.date(r.param("endDate"));
		if (dep == null || !dep.isAfter(arr)) {
			dep = arr.plusDays(1);
		}
		List<double[]> near = keyword.isEmpty() ? null : poiPoints(city, keyword);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < store.hotels.size(); i++) {
			JSONObject h = store.hotels.getJSONObject(i);
			double hLat = h.getDoubleValue("lat");
			double hLng = h.getDoubleValue("lng");
			if (!city.isEmpty() && !city.equals(h.getString("city"))
					|| !district.isEmpty() && !h.getJSONArray("places").contains(district)) {
				continue;
			}
			if (!keyword.isEmpty()) {
				boolean match = (h.getString("name") + h.getString("addr") + h.getString("area")).contains(keyword);
				for (double[] p : near) {
					match |= radius > 0 && Store.distance(p[0], p[1], hLat, hLng) <= radius;
				}
				if (!match) {
					continue;
				}
			} else if (radius > 0 && located && Store.distance(lat, lng, hLat, hLng) > radius) {
				continue;
			}
			found.add(listItem(h, arr, dep, located ? Store.distance(lat, lng, hLat, hLng) : -1));
		}
		sort(found, r, located);
		int size = Math.max(1, r.integer("pageSize", 20));
		int index = Math.max(1, r.integer("pageIndex", 1));
		int pages = (found.size() + size - 1) / size;
		JSONArray pageItems = new JSONArray();
		for (int i = (index - 1) * size; i < Math.min(found.size(), index * size); i++) {
			JSONObject item = found.get(i);
			item.remove("sortDistance");
			pageItems.add(item);
		}
		JSONObject answer = Wire.ok(pageItems);
		JSONObject page = new JSONObject(true);
		page.put("currPage", index);
		page.put("hasNext", index < pages);
		page.put("hasPre", index > 1);
		page.put("pageSize", size);
		page.put("count", found.size());
		page.put("totalPage", pages);
		answer.put("page", page);
		return answer;
	}

	private static void sort(List<JSONObject> found, Wire.Request r, boolean located) {
		Comparator<JSONObject> order = null;
		String direction = "";
		if (!r.param("orderDistance").isEmpty() && located) {
			order = Comparator.comparingDouble((JSONObject h) -> h.getDoubleValue("sortDistance"));
			direction = r.param("orderDistance");
		} else if (!r.param("orderPrice").isEmpty()) {
			order = Comparator.comparingInt((JSONObject h) -> h.getIntValue("WebPrice"));
			direction = r.param("orderPrice");
		} else if (!r.param("orderEvaluate").isEmpty()) {
			order = Comparator.comparingDouble((JSONObject h) -> -h.getDoubleValue("HScore"));
			direction = r.param("orderEvaluate");
		}
		if (order != null) {
			Collections.sort(found, "desc".equalsIgnoreCase(direction) ? order.reversed() : order);
		}
	}

	/** Points of the city's POIs (metro stations too) whose name holds the keyword. */
	private List<double[]> poiPoints(String city, String keyword) {
		List<double[]> points = new ArrayList<double[]>();
		for (JSONObject p : cityPois(city)) {
			if (p.getString("name").contains(keyword) && p.getString("lat") != null) {
				points.add(new double[] { p.getDoubleValue("lat"), p.getDoubleValue("lng") });
			}
		}
		return points;
	}

	/** Every POI of the city (all cities for ""), metro stations included, with its TypeCode. */
	private List<JSONObject> cityPois(String city) {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (String id : store.pois.keySet()) {
			if (!city.isEmpty() && !city.equals(id)) {
				continue;
			}
			JSONObject data = store.pois.getJSONObject(id);
			for (Object[] list : POI_LISTS) {
				JSONArray items = data.getJSONArray((String) list[0]);
				for (int i = 0; items != null && i < items.size(); i++) {
					JSONObject p = items.getJSONObject(i);
					all.add(withType(p, (Integer) list[2]));
					JSONArray stations = p.getJSONArray("stations");
					for (int j = 0; stations != null && j < stations.size(); j++) {
						all.add(withType(stations.getJSONObject(j), (Integer) list[2]));
					}
				}
			}
		}
		return all;
	}

	private static JSONObject withType(JSONObject p, int typeCode) {
		JSONObject o = new JSONObject(p);
		o.put("typeCode", typeCode);
		return o;
	}

	/** A hotel as the list shows it: its cheapest room type's prices for the first night. */
	private JSONObject listItem(JSONObject h, LocalDate arr, LocalDate dep, double distance) {
		JSONArray rooms = h.getJSONArray("rooms");
		JSONObject cheapest = null;
		boolean free = false;
		for (int i = 0; i < rooms.size(); i++) {
			JSONObject room = rooms.getJSONObject(i);
			if (cheapest == null || room.getIntValue("web") < cheapest.getIntValue("web")) {
				cheapest = room;
			}
			free |= store.freeOver(h, room, arr, dep) > 0;
		}
		JSONObject o = new JSONObject(true);
		o.put("Id", h.getString("id"));
		o.put("Distance", distance < 0 ? "" : String.valueOf(Math.round(distance)));
		o.put("Name", h.getString("name"));
		o.put("Area", h.getString("area"));
		o.put("Province", h.getString("province"));
		o.put("City", store.city(h.getString("city")).getString("name"));
		o.put("Addr", h.getString("addr"));
		o.put("HScore", h.getString("score"));
		o.put("MemberPrice", String.valueOf(Store.price(h, cheapest, "member", arr)));
		o.put("Brand", h.getIntValue("brand"));
		o.put("IsPromotions", h.getString("promotion").isEmpty() ? "0" : "1");
		o.put("IsFullRoom", free ? "1" : "0");
		o.put("RackPrice", String.valueOf(Store.price(h, cheapest, "rack", arr)));
		o.put("WebPrice", String.valueOf(Store.price(h, cheapest, "web", arr)));
		o.put("HotelImg", store.img("hotel_" + h.getString("id") + "_1_S"));
		o.put("HotelLongitude", h.getString("lng"));
		o.put("APPAbout", h.getString("about"));
		o.put("PromotionsContent", h.getString("promotion"));
		o.put("AddedServiceList", h.getString("services"));
		o.put("HotelLatitude", h.getString("lat"));
		o.put("sortDistance", distance);
		return o;
	}

	/** The member class that prices a request: the signed-in guest's own, else none. */
	private String memberClass(Wire.Request r, String guestKey) {
		JSONObject user = store.userByGuestId(r.param(guestKey));
		return user == null ? "" : user.getString("MemberClass");
	}

	/** The hotel, its room types priced for the first night and free over the stay, its pictures. */
	private Object hotelDetail(Wire.Request r) throws Wire.Refusal {
		JSONObject h = store.hotel(r.param("unitId"));
		if (h == null) {
			throw new Wire.Refusal(Wire.NOT_FOUND, "酒店不存在");
		}
		LocalDate arr = Store.date(r.param("beginDate"));
		LocalDate dep = Store.date(r.param("endDate"));
		if (arr == null || dep == null || !dep.isAfter(arr)) {
			throw new Wire.Refusal(Wire.BAD_REQUEST, "订单到店日期或离店日期的规则不合法");
		}
		int rooms = Math.max(1, r.integer("scheduledNum", 1));
		String memberClass = memberClass(r, "loginId");
		JSONObject unit = new JSONObject(true);
		unit.put("Id", h.getString("id"));
		unit.put("Name", h.getString("name"));
		unit.put("Brand", h.getString("brand"));
		unit.put("Tel", h.getString("tel"));
		unit.put("Lvl", h.getString("lvl"));
		unit.put("HotelLongitude", h.getString("lng"));
		unit.put("HScore", h.getString("score"));
		unit.put("Addr", h.getString("addr"));
		unit.put("HotelLatitude", h.getString("lat"));
		unit.put("APPAbout", h.getString("about"));
		JSONArray roomList = new JSONArray();
		JSONArray types = h.getJSONArray("rooms");
		for (int i = 0; i < types.size(); i++) {
			JSONObject room = types.getJSONObject(i);
			int free = store.freeOver(h, room, arr, dep);
			roomList.add(night(h, room, memberClass, arr, free, free >= rooms, rooms, 0));
		}
		String[] sizes = r.param("imgSize").split(",");
		String size = sizes[sizes.length - 1].trim().isEmpty() ? "S" : sizes[sizes.length - 1].trim();
		JSONArray images = new JSONArray();
		JSONArray pictures = h.getJSONArray("pictures");
		for (int i = 0; i < pictures.size(); i++) {
			JSONObject img = new JSONObject(true);
			img.put("p_unitid", h.getString("id"));
			img.put("p_id", i + 1);
			img.put("p_type", pictures.getString(i));
			img.put("p_type_code", String.valueOf(i + 1));
			img.put("p_size_code", size);
			img.put("p_name", store.img("hotel_" + h.getString("id") + "_" + (i + 1) + "_" + size));
			images.add(img);
		}
		JSONObject detail = new JSONObject(true);
		detail.put("UnitSingle", unit);
		detail.put("RoomSingleList", roomList);
		detail.put("HotelImgList", images);
		JSONArray result = new JSONArray();
		result.add(detail);
		return Wire.ok(result);
	}

	/**
	 * One room type on one night: Price is the guest's own, aPrice a room's share of the night's
	 * rooms less the night's coupons (discount), rounded up to the fen so that the app's whole-yuan
	 * sum of aPrice × rooms meets the order's total.
	 */
	private JSONObject night(JSONObject h, JSONObject room, String memberClass, LocalDate day, int free,
			boolean bookable, int rooms, long discount) {
		int price = Store.userPrice(h, room, memberClass, day);
		double aPrice = (Math.max(0, (price * rooms - discount) * 100) + rooms - 1) / rooms / 100.0;
		JSONObject o = new JSONObject(true);
		o.put("RoomImg", store.img("room_" + h.getString("id") + "_" + room.getString("id")));
		o.put("RmTpName", room.getString("name"));
		o.put("RoomSummary", room.getString("summary"));
		o.put("RmTpId", room.getString("id"));
		o.put("Price", price);
		o.put("RackPrice", Store.price(h, room, "rack", day));
		o.put("MemPrice", Store.price(h, room, "member", day));
		o.put("Max_RSV", store.site.getIntValue("maxRooms"));
		o.put("WebPrice", Store.price(h, room, "web", day));
		o.put("Date", day.toString());
		o.put("aPrice", aPrice);
		o.put("dPrice", price - aPrice);
		o.put("Num", free);
		o.put("IsFullRoom", bookable ? 1 : 0);
		o.put("Type", room.getString("type"));
		o.put("ReturnVal", bookable ? "0" : "R0007");
		o.put("UnitID", h.getString("id"));
		return o;
	}

	/**
	 * One entry per night of the stay. IsFullRoom (1 bookable, 0 full) is for the whole stay, since
	 * the app reads it from the first night; the coupons (CNum × CAmount, at most one a room-night)
	 * go on the room-nights from the first night on.
	 */
	private Object roomStatus(Wire.Request r) throws Wire.Refusal {
		JSONObject h = store.hotel(r.param("unitId"));
		JSONObject room = Store.room(h, r.param("rmTpId"));
		if (room == null) {
			throw new Wire.Refusal(Wire.NOT_FOUND, "酒店或房型不存在");
		}
		LocalDate arr = Store.date(r.param("beginDate"));
		LocalDate dep = Store.date(r.param("endDate"));
		int rooms = r.integer("scheduledNum", 1);
		String problem = store.stayProblem(arr, dep, rooms);
		if (problem != null) {
			throw new Wire.Refusal(Wire.BAD_REQUEST, problem);
		}
		int nights = (int) (dep.toEpochDay() - arr.toEpochDay());
		int coupons = Math.min(Math.max(0, r.integer("CNum", 0)), nights * rooms);
		long amount = Math.round(Math.max(0, r.number("CAmount")));
		boolean bookable = store.freeOver(h, room, arr, dep) >= rooms;
		String memberClass = memberClass(r, "loginId");
		JSONArray list = new JSONArray();
		for (LocalDate d = arr; d.isBefore(dep); d = d.plusDays(1), coupons -= Math.min(rooms, coupons)) {
			list.add(night(h, room, memberClass, d, store.free(h, room, d), bookable, rooms,
					Math.min(rooms, coupons) * amount));
		}
		JSONObject answer = Wire.ok(list);
		answer.put("header", store.site.getString("roomRemark"));
		return answer;
	}

	private Object roomTypes(Wire.Request r) throws Wire.Refusal {
		JSONObject h = store.hotel(r.param("unitId"));
		if (h == null) {
			throw new Wire.Refusal(Wire.NOT_FOUND, "酒店不存在");
		}
		JSONArray list = new JSONArray();
		JSONArray types = h.getJSONArray("rooms");
		for (int i = 0; i < types.size(); i++) {
			JSONObject room = types.getJSONObject(i);
			JSONObject o = new JSONObject(true);
			o.put("UnitId", h.getString("id"));
			o.put("RmtpId", room.getString("id"));
			o.put("RmtpName", room.getString("name"));
			o.put("RoomCR", room.getString("area"));
			o.put("PeopleNum", room.getString("people"));
			o.put("BedSize", room.getString("bed"));
			o.put("RmtpImg", store.img("room_" + h.getString("id") + "_" + room.getString("id")));
			o.put("Others", room.getString("others"));
			o.put("OtherList", room.getString("facilities"));
			o.put("ServiceList", room.getString("service"));
			list.add(o);
		}
		JSONObject result = new JSONObject(true);
		result.put("RmtpList", list);
		return Wire.ok(result);
	}

	/**
	 * Up to ten suggestions: the city's POIs whose name holds the keyword or whose pinyin or its
	 * initials start with it (KeywordType is the POI's TypeCode), then hotels by name or address
	 * (KeywordType "", so the app searches them by keyword).
	 */
	private Object autoComplete(Wire.Request r) {
		String keyword = r.param("keyWord");
		String city = r.param("city");
		JSONArray list = new JSONArray();
		if (!keyword.isEmpty()) {
			for (JSONObject p : cityPois(city)) {
				if (p.getString("name").contains(keyword) || p.getString("pinyin").startsWith(keyword.toLowerCase())
						|| p.getString("abbr").startsWith(keyword.toUpperCase())) {
					list.add(keyWord(p.getString("name"), p.getString("typeCode"), p.getString("code"),
							p.getString("lat"), p.getString("lng")));
				}
			}
			for (int i = 0; i < store.hotels.size(); i++) {
				JSONObject h = store.hotels.getJSONObject(i);
				if ((city.isEmpty() || city.equals(h.getString("city")))
						&& (h.getString("name") + h.getString("addr")).contains(keyword)) {
					list.add(keyWord(h.getString("name"), "", h.getString("id"), "", ""));
				}
			}
		}
		JSONObject result = new JSONObject(true);
		result.put("KeyWordList", list.size() > 10 ? new JSONArray(list.subList(0, 10)) : list);
		return Wire.ok(result);
	}

	private static JSONObject keyWord(String keyword, String type, String referId, String lat, String lng) {
		JSONObject o = new JSONObject(true);
		o.put("Keyword", keyword);
		o.put("KeywordType", type);
		o.put("ReferId", referId);
		o.put("Latitude", lat == null ? "" : lat);
		o.put("Longitude", lng == null ? "" : lng);
		return o;
	}

	/** Keeps the crash report. */
	private Object saveLog(Wire.Request r) {
		JSONObject log = new JSONObject(true);
		log.put("osVersion", r.param("osVersion"));
		log.put("mobileType", r.param("mobileType"));
		log.put("logContent", r.param("logContent"));
		log.put("time", store.nowText());
		store.logs.add(log);
		return Wire.ok(null);
	}
}
