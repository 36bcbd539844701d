/*
 * Background task that sends an order to InmallProtocol.orderVerify and returns the
 * OrderVerifyInfo. When any hotel activity tags exist, they are attached as a JSON array. The tags
 * come from the order itself or are passed in by the caller.
 */
package com.selvavik.hotel.order;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderVerifyInfo;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;

// 开始进行后台预定验证任务
public class VerifyOrderTask extends InnmallTask<OrderVerifyInfo> {
	Order order;
	ArrayList<HotelDetailResult.ActivityTag> actTags;

	/**
	 * Reads the tag list from the order here, so the order must be non-null.
	 */
	public VerifyOrderTask(Context mContext, String title, Order order) {
		super(mContext, title);
		this.order = order;
		this.actTags = order.getActivityTags();
	}

	public VerifyOrderTask(Context context, String title, Order order,
			ArrayList<HotelDetailResult.ActivityTag> tags) {
		super(context, title);
		this.order = order;
		this.actTags = tags;
	}

	@Override
	protected OrderVerifyInfo onTaskLoading() throws Exception {
		// When getListSize reports no tags, the overload without a tag array is used.
		if (Util.getListSize(actTags) > 0) {

			return InmallProtocol.orderVerify(order, actTags2JsonArray(actTags));
		} else {
			return InmallProtocol.orderVerify(order);
		}
	}

	/**
	 * Copies each tag's thirteen fields into a JSON object under the same key names, one object
	 * per tag in list order. An empty list returns null, a case onTaskLoading never passes in.
	 */
	private JSONArray actTags2JsonArray(ArrayList<HotelDetailResult.ActivityTag> actTags) {
		JSONArray result = null;
		if (Util.getListSize(actTags) == 0) {
			return result;
		}
		result = new JSONArray();
		for (HotelDetailResult.ActivityTag tag : actTags) {

			JSONObject object = new JSONObject();
			object.put("status", tag.status);
			object.put("title", tag.title);
			object.put("tagType", tag.tagType);
			object.put("tagPackage", tag.tagPackage);
			object.put("tag", tag.tag);
			object.put("theme", tag.theme);
			object.put("tagPickup", tag.tagPickup);
			object.put("activityLogo", tag.activityLogo);
			object.put("tagCustom", tag.tagCustom);
			object.put("tagBreakfast", tag.tagBreakfast);
			object.put("offlineStr", tag.offlineStr);
			object.put("onlineStr", tag.onlineStr);
			object.put("tagid", tag.tagid);
			result.add(object);
		}

		return result;
	}
}
