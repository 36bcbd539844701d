/*
 * Holds one action descriptor parsed from a JSON result: rule, action and tips strings, an
 * optional list of key/value params, booking-type buttons and order-form items. ActionParamParser
 * fills it field by field from a fastjson object. getParamMap turns the params list into a map on
 * first call and caches it in paramMap, and put writes into that same map. Once paramMap exists,
 * getParamMap returns it as is, so later changes to params are not reflected.
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.protocol.parser.AbstractJsonParser;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionParam extends BaseModel {

	private ArrayList<BookingType> bookings;
	private ArrayList<OrderFormItem> weborderForms;
	private String action;
	private String tips;
	private String rule;
	private ArrayList<KeyValueModel> params;
	/**
	 * Cache shared by getParamMap and put; when non-null it takes precedence over params.
	 */
	private HashMap<String, Object> paramMap;


	public ArrayList<BookingType> getBookings() {
		return bookings;
	}

	public void setBookings(ArrayList<BookingType> bookings) {
		this.bookings = bookings;
	}

	public static class BookingType implements InnModel {
		public int bookingType;//预订类型
		public String btnDesc;//预订类型描述
	}
	
	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public ArrayList<KeyValueModel> getParams() {
		return params;
	}

	public void setParams(ArrayList<KeyValueModel> params) {
		this.params = params;
	}
	
	public ArrayList<OrderFormItem> getWeborderForms() {
		return weborderForms;
	}

	public void setWeborderForms(ArrayList<OrderFormItem> weborderForms) {
		this.weborderForms = weborderForms;
	}

	public void setParamMap(HashMap<String, Object> params) {
		this.paramMap = params;
	}
	/**
	 * Returns paramMap if it is already set. Otherwise, if Util.getListSize(params) is positive,
	 * it copies each item into a new map sized to the list, in list order, so a later duplicate
	 * key wins: [(a,1),(a,2)] gives {a=2}. The result is cached, and null is returned when neither
	 * source has entries.
	 */
	public HashMap<String, Object> getParamMap() {
		HashMap<String, Object> map = null;
		if (paramMap != null)
			map = paramMap;
		else if (Util.getListSize(params) > 0) {
			int size = params.size();
			map = new HashMap<String, Object>(size);

			for (KeyValueModel item : params)
				map.put(item.getKey(), item.getValue());

			paramMap = map;
		}
		return map;
	}
	/**
	 * Empty keys and null values are dropped silently. The first accepted call creates the map
	 * with capacity 5, and from then on getParamMap returns only this map and never converts
	 * params.
	 */
	public void put(String key, Object object) {
		if (!TextUtils.isEmpty(key) && object != null) {
			if (paramMap == null)
				paramMap = new HashMap<>(5);
			paramMap.put(key, object);
		}
	}
	public static class ActionParamParser extends AbstractJsonParser {

		/**
		 * A null resultJson yields an empty ActionParam rather than null. The row array is
		 * delegated to OrderFormItemGroup.parseItemArray, and bookings is set only when that key
		 * is present.
		 */
		@Override
		protected BaseModel parseInner(JSONObject resultJson) throws Exception {

			ActionParam actionParam = new ActionParam();
			if (resultJson != null) {
				actionParam.setRule(resultJson.getString("rule"));
				actionParam.setAction(resultJson.getString("action"));
				actionParam.setTips(resultJson.getString("tips"));
				// Like bookings, params is optional; the field stays null when the key is absent.
				Object paramsJson = resultJson.get("params");
				if (paramsJson != null) {
					actionParam.setParams((ArrayList<KeyValueModel>) JSON.parseArray(paramsJson.toString(), KeyValueModel.class));
				}
				actionParam.setWeborderForms(OrderFormItem.OrderFormItemGroup.parseItemArray(resultJson.getJSONArray("row")));
				JSONArray bookingJson = resultJson.getJSONArray("bookings");
				if (bookingJson != null) {
					actionParam.setBookings((ArrayList<BookingType>) JSON.parseArray(bookingJson.toString(), BookingType.class));
				}
			}

			return actionParam;
		}
	}
}
