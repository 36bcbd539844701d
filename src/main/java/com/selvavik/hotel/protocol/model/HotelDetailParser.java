/*
 * Converts a hotel detail JSON object into a HotelDetailResult by reading four optional sections:
 * grab actions, the hotel detail with its status, and the room group with its status, room tags
 * and activity tags. Each section is parsed only when present, so a missing section leaves the
 * matching result fields unset. After the room group is stored, its child rooms are renamed in
 * place so each carries its parent room type name, while its own name moves to favRoomName.
 */
package com.selvavik.hotel.protocol.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.ActionParam;
import com.selvavik.hotel.protocol.parser.AbstractJsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 酒店详情解析
 * 
 */
public class HotelDetailParser extends AbstractJsonParser {

	/**
	 * Returns a new HotelDetailResult even for null input, so callers get an empty result rather
	 * than null.
	 */
	@Override
	protected HotelDetailResult parseInner(JSONObject resultJson) throws Exception {
		HotelDetailResult hotelDetailResult = new HotelDetailResult();
		if (resultJson != null) {
			JSONArray jsonArray = resultJson.getJSONArray("grab");
			if (jsonArray != null) {
				// The array is turned back into text and reparsed so that fastjson builds
				// ActionParam objects from it.
				ArrayList<ActionParam> paramsArrayList = (ArrayList<ActionParam>) JSON.parseArray(jsonArray.toString(), ActionParam.class);
				hotelDetailResult.setGrab(paramsArrayList);
			}

			// 详情
			JSONObject detailStatus = resultJson.getJSONObject("detailStatus");
			if (detailStatus != null) {
				JSONObject detail = detailStatus.getJSONObject("detail");
				// HotelInfo is created even when the detail object is absent, so status and
				// detailChangeTime are still recorded.
				HotelDetailResult.HotelInfo hotelInfo = new HotelDetailResult.HotelInfo();
				if (detail != null) {
					hotelInfo.setRegion(detail.getString("region"));
					hotelInfo.setHotelImg(JSON.toJavaObject(detail.getJSONObject("hotelImg"), HotelDetailResult.HotelImg.class));
					hotelInfo.setPhone(detail.getString("phone"));
					hotelInfo.setHid(detail.getString("hid"));
					hotelInfo.setHotelGroupName(detail.getString("hotelGroupName"));
					hotelInfo.setShare(JSON.toJavaObject(detail.getJSONObject("share"), HotelDetailResult.HotelShare.class));
					hotelInfo.setSpecialVouchers(detail.getString("specialVouchers"));
					hotelInfo.setAddress(detail.getString("address"));
					// getInteger and getDouble give null for missing keys, unlike getIntValue in
					// the status lines below, which gives 0.
					hotelInfo.setIsFavorite(detail.getInteger("isFavorite"));
					hotelInfo.setBuildTime(detail.getString("buildTime"));
					hotelInfo.setService(detail.getString("service"));
					hotelInfo.setFullName(detail.getString("fullName"));
					hotelInfo.setShortName(detail.getString("shortName"));
					hotelInfo.setLnt(detail.getDouble("lnt"));
					hotelInfo.setLat(detail.getDouble("lat"));
					hotelInfo.setGroup(detail.getString("group"));
				}
				hotelInfo.setStatus(detailStatus.getIntValue("status"));
				hotelInfo.setDetailChangeTime(detailStatus.getString("detailChangeTime"));
				hotelDetailResult.setDetail(hotelInfo);
			}

			// 房价
			JSONObject roomGroupStatus = resultJson.getJSONObject("roomGroupStatus");
			if (roomGroupStatus != null) {
				JSONObject roomGroupJson = roomGroupStatus.getJSONObject("roomGroup");
				HotelDetailResult.RoomGroup roomGroup = JSON.toJavaObject(roomGroupJson, HotelDetailResult.RoomGroup.class);
				// toJavaObject gives null when roomGroup is absent; an empty RoomGroup keeps the
				// status fields below settable.
				if (roomGroup == null) {
					roomGroup = new HotelDetailResult.RoomGroup();
				}
				roomGroup.setDataStatus(roomGroupStatus.getIntValue("dataStatus"));
				roomGroup.setRoomStatusChangeTime(roomGroupStatus.getString("roomStatusChangeTime"));

				// 房型标签
				JSONObject roomTagObject = roomGroupStatus.getJSONObject("roomTag");
				if (roomTagObject != null) {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					// Every tag value is copied as a string, so a numeric value is stored as its
					// text form.
					Iterator iterator = roomTagObject.keySet().iterator();
					while (iterator.hasNext()) {
						String key = iterator.next().toString();
						String value = roomTagObject.getString(key);
						hashMap.put(key, value);
					}
					roomGroup.setRoomTag(hashMap);
				}

				JSONArray activityTag = roomGroupStatus.getJSONArray("activityTag");
				// An empty array is treated like a missing one and leaves activityTag unset.
				if (activityTag != null && activityTag.size() > 0) {
					int size = activityTag.size();
					ArrayList<HotelDetailResult.ActivityTag> activityTagList = new ArrayList<HotelDetailResult.ActivityTag>(size);
					for (int i = 0; i < size; i++) {
						JSONObject jsoni = activityTag.getJSONObject(i);
						HotelDetailResult.ActivityTag temp = new HotelDetailResult.ActivityTag();
						temp.title = jsoni.getString("title");
						temp.tagType = jsoni.getString("tagType");
						temp.tagPackage = jsoni.getInteger("tagPackage");
						temp.status = jsoni.getInteger("status");
						temp.tag = jsoni.getString("tag");
						temp.theme = jsoni.getString("theme");
						temp.activityLogo = jsoni.getString("activityLogo");
						temp.tagCustom = jsoni.getInteger("tagCustom");
						temp.tagBreakfast = jsoni.getInteger("tagBreakfast");
						temp.offlineStr = jsoni.getString("offlineStr");
						temp.tagPickup = jsoni.getInteger("tagPickup");
						temp.onlineStr = jsoni.getString("onlineStr");
						temp.tagid = jsoni.getString("tagid");
						activityTagList.add(temp);
					}
					roomGroup.setActivityTag(activityTagList);
				}

				// Stored before the renaming below; the renaming edits this same object, so the
				// stored result reflects it.
				hotelDetailResult.setRoomGroup(roomGroup);

				// 子房型原名称存入favRoomName，roomName改为所属房型名称
				if (null != roomGroup.getHdRooms()) {
					for (HotelDetailResult.Room room : roomGroup.getHdRooms()) {
						if (null != room) {
							if (null != room.getFavorableRooms()) {
								for (HotelDetailResult.Room favroom : room.getFavorableRooms()) {
									if (null != favroom) {
										favroom.setFavRoomName(favroom.getRoomName());
										favroom.setRoomName(room.getRoomName());
									}
								}
							}
						}
					}
				} else if (null != roomGroup.getStarHdRooms()) {
					for (HotelDetailResult.Room room : roomGroup.getStarHdRooms()) {
						if (null != room) {
							if (null != room.getFavorableRooms()) {
								for (HotelDetailResult.Room favroom : room.getFavorableRooms()) {
									if (null != favroom) {
										favroom.setFavRoomName(favroom.getRoomName());
										favroom.setRoomName(room.getRoomName());
									}
								}
								// companyRooms get the same renaming, but only for rooms whose
								// favorableRooms is non-null, since that check encloses this one.
								if (null != room.getCompanyRooms()) {
									for (HotelDetailResult.Room favroom : room.getCompanyRooms()) {
										if (null != favroom) {
											favroom.setFavRoomName(favroom.getRoomName());
											favroom.setRoomName(room.getRoomName());
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return hotelDetailResult;
	}
}
