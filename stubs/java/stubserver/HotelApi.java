/*
 * Stand-in for the hotel app's own server: the hotel page (details, rooms and rate plans priced
 * for the dates, rooms left, the hotel's running promotions), the user's favourites and the
 * corporate rates of star hotels with the companies the user binds.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HotelApi {

	private final Store store;

	HotelApi(Store store) {
		this.store = store;
	}

	void register(Map<String, Protocol.Handler> paths) {
		paths.put("/hotel/union/hoteldetail", this::hotelDetail);
		paths.put("/hotel/union/addfavorite", this::addFavorite);
		paths.put("/hotel/union/cancelfavorite", this::cancelFavorite);
		paths.put("/userhome/v1/myfavorites", this::myFavorites);
		paths.put("/highlevel/v1/corplist", this::corpList);
		paths.put("/highlevel/v1/update_corplist", this::updateCorpList);
	}

	/**
	 * HotelDetailResult (protocol.model.HotelDetailParser). type "1" gives the details
	 * (detailStatus), "2" the rooms (roomGroupStatus), anything else both.
	 */
	private Object hotelDetail(Protocol.Request r) {
		JSONObject hotel = store.hotel(r.param("hid"));
		if (hotel == null) {
			return Protocol.fail("没有找到这家酒店");
		}
		String type = r.param("type");
		JSONObject user = r.user();
		JSONObject result = new JSONObject(true);
		if (!"2".equals(type)) {
			JSONObject detailStatus = new JSONObject(true);
			detailStatus.put("status", 1);
			detailStatus.put("detailChangeTime", hotel.getString("changed"));
			detailStatus.put("detail", detail(hotel, user));
			result.put("detailStatus", detailStatus);
		}
		if (!"1".equals(type)) {
			Rates rates = new Rates(store, r.param("checkIn"), r.param("checkOut"), user);
			JSONObject roomGroupStatus = new JSONObject(true);
			roomGroupStatus.put("dataStatus", 1);
			roomGroupStatus.put("roomStatusChangeTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			roomGroupStatus.put("roomGroup", roomGroup(hotel, rates));
			result.put("roomGroupStatus", roomGroupStatus);
		}
		return Protocol.ok(result);
	}

	private JSONObject detail(JSONObject hotel, JSONObject user) {
		String hid = hotel.getString("hid");
		JSONObject d = new JSONObject(true);
		d.put("hid", hid);
		d.put("fullName", hotel.getString("name"));
		d.put("shortName", hotel.getString("shortName"));
		d.put("region", hotel.getString("city"));
		d.put("address", hotel.getString("address"));
		d.put("phone", hotel.getString("phone"));
		d.put("hotelGroupName", hotel.getString("groupName"));
		d.put("group", hotel.getString("brand"));
		d.put("specialVouchers", hotel.getBooleanValue("invoice") ? "1" : "");
		d.put("buildTime", hotel.getString("opened"));
		d.put("service", SearchApi.services(hotel));
		d.put("isFavorite", user != null && user.getJSONArray("favorites").contains(hid) ? 1 : 0);
		d.put("lat", hotel.getDoubleValue("lat"));
		d.put("lnt", hotel.getDoubleValue("lng"));
		JSONArray imgs = new JSONArray();
		JSONArray photos = hotel.getJSONArray("photos");
		for (int i = 0; i < photos.size(); i++) {
			JSONObject img = new JSONObject(true);
			img.put("name", hotel.getString("shortName") + photos.getString(i));
			img.put("type", photos.getString(i));
			img.put("url", store.img(hid + "-" + (i + 1)));
			imgs.add(img);
		}
		JSONObject hotelImg = new JSONObject();
		hotelImg.put("hotelImgs", imgs);
		d.put("hotelImg", hotelImg);
		String text = hotel.getString("name") + "，" + hotel.getString("address");
		JSONObject share = new JSONObject(true);
		share.put("weixintitle", hotel.getString("name"));
		share.put("weixin", text);
		share.put("weixinurl", store.base + "/web/promotion");
		share.put("weiboMessage", "推荐" + text + " " + store.base + "/web/promotion");
		d.put("share", share);
		return d;
	}

	/**
	 * RoomGroup. An economy hotel lists each room at its standard rate with the other plans
	 * beneath it (hdRooms); a star hotel lists each room with all its plans and, for a signed-in
	 * user, the corporate rates of the companies bound to the hotel group (starHdRooms).
	 */
	private JSONObject roomGroup(JSONObject hotel, Rates rates) {
		boolean star = hotel.getBooleanValue("star");
		List<JSONObject> plans = rates.plans(hotel);
		double member = rates.memberFactor();
		JSONArray list = new JSONArray();
		JSONArray rooms = hotel.getJSONArray("rooms");
		for (int i = 0; i < rooms.size(); i++) {
			JSONObject room = rooms.getJSONObject(i);
			int left = rates.roomsLeft(hotel, room);
			JSONObject view;
			JSONArray favorable = new JSONArray();
			if (!star) {
				view = roomView(hotel, room, plans.get(0), rates, 1, member, left, room.getString("name"));
				for (int p = 1; p < plans.size(); p++) {
					favorable.add(roomView(hotel, room, plans.get(p), rates, 1, member, left, plans.get(p).getString("name")));
				}
			} else {
				int low = Integer.MAX_VALUE;
				JSONObject lowPrice = null;
				for (JSONObject plan : plans) {
					JSONObject v = roomView(hotel, room, plan, rates, 1, member, left, plan.getString("name"));
					favorable.add(v);
					int avg = rates.quote(hotel, room, plan, 1, member).avg;
					if (avg < low) {
						low = avg;
						lowPrice = v.getJSONObject("booking").getJSONObject("roomPrice");
					}
				}
				view = new JSONObject(true);
				view.put("roomName", room.getString("name"));
				view.put("roomImg", store.img(hotel.getString("hid") + "-" + room.getString("id")));
				view.put("description", description(room, plans.get(0), left));
				view.put("minPrice", lowPrice);
				view.put("companyRooms", companyRooms(hotel, room, rates, member, left));
			}
			view.put("favorableRooms", favorable);
			list.add(view);
		}
		int low = rates.lowest(hotel);
		JSONObject group = new JSONObject(true);
		group.put("checkIn", rates.in.toString());
		group.put("checkOut", rates.out.toString());
		group.put("status", rates.bookable(hotel) ? 1 : 0);
		group.put("mpd", "￥" + low + "起");
		group.put(star ? "starHdRooms" : "hdRooms", list);
		group.put("activityTag", activityTags(hotel));
		return group;
	}

	/** ActivityTag: the site's promotions of this hotel running today. */
	private JSONArray activityTags(JSONObject hotel) {
		JSONArray tags = new JSONArray();
		JSONArray promotions = store.site.getJSONArray("promotions");
		for (int i = 0; i < promotions.size(); i++) {
			JSONObject p = promotions.getJSONObject(i);
			if (!hotel.getString("hid").equals(p.getString("hid")) || !StartApi.inWindow(p)) {
				continue;
			}
			JSONObject tag = new JSONObject(true);
			tag.put("tagid", p.getString("id"));
			tag.put("tag", p.getString("title"));
			tag.put("title", p.getString("desc"));
			tag.put("activityLogo", store.img(p.getString("img")));
			tag.put("onlineStr", p.getString("from"));
			tag.put("offlineStr", p.getString("to"));
			tags.add(tag);
		}
		return tags;
	}

	private JSONArray companyRooms(JSONObject hotel, JSONObject room, Rates rates, double member, int left) {
		JSONArray list = new JSONArray();
		String group = Store.groupOf(hotel.getString("hid"));
		JSONArray bound = rates.user == null ? null : rates.user.getJSONObject("corporations").getJSONArray(group);
		JSONArray corps = store.site.getJSONObject("corporations").getJSONArray(group);
		for (int i = 0; bound != null && corps != null && i < corps.size(); i++) {
			JSONObject corp = corps.getJSONObject(i);
			if (!bound.contains(corp.getString("set_code"))) {
				continue;
			}
			JSONObject plan = new JSONObject(true);
			plan.put("id", "CORP-" + corp.getString("set_code"));
			plan.put("payment", "到店付");
			list.add(roomView(hotel, room, plan, rates, corp.getDoubleValue("discount"), member, left,
					corp.getString("set_name") + "协议价"));
		}
		return list;
	}

	/** A Room with its booking (ids, status, button, price) and description. */
	private JSONObject roomView(JSONObject hotel, JSONObject room, JSONObject plan, Rates rates, double corporate,
			double member, int left, String name) {
		Rates.Quote q = rates.quote(hotel, room, plan, corporate, member);
		JSONObject price = new JSONObject(true);
		price.put("symbol", "￥");
		price.put("price", String.valueOf(q.avg));
		price.put("priceDesc", String.valueOf(q.avg));
		price.put("priceSuffix", rates.nights() > 1 ? "均" : "");
		price.put("priceMarket", String.valueOf(q.rack));
		String tier = rates.tier();
		if (tier != null) {
			price.put("member", tier);
		} else {
			JSONArray memberPrices = new JSONArray();
			for (Map.Entry<String, Object> t : rates.tiers().entrySet()) {
				JSONObject mp = new JSONObject(true);
				mp.put("member", t.getKey());
				mp.put("price", String.valueOf(rates.quote(hotel, room, plan, corporate, ((Number) t.getValue()).doubleValue()).avg));
				memberPrices.add(mp);
			}
			price.put("memberPrices", memberPrices);
		}
		JSONObject booking = new JSONObject(true);
		booking.put("roomId", room.getString("id"));
		booking.put("ratePlanId", plan.getString("id"));
		booking.put("status", left > 0 ? 1 : 0);
		booking.put("button", left > 0 ? "预订" : "满房");
		booking.put("roomPrice", price);
		JSONObject view = new JSONObject(true);
		view.put("roomName", name);
		view.put("roomImg", store.img(hotel.getString("hid") + "-" + room.getString("id")));
		view.put("booking", booking);
		view.put("description", description(room, plan, left));
		return view;
	}

	private static JSONObject description(JSONObject room, JSONObject plan, int left) {
		JSONObject d = new JSONObject(true);
		d.put("basicInfo", room.getString("bed") + " " + room.getString("area"));
		d.put("paymentType", plan.getString("payment"));
		if (plan.containsKey("backCash")) {
			d.put("backCash", plan.getString("backCash"));
		}
		d.put("roomNumDesc", left == 0 ? "已满房" : left <= 3 ? "仅剩" + left + "间" : "");
		JSONArray items = new JSONArray();
		items.add(keyValue("床型", room.getString("bed")));
		items.add(keyValue("面积", room.getString("area")));
		items.add(keyValue("楼层", room.getString("floor")));
		items.add(keyValue("可住", room.getString("guests")));
		d.put("roomDescriptions", items);
		if (plan.containsKey("tags")) {
			d.put("tags", plan.getJSONArray("tags"));
		}
		return d;
	}

	private static JSONObject keyValue(String key, String value) {
		JSONObject kv = new JSONObject(true);
		kv.put("key", key);
		kv.put("value", value);
		return kv;
	}

	private Object addFavorite(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		String hid = r.param("hid");
		if (store.hotel(hid) == null) {
			return Protocol.fail("没有找到这家酒店");
		}
		JSONArray favorites = user.getJSONArray("favorites");
		if (favorites.contains(hid)) {
			return Protocol.answer(1, "已经收藏过了", null);
		}
		favorites.add(hid);
		return Protocol.answer(1, "收藏成功", null);
	}

	private Object cancelFavorite(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		if (!user.getJSONArray("favorites").remove(r.param("hid"))) {
			return Protocol.fail("没有收藏这家酒店");
		}
		return Protocol.answer(1, "已取消收藏", null);
	}

	/** protocol.model.FavoriteBean: the user's favourite hotels grouped by city, in the order added. */
	private Object myFavorites(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		Map<String, JSONArray> byCity = new LinkedHashMap<String, JSONArray>();
		JSONArray favorites = user.getJSONArray("favorites");
		for (int i = 0; i < favorites.size(); i++) {
			JSONObject h = store.hotel(favorites.getString(i));
			if (h == null) {
				continue;
			}
			String city = h.getString("city");
			if (!byCity.containsKey(city)) {
				byCity.put(city, new JSONArray());
			}
			JSONObject f = new JSONObject(true);
			f.put("hid", h.getString("hid"));
			f.put("name", h.getString("name"));
			f.put("sname", h.getString("shortName"));
			f.put("address", h.getString("address"));
			f.put("logo", store.img(h.getString("hid") + "-1"));
			f.put("miniLogoUrl", store.img("brand-" + Store.groupOf(h.getString("hid"))));
			f.put("score", h.getString("score"));
			f.put("htype", h.getString("type"));
			f.put("source", h.getString("brand"));
			f.put("sv", SearchApi.services(h));
			byCity.get(city).add(f);
		}
		JSONArray groups = new JSONArray();
		for (Map.Entry<String, JSONArray> e : byCity.entrySet()) {
			JSONObject g = new JSONObject(true);
			g.put("group", e.getKey());
			g.put("hotels", e.getValue());
			groups.add(g);
		}
		JSONObject answer = Protocol.ok(null);
		answer.put("result", groups);
		return answer;
	}

	/**
	 * StarHotelCropList: the companies with corporate rates at the hotel group brand_type, split
	 * into those the signed-in user bound and the rest (all unbound when signed out).
	 */
	private Object corpList(Protocol.Request r) {
		String group = r.param("brand_type");
		JSONObject user = r.user();
		JSONArray corps = store.site.getJSONObject("corporations").getJSONArray(group);
		JSONArray bound = user == null ? null : user.getJSONObject("corporations").getJSONArray(group);
		JSONArray binding = new JSONArray();
		JSONArray canbinding = new JSONArray();
		for (int i = 0; corps != null && i < corps.size(); i++) {
			JSONObject corp = new JSONObject(true);
			corp.put("set_code", corps.getJSONObject(i).getString("set_code"));
			corp.put("set_name", corps.getJSONObject(i).getString("set_name"));
			(bound != null && bound.contains(corp.getString("set_code")) ? binding : canbinding).add(corp);
		}
		JSONObject result = new JSONObject(true);
		result.put("brand_type", group);
		result.put("binding_max", store.site.getString("corpBindingMax"));
		result.put("nobind_desc", store.site.getString("corpNoBindDesc"));
		result.put("binding", binding);
		result.put("canbinding", canbinding);
		return Protocol.ok(result);
	}

	/**
	 * The companies the signed-in user binds at the hotel group brand_type: binding is the JSON
	 * array of their set_codes, at most binding_max, each one the group has. Answers the new lists.
	 */
	private Object updateCorpList(Protocol.Request r) throws Protocol.Refusal {
		JSONObject user = r.requireUser();
		JSONArray corps = store.site.getJSONObject("corporations").getJSONArray(r.param("brand_type"));
		JSONArray codes;
		try {
			codes = JSONArray.parseArray(r.param("binding"));
		} catch (RuntimeException e) {
			codes = null;
		}
		if (corps == null || codes == null) {
			return Protocol.fail("协议公司有误");
		}
		if (codes.size() > store.site.getIntValue("corpBindingMax")) {
			return Protocol.fail("最多绑定" + store.site.getString("corpBindingMax") + "家协议公司");
		}
		JSONArray bound = new JSONArray();
		for (int i = 0; i < codes.size(); i++) {
			boolean known = false;
			for (int c = 0; c < corps.size(); c++) {
				known |= corps.getJSONObject(c).getString("set_code").equals(codes.getString(i));
			}
			if (!known) {
				return Protocol.fail("协议公司有误");
			}
			if (!bound.contains(codes.getString(i))) {
				bound.add(codes.getString(i));
			}
		}
		user.getJSONObject("corporations").put(r.param("brand_type"), bound);
		return corpList(r);
	}
}
