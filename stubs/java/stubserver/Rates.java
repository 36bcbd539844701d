/*
 * Stand-in for the hotel app's own server: room prices and availability for a stay. A night's
 * price is the room's base price, raised on Friday and Saturday nights by the hotel's weekend
 * factor, then changed by the rate plan and the signed-in member's tier; the app shows the
 * average over the nights. Rooms left = the room's count less the rooms of active orders on the
 * busiest night.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

final class Rates {

	final Store store;
	final LocalDate today = LocalDate.now();
	final LocalDate in;
	final LocalDate out;
	/** The signed-in user, or null. */
	final JSONObject user;

	/** A price for the stay: per night on average, in total, and the rack (market) average. */
	static final class Quote {
		int avg;
		int total;
		int rack;
	}

	Rates(Store store, String checkIn, String checkOut, JSONObject user) {
		this.store = store;
		this.user = user;
		LocalDate i = parse(checkIn, today);
		LocalDate o = parse(checkOut, i.plusDays(1));
		if (!o.isAfter(i)) {
			o = i.plusDays(1);
		}
		in = i;
		out = o;
	}

	private static LocalDate parse(String text, LocalDate otherwise) {
		try {
			return LocalDate.parse(text);
		} catch (DateTimeParseException e) {
			return otherwise;
		}
	}

	int nights() {
		return (int) ChronoUnit.DAYS.between(in, out);
	}

	/**
	 * The tier that prices this user, or null: a company account's own name (site
	 * enterpriseFactor), else the member's card tier when the site lists it (memberTiers).
	 */
	String tier() {
		if (user == null) {
			return null;
		}
		String tier = user.getString("vipName");
		if (user.getIntValue("is_enterprise") == 1) {
			return tier;
		}
		return tier != null && tiers().containsKey(tier) ? tier : null;
	}

	/** The personal member tiers and their price factors, as the signed-out price table shows them. */
	JSONObject tiers() {
		return store.site.getJSONObject("memberTiers");
	}

	/** The plans that apply to the stay: the standard one, then the hotel's own. */
	List<JSONObject> plans(JSONObject hotel) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		list.add(store.site.getJSONObject("standardPlan"));
		JSONArray own = hotel.getJSONArray("plans");
		for (int i = 0; own != null && i < own.size(); i++) {
			JSONObject p = own.getJSONObject(i);
			if (ChronoUnit.DAYS.between(today, in) < p.getIntValue("advanceDays")) {
				continue;
			}
			if (nights() < p.getIntValue("minNights")) {
				continue;
			}
			list.add(p);
		}
		return list;
	}

	/** The member price factor of this user (1 when signed out or without a tier). */
	double memberFactor() {
		String tier = tier();
		if (tier == null) {
			return 1;
		}
		return user.getIntValue("is_enterprise") == 1 ? store.site.getDoubleValue("enterpriseFactor")
				: tiers().getDoubleValue(tier);
	}

	/**
	 * The price of a room on a plan for the stay; corporate is the extra factor of a corporate
	 * rate (or 1), member the member tier's factor.
	 */
	Quote quote(JSONObject hotel, JSONObject room, JSONObject plan, double corporate, double member) {
		double weekend = hotel.containsKey("weekendFactor") ? hotel.getDoubleValue("weekendFactor") : 1;
		double discount = plan.containsKey("discount") ? plan.getDoubleValue("discount") : 1;
		int total = 0;
		for (LocalDate d = in; d.isBefore(out); d = d.plusDays(1)) {
			boolean weekendNight = d.getDayOfWeek() == DayOfWeek.FRIDAY || d.getDayOfWeek() == DayOfWeek.SATURDAY;
			double night = room.getIntValue("price") * (weekendNight ? weekend : 1) * discount * corporate
					+ plan.getIntValue("add");
			total += (int) Math.round(night * member);
		}
		Quote q = new Quote();
		q.total = total;
		q.avg = Math.round((float) total / nights());
		q.rack = room.getIntValue("rack");
		return q;
	}

	/** Rooms still free on every night of the stay. */
	int roomsLeft(JSONObject hotel, JSONObject room) {
		int most = 0;
		String hid = hotel.getString("hid");
		String today = this.today.toString();
		for (LocalDate d = in; d.isBefore(out); d = d.plusDays(1)) {
			String night = d.toString();
			int booked = 0;
			for (int i = 0; i < store.orders.size(); i++) {
				JSONObject o = store.orders.getJSONObject(i);
				if (hid.equals(o.getString("hid")) && room.getString("id").equals(o.getString("roomType"))
						&& Store.active(o, today) && o.getString("checkIn").compareTo(night) <= 0
						&& o.getString("checkOut").compareTo(night) > 0) {
					booked += Math.max(1, o.getIntValue("roomNum"));
				}
			}
			most = Math.max(most, booked);
		}
		return Math.max(0, room.getIntValue("count") - most);
	}

	/** True when some room of the hotel is free for the whole stay. */
	boolean bookable(JSONObject hotel) {
		JSONArray rooms = hotel.getJSONArray("rooms");
		for (int i = 0; i < rooms.size(); i++) {
			if (roomsLeft(hotel, rooms.getJSONObject(i)) > 0) {
				return true;
			}
		}
		return false;
	}

	/** The lowest average standard price over the free rooms (over all rooms when none is free). */
	int lowest(JSONObject hotel) {
		JSONArray rooms = hotel.getJSONArray("rooms");
		boolean anyFree = bookable(hotel);
		int low = Integer.MAX_VALUE;
		JSONObject standard = store.site.getJSONObject("standardPlan");
		for (int i = 0; i < rooms.size(); i++) {
			JSONObject room = rooms.getJSONObject(i);
			if (anyFree && roomsLeft(hotel, room) == 0) {
				continue;
			}
			low = Math.min(low, quote(hotel, room, standard, 1, memberFactor()).avg);
		}
		return low;
	}
}
