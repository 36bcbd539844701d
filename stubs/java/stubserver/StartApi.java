/*
 * Stand-in for the hotel app's own server: the paths the app calls as it starts and on its
 * home, orders and "me" tabs (device token, splash, city list, home notice, update check,
 * notices, the "me" items, the order list).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

final class StartApi {

	private final Store store;

	StartApi(Store store) {
		this.store = store;
	}

	void register(Map<String, Protocol.Handler> paths) {
		paths.put("/user/union/authdevice", this::authDevice);
		paths.put("/system/v1/iamcoming", this::iamComing);
		paths.put("/node/v1/biz/startimg", this::startImage);
		paths.put("/city/list", this::cityList);
		paths.put("/home/union/homepage", this::homePage);
		paths.put("/user/union/getActivityList", this::activityList);
		paths.put("/system/v1/checkversion", this::checkVersion);
		paths.put("/system/v1/getpulllist", this::pullList);
		paths.put("/userhome/v1/homeinfo", this::homeInfo);
		paths.put("/order/v1/list", this::orderList);
	}

	/** UserAuthResult: a new device token (a "device..." token counts as signed out in the app). */
	private Object authDevice(Protocol.Request r) {
		JSONObject result = new JSONObject(true);
		result.put("token", store.newDeviceToken());
		result.put("uid", "D" + store.nextSerial());
		return Protocol.ok(result);
	}

	/** AppStartInfo: syscode -1 with a web page once per token while the site has a start notice. */
	private Object iamComing(Protocol.Request r) {
		JSONObject result = new JSONObject(true);
		JSONObject notice = store.site.getJSONObject("startNotice");
		if (notice != null && inWindow(notice) && store.startNoticeSeen.add(r.token)) {
			result.put("syscode", -1);
			result.put("itemtype", "wap");
			result.put("itemvalue", store.base + notice.getString("path"));
		} else {
			result.put("syscode", 0);
		}
		return Protocol.ok(result);
	}

	/** GetSplashImageModel. */
	private Object startImage(Protocol.Request r) {
		JSONObject result = new JSONObject();
		result.put("imgUrl", store.img(store.site.getString("splash")));
		return Protocol.ok(result);
	}

	/**
	 * The text task.InitCityListTask gives protocol.parser.CityPaser: stat 2 when the client's
	 * versionDate is current; else result {versionDate, "热点城市":[..], "A":[..], ...}.
	 */
	private Object cityList(Protocol.Request r) {
		String version = store.cityList.getString("versionDate");
		if (version.equals(r.param("versionDate"))) {
			return Protocol.answer(2, "no update", null);
		}
		JSONObject result = new JSONObject(true);
		result.put("versionDate", version);
		JSONArray hot = new JSONArray();
		result.put("热点城市", hot);
		for (char letter = 'A'; letter <= 'Z'; letter++) {
			JSONArray group = new JSONArray();
			for (int i = 0; i < store.cities().size(); i++) {
				JSONObject c = store.cities().getJSONObject(i);
				if (Character.toUpperCase(c.getString("pinyin").charAt(0)) == letter) {
					group.add(cityEntry(c));
				}
			}
			if (!group.isEmpty()) {
				result.put(String.valueOf(letter), group);
			}
		}
		for (int i = 0; i < store.cities().size(); i++) {
			JSONObject c = store.cities().getJSONObject(i);
			if (c.getBooleanValue("hot")) {
				hot.add(cityEntry(c));
			}
		}
		return Protocol.ok(result);
	}

	private static JSONObject cityEntry(JSONObject c) {
		JSONObject e = new JSONObject(true);
		e.put("cityName", c.getString("name"));
		e.put("cityNamePY", c.getString("pinyin") + "_" + c.getString("short"));
		e.put("isProvCapital", c.getIntValue("capital"));
		e.put("local", c.getString("lat") + "," + c.getString("lng"));
		return e;
	}

	/**
	 * MainNotice: the banner pictures; the notice shows the signed-in user's coming stays (one
	 * order, or their count), else the hotels in the city around the point (none without a
	 * point); orderListBadge counts the coming stays.
	 */
	private Object homePage(Protocol.Request r) {
		JSONObject result = new JSONObject(true);
		JSONArray pics = new JSONArray();
		JSONArray homePics = store.site.getJSONArray("homePics");
		for (int i = 0; i < homePics.size(); i++) {
			JSONObject p = homePics.getJSONObject(i);
			JSONObject pic = new JSONObject(true);
			pic.put("picUrl", store.img(p.getString("pic")));
			pic.put("url", store.base + p.getString("path"));
			pic.put("action", p.getIntValue("action"));
			pics.add(pic);
		}
		result.put("hpPics", pics);

		JSONObject user = r.user();
		List<JSONObject> coming = user == null ? null : comingStays(user);
		JSONObject show = new JSONObject(true);
		if (coming != null && coming.size() > 1) {
			show.put("showContent", 1);
			show.put("manyOrder", count(coming.size(), "您有${count}个订单待入住"));
		} else if (coming != null && coming.size() == 1) {
			show.put("showContent", 2);
			show.put("oneOrder", orderView(coming.get(0)));
		} else {
			double lat = r.number("lat", 0);
			double lnt = r.number("lnt", 0);
			JSONObject city = lat == 0 && lnt == 0 ? null : store.nearestCity(lat, lnt, 80);
			if (city != null) {
				int hotels = store.hotelsIn(city.getString("name")).size();
				show.put("showContent", 3);
				show.put("hotelCount", count(hotels, city.getString("name") + "有${count}家酒店可以预订"));
			} else {
				show.put("showContent", 0);
			}
		}
		result.put("show", show);
		result.put("orderListBadge", coming == null ? 0 : coming.size());
		return Protocol.ok(result);
	}

	private static JSONObject count(int count, String content) {
		JSONObject c = new JSONObject(true);
		c.put("count", count);
		c.put("content", content);
		return c;
	}

	private List<JSONObject> comingStays(JSONObject user) {
		List<JSONObject> list = store.ordersOf(user.getString("userId"));
		String today = LocalDate.now().toString();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (!Store.active(list.get(i), today)) {
				list.remove(i);
			}
		}
		return list;
	}

	/** An order as model.Order.fromJson reads it (the stored order without its owner). */
	static JSONObject orderView(JSONObject order) {
		JSONObject o = new JSONObject(true);
		o.putAll(order);
		o.remove("userId");
		return o;
	}

	/**
	 * GetActivityListResult: the site's pop-up promotions meant for this user, each shown once
	 * (a "firstOrder" one only to a signed-in user with no order yet).
	 */
	private Object activityList(Protocol.Request r) {
		JSONObject user = r.user();
		JSONArray items = new JSONArray();
		JSONArray activities = store.site.getJSONArray("activities");
		for (int i = 0; i < activities.size(); i++) {
			JSONObject a = activities.getJSONObject(i);
			if (user == null || !inWindow(a)) {
				continue;
			}
			if ("firstOrder".equals(a.getString("audience")) && !store.ordersOf(user.getString("userId")).isEmpty()) {
				continue;
			}
			JSONArray seen = user.getJSONArray("activitiesSeen");
			if (seen.contains(a.getString("id"))) {
				continue;
			}
			seen.add(a.getString("id"));
			JSONObject item = new JSONObject(true);
			item.put("id", a.getString("id"));
			item.put("dialogMode", a.getIntValue("dialogMode"));
			item.put("intro_img", store.img(a.getString("img")));
			item.put("homePageText", a.getString("homePageText"));
			item.put("text", a.getString("text"));
			item.put("desc", a.getString("desc"));
			item.put("url", store.base + a.getString("path"));
			items.add(item);
		}
		JSONObject result = new JSONObject();
		result.put("item", items);
		return Protocol.ok(result);
	}

	static boolean inWindow(JSONObject item) {
		String today = LocalDate.now().toString();
		return today.compareTo(item.getString("from")) >= 0 && today.compareTo(item.getString("to")) <= 0;
	}

	/**
	 * CheckVersionBean. The client's version is the fourth part of the "p" parameter
	 * (source,android<release>,app,version,model) when sent; the app sends none, so it is the
	 * version it ships with (site.json clientVersion).
	 */
	private Object checkVersion(Protocol.Request r) {
		String client = store.site.getString("clientVersion");
		String[] p = r.param("p").split(",");
		if (p.length > 3 && !p[3].isEmpty()) {
			client = p[3];
		}
		JSONObject result = new JSONObject(true);
		result.put("platform", "Android");
		result.put("client_version", client);
		result.put("server_version", store.site.getString("serverVersion"));
		boolean forced = store.site.getBooleanValue("forceUpdate");
		result.put("force", forced ? "1" : "0");
		result.put("url", store.base + store.site.getString("updatePath"));
		result.put("desc", store.site.getString("updateDesc"));
		result.put("force_desc", forced ? store.site.getString("forceDesc") : "");
		result.put("history", store.site.getJSONArray("versionHistory"));
		return Protocol.ok(result);
	}

	/** PullListResult: "activity" counts the promotions running today (the promotions tab badge). */
	private Object pullList(Protocol.Request r) {
		int running = 0;
		JSONArray promotions = store.site.getJSONArray("promotions");
		for (int i = 0; i < promotions.size(); i++) {
			if (inWindow(promotions.getJSONObject(i))) {
				running++;
			}
		}
		JSONArray items = new JSONArray();
		if (running > 0) {
			JSONObject item = new JSONObject(true);
			item.put("subject", "activity");
			item.put("count", running);
			item.put("hint", running + "个活动进行中");
			items.add(item);
		}
		JSONObject result = new JSONObject(true);
		result.put("timeline", String.valueOf(System.currentTimeMillis()));
		result.put("items", items);
		return Protocol.ok(result);
	}

	/**
	 * UserCenterResult: the "me" items (signed out too); for a signed-in user the orders,
	 * favourites and card items say how many there are.
	 */
	private Object homeInfo(Protocol.Request r) {
		JSONObject user = r.user();
		JSONObject center = store.site.getJSONObject("userCenter");
		JSONArray items = new JSONArray();
		JSONArray source = center.getJSONArray("items");
		for (int i = 0; i < source.size(); i++) {
			JSONObject s = source.getJSONObject(i);
			JSONObject item = new JSONObject(true);
			item.put("type", s.getString("type"));
			item.put("itemtype", s.getString("itemtype"));
			item.put("name", s.getString("name"));
			item.put("logo", store.img(s.getString("logo")));
			if (s.containsKey("path")) {
				item.put("url", store.base + s.getString("path"));
			}
			if (s.containsKey("phone")) {
				item.put("phone", s.getString("phone"));
			}
			if (user != null) {
				String type = s.getString("type");
				if ("myorders".equals(type)) {
					int coming = comingStays(user).size();
					item.put("desc", coming > 0 ? coming + "个待入住" : "");
				} else if ("myhotels".equals(type)) {
					item.put("desc", "收藏" + user.getJSONArray("favorites").size() + "家");
				} else if ("mycards".equals(type)) {
					item.put("desc", user.getString("pointTotal") + "积分");
				}
			}
			items.add(item);
		}
		JSONArray banners = new JSONArray();
		JSONArray sourceBanners = center.getJSONArray("banners");
		for (int i = 0; i < sourceBanners.size(); i++) {
			JSONObject b = new JSONObject(true);
			b.put("bannerImgUrl", store.img(sourceBanners.getJSONObject(i).getString("img")));
			b.put("href", store.base + sourceBanners.getJSONObject(i).getString("path"));
			banners.add(b);
		}
		JSONObject result = new JSONObject(true);
		result.put("banners", banners);
		result.put("items", items);
		return Protocol.ok(result);
	}

	/**
	 * OrderListResult: the user's orders newest first, pageSize at a time after the order
	 * sinceId ("" or "0": from the start); sinceId comes back as the page's last order, "0" at
	 * the end.
	 */
	private Object orderList(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		int pageSize = (int) r.number("pageSize", 10);
		long since = (long) r.number("sinceId", 0);
		List<JSONObject> all = store.ordersOf(user.getString("userId"));
		JSONArray page = new JSONArray();
		boolean more = false;
		for (JSONObject o : all) {
			if (since > 0 && o.getLongValue("innerId") >= since) {
				continue;
			}
			if (page.size() == pageSize) {
				more = true;
				break;
			}
			page.add(orderView(o));
		}
		JSONObject result = new JSONObject(true);
		result.put("sinceId", more ? page.getJSONObject(page.size() - 1).getString("innerId") : "0");
		result.put("orders", page);
		return Protocol.ok(result);
	}
}
