/*
 * Moves order data between server results, the Order model and the flat form sent to the web.
 * fillVerifyInfo and fillSuccessInfo copy verification and creation results into an Order, and
 * createUploadData reads those fields (total price, user rank, status, ids) back out as NameValue
 * pairs, along with the order's web map and form items. getFormItem searches the form groups
 * stored by fillVerifyInfo, and decodeUploadData turns URL-encoded JSON into a map of strings.
 */
package com.selvavik.hotel.order;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderCreateInfo;
import com.selvavik.hotel.model.OrderFormItem;
import com.selvavik.hotel.model.OrderVerifyInfo;
import com.selvavik.hotel.protocol.NameValue;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.webhacker.TypeUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OrderUtil {

	/**
	 * Does nothing if either argument is null. Form groups and coupons are copied even without the
	 * nested OrderInfo; only then are total price, user rank and fn price left unchanged.
	 */
	public static void fillVerifyInfo(Order order, OrderVerifyInfo verifyInfo) {
		if (order != null && verifyInfo != null) {
			order.setOrderFormItemGroups(verifyInfo.getOrderFormItemGroups());
			OrderVerifyInfo.OrderInfo orderInfo = verifyInfo.getOrderInfo();
			if (orderInfo != null) {
				order.setTotalPrice(orderInfo.totalPrice);
				order.setUserRank(orderInfo.userRank);
				order.setFnPrice(orderInfo.fnPrice);
			}

			order.setCoupons(verifyInfo.getCoupons());
		}
	}

	/**
	 * Scans groups in list order and returns the first item whose type equals itemtype, skipping
	 * null or empty groups; null if none match. TextUtils.equals treats two nulls as equal, so a
	 * null itemtype matches an item with a null type.
	 */
	public static OrderFormItem getFormItem(Order order, String itemtype) {
		if (order == null) {
			return null;
		}
		ArrayList<OrderFormItem.OrderFormItemGroup> orderFormItemGroups = order
				.getOrderFormItemGroups();
		if (orderFormItemGroups == null || orderFormItemGroups.size() <= 0) {
			return null;
		}
		for (OrderFormItem.OrderFormItemGroup gp : orderFormItemGroups) {
			if (gp != null && gp.getItems() != null && gp.getItems().size() > 0) {
				for (OrderFormItem item : gp.getItems()) {
					if (TextUtils.equals(item.getType(), itemtype)) {
						return item;
					}
				}

			}
		}
		return null;
	}

	public static final void handlPayCountDown(Order order) {

	}

	/**
	 * Ids, status, status text and pay info are always overwritten; total price and user rank
	 * change only when basic info is present, otherwise the values set by fillVerifyInfo stay.
	 */
	public static void fillSuccessInfo(Order order,
			OrderCreateInfo orderCreateInfo) {
		if (order != null && orderCreateInfo != null) {
			order.setOutOid(orderCreateInfo.getOutId());
			order.setOrderId(orderCreateInfo.getInnerId());
			order.setStatus(orderCreateInfo.getStatus());
			order.setStatusDesc(orderCreateInfo.getStatusDesc());
			order.setPayInfo(orderCreateInfo.getPayInfo());

			if (orderCreateInfo.getBasicInfo() != null) {
				order.setTotalPrice(orderCreateInfo.getBasicInfo().price_total);
				order.setUserRank(orderCreateInfo.getBasicInfo().userrank);
			}
		}
	}

	// 将订单以字段形式传输到web
	public static ArrayList<NameValue> createUploadData(Order order) {
		// Order must be non-null, since its web map is read at once. Map entries come first and
		// fixed fields after, so a key in both, such as rows, appears twice in the list.
		ArrayList<NameValue> pairs = new ArrayList<NameValue>();

		HashMap<String, Object> orderMaps = order.getWebOrderInfo();
		if (orderMaps != null && orderMaps.size() > 0) {
			for (Map.Entry<String, Object> entry : orderMaps.entrySet()) {
				if (TextUtils.isEmpty(entry.getKey())
						|| entry.getValue() == null) {
					continue;
				}
				// The rows value is parsed as JSON array text; if parsing throws, the entry is
				// left out rather than sent as a plain string.
				if (TextUtils.equals("rows", entry.getKey())) {
					String value = entry.getValue().toString();
					try {
						JSONArray jarray = JSON.parseArray(value);
						pairs.add(new NameValue(entry.getKey(), jarray));
					} catch (Exception e) {
						continue;
					}
				} else {
					pairs.add(new NameValue(entry.getKey(), entry.getValue()));
				}
			}

			// 缺少 rule 时按酒店 ID 推算团期补上
			if (!orderMaps.containsKey("rule")) {
				pairs.add(new NameValue("rule", TypeUtils
						.typeToHotelGroup(TypeUtils
								.hotelGroupTotype(HotelUtil.getGroupId(order
										.getHid())))));
			}
		}
		pairs.add(new NameValue("name", order.getGuestName()));
		pairs.add(new NameValue("mobile", order.getGuestPhone()));
		pairs.add(new NameValue("roomcount", order.getRoomNum()));
		pairs.add(new NameValue("checkin", order.getCheckIn()));
		pairs.add(new NameValue("checkout", order.getCheckOut()));
		pairs.add(new NameValue("hotelid", order.getWebHotelId()));
		pairs.add(new NameValue("roomtype", order.getRoomType()));
		pairs.add(new NameValue("persons", order.getPerson()));
		pairs.add(new NameValue("hotelname", order.getHotelName()));
		pairs.add(new NameValue("roomtypename", order.getRoomTypeName()));
		pairs.add(new NameValue("price_total", order.getTotalPrice()));
		pairs.add(new NameValue("source", "Android"));
		// The same user rank goes out under both session.userrank and userrank.
		pairs.add(new NameValue("session.userrank", order.getUserRank()));
		pairs.add(new NameValue("userrank", order.getUserRank()));
		pairs.add(new NameValue("order_status", order.getStatus()));
		pairs.add(new NameValue("guestname", order.getRealCheckName()));
		pairs.add(new NameValue("contactphone", order.getRealCheckPhone()));
		pairs.add(new NameValue("order_id", order.getOutOid()));
		pairs.add(new NameValue("order_status_desc", order.getStatusDesc()));
		pairs.add(new NameValue("hid", order.getHid()));
		pairs.add(new NameValue("innerId", order.getOrderId()));
		// Items whose toJSON gives null are skipped, and rows is added only when at least one item
		// converted.
		ArrayList<OrderFormItem> items = order.getWeborderForms();
		if (items != null && items.size() > 0) {
			JSONArray rows = new JSONArray();
			for (OrderFormItem item : items) {
				JSONObject jobj = OrderFormItem.toJSON(item);
				if (jobj != null) {
					rows.add(jobj);
				}
			}
			if (rows != null && rows.size() > 0) {
				pairs.add(new NameValue("rows", rows));
			}

		}

		return pairs;
	}

	/**
	 * URL-decodes as UTF-8, parses a JSON object and stores each value's toString form, so nested
	 * objects or arrays become JSON text. Empty input, or any decode or parse error (which is
	 * logged), returns null.
	 */
	public static HashMap<String, Object> decodeUploadData(String data) {
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		try {
			String s = URLDecoder.decode(data, "utf-8");

			org.json.JSONObject json = new org.json.JSONObject(s);
			if (json != null) {
				Iterator<String> keyIterator = json.keys();
				HashMap<String, Object> map = new HashMap<String, Object>(
						json.length());
				while (keyIterator.hasNext()) {
					String key = keyIterator.next();
					map.put(key, json.get(key).toString());
				}
				return map;
			}
		} catch (Exception e) {
			Debug.log("Order--decodeUploadData()", e.toString());
		}
		return null;
	}
}
