/*
 * Holds one hotel as shown in lists and detail pages: identity, names, address, prices kept as
 * strings, coordinates, distance, tags and several detail objects from HotelDetailResult. Almost
 * all members are plain accessors. The logic lives in nearly and far, which compare the distance
 * field of two hotels and treat a zero or negative distance as unknown, and in getGroupId, which
 * hands the hotel to HotelUtil only when hid is set.
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.utility.HotelUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Hotel extends BaseModel {
	/**
	 * An int state whose values this class never interprets.
	 */
	private int status;// 酒店状态
	private String region;
	private String shortName;
	private String hotelTypeName;
	private String miniLogoUrl;
	private String address;
	private String buildTime;
	private String minPriceDesc; // 最低价说明
	private String hid;
	private String name;
	private String score;
	private String logo;
	/**
	 * Coordinates default to 0.0 until set; nothing here checks their range.
	 */
	private double lat;
	private double lnt;
	
	private String pc;
	private String sv;
	
	private String pt; 
	
	private String rt;
	private String act;
	/**
	 * nearly and far compare this field. A value of 0 or less counts as unknown there, so such a
	 * hotel is neither nearer nor farther than another non-null hotel.
	 */
	private float distance;// 距离
	private String distanceUorCity;
	/**
	 * minPrice and rackPrice are strings, and this class never parses them.
	 */
	private String minPrice;// 最低房价
	private String rackPrice;// 最低门市价
	private String brand;
	private String hotelGroupName; //集团字段
	private String tejiaimg_list; //特价图片
	private String tejiaimg_map; //特价图片

	/**
	 * These are two independent tag lists; each setter stores the list reference it is given.
	 */
	private ArrayList<HotelTag> tags;
	private ArrayList<HotelTag> tagsRight;
	
	private ArrayList<HotelDetailResult.ActivityTag> activityTags;
	
	/**
	 * This is a HashMap, so the iteration order of room tags is not defined.
	 */
	private HashMap<String,String> roomTag;
	
	private String specialVouchers;//特价券
	
	private HotelDetailResult.CommentDetail commentDetail;//点评统计
	
	private HotelDetailResult.HotelShare hotelShare;
	private HotelDetailResult.HotelImg hotelImg;
	private String phone;
	private HotelDetailResult.RoomGroup roomGroup;
	
	/**
	 * Stored separately from distance; nearly and far do not read it.
	 */
	private int distanceType; // page distance type
	private float distanceFromMe;//page distance
	
	/**
	 * An int flag rather than a boolean; this class gives its values no meaning.
	 */
	private int isFavorite;
	private String detailChangeTime;
	
	/**
	 * Sets no fields, so every reference field declared here starts null and every number starts
	 * at 0.
	 */
	public Hotel() {
		Class<Hack> c = Hack.class;
	}
	
	public float getDistanceFromMe() {
		return distanceFromMe;
	}

	public void setDistanceFromMe(float distanceFromMe) {
		this.distanceFromMe = distanceFromMe;
	}

	public int getDistanceType() {
		return distanceType;
	}

	public void setDistanceType(int distanceType) {
		this.distanceType = distanceType;
	}

	public ArrayList<HotelDetailResult.ActivityTag> getActivityTags() {
		return activityTags;
	}

	public void setActivityTags(ArrayList<HotelDetailResult.ActivityTag> activityTags) {
		this.activityTags = activityTags;
	}

	public HashMap<String, String> getRoomTag() {
		return roomTag;
	}

	public void setRoomTag(HashMap<String, String> roomTag) {
		this.roomTag = roomTag;
	}

	public String getSpecialVouchers() {
		return specialVouchers;
	}

	public void setSpecialVouchers(String specialVouchers) {
		this.specialVouchers = specialVouchers;
	}

	public String getBuildTime() {
		return buildTime;
	}

	public void setBuildTime(String buildTime) {
		this.buildTime = buildTime;
	}

	public String getRackPrice() {
		return rackPrice;
	}

	public void setRackPrice(String rackPrice) {
		this.rackPrice = rackPrice;
	}

	public String getHotelTypeName() {
		return hotelTypeName;
	}

	public void setHotelTypeName(String hotelTypeName) {
		this.hotelTypeName = hotelTypeName;
	}

	public String getMiniLogoUrl() {
		return miniLogoUrl;
	}

	public void setMiniLogoUrl(String miniLogoUrl) {
		this.miniLogoUrl = miniLogoUrl;
	}

	public ArrayList<HotelTag> getTagsRight() {
		return tagsRight;
	}

	public void setTagsRight(ArrayList<HotelTag> tagsRight) {
		this.tagsRight = tagsRight;
	}

	public String getHotelGroupName() {
		return hotelGroupName;
	}

	public void setHotelGroupName(String hotelGroupName) {
		this.hotelGroupName = hotelGroupName;
	}

	public String getDetailChangeTime() {
		return detailChangeTime;
	}

	public void setDetailChangeTime(String detailChangeTime) {
		this.detailChangeTime = detailChangeTime;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	
	public HotelDetailResult.HotelShare getHotelShare() {
		return hotelShare;
	}

	public void setHotelShare(HotelDetailResult.HotelShare hotelShare) {
		this.hotelShare = hotelShare;
	}

	public HotelDetailResult.HotelImg getHotelImg() {
		return hotelImg;
	}

	/**
	 * The parameter name differs from the field, but the value is stored in hotelImg.
	 */
	public void setHotelImg(HotelDetailResult.HotelImg hotelInfo) {
		this.hotelImg = hotelInfo;
	}



	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	
	public HotelDetailResult.CommentDetail getCommentDetail() {
		return commentDetail;
	}

	public void setCommentDetail(HotelDetailResult.CommentDetail commentDetail) {
		this.commentDetail = commentDetail;
	}

	public HotelDetailResult.RoomGroup getRoomGroup() {
		return roomGroup;
	}

	public void setRoomGroup(HotelDetailResult.RoomGroup roomGroup) {
		this.roomGroup = roomGroup;
	}

	public String getRt() {
		return rt;
	}

	public void setRt(String rt) {
		this.rt = rt;
	}

	public String getAct() {
		return act;
	}

	public void setAct(String act) {
		this.act = act;
	}

	public float getDistance() {
		return distance;
	}

	/**
	 * Sets the value that nearly and far compare; it must be positive to take part in those
	 * comparisons.
	 */
	public void setDistance(float distance) {
		this.distance = distance;
	}

	public String getDistanceUorCity() {
		return distanceUorCity;
	}

	public void setDistanceUorCity(String distanceUorCity) {
		this.distanceUorCity = distanceUorCity;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getPt() {
		return pt;
	}

	public void setPt(String pt) {
		this.pt = pt;
	}

	public String getSv() {
		return sv;
	}

	public void setSv(String sv) {
		this.sv = sv;
	}

	public ArrayList<HotelTag> getTags() {
		return tags;
	}

	public void setTags(ArrayList<HotelTag> tags) {
		this.tags = tags;
	}

	public String getHid() {
		return hid;
	}

	public void setHid(String hid) {
		this.hid = hid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}

	public String getMinPriceDesc() {
		return minPriceDesc;
	}

	public void setMinPriceDesc(String minPriceDesc) {
		this.minPriceDesc = minPriceDesc;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLnt() {
		return lnt;
	}

	public void setLnt(double lnt) {
		this.lnt = lnt;
	}

	public String getPc() {
		return pc;
	}

	public void setPc(String pc) {
		this.pc = pc;
	}

	public String getTejiaimg_list() {
		return tejiaimg_list;
	}

	public void setTejiaimg_list(String tejiaimg_list) {
		this.tejiaimg_list = tejiaimg_list;
	}

	public String getTejiaimg_map() {
		return tejiaimg_map;
	}

	public void setTejiaimg_map(String tejiaimg_map) {
		this.tejiaimg_map = tejiaimg_map;
	}

	/**
	 * A tag shown for a hotel, holding its text and a colour, both kept as strings.
	 */
	public static class HotelTag implements InnModel {
		private String content;
		private String colour;

		public HotelTag() {
			Class<Hack> c = Hack.class;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getColour() {
			return colour;
		}

		public void setColour(String colour) {
			this.colour = colour;
		}

	}
	
	// 没有对比酒店时视为更近
	public boolean nearly(Hotel dstHotel) {
		if (dstHotel == null) {
			return true;
		}
		// Both distances must be positive, and then a strict less-than decides: 1.2 against 3.5
		// gives true, and equal distances give false.
		if (getDistance() > 0 && dstHotel.getDistance() > 0) {
			return getDistance() < dstHotel.getDistance();
		}
		// Reached when either distance is 0 or less, so an unknown distance never counts as nearer
		// than a non-null hotel.
		return false;
	}

	/**
	 * Mirrors nearly, except that a null hotel gives false. 3.5 against 1.2 gives true, while
	 * equal or non-positive distances give false.
	 */
	public boolean far(Hotel dstHotel) {
		if (dstHotel != null && getDistance() > 0 && dstHotel.getDistance() > 0) {
			return getDistance() > dstHotel.getDistance();
		}
		return false;
	}
	
	/**
	 * Returns null for a null or empty hid without calling HotelUtil; otherwise the group id comes
	 * from HotelUtil.getGroupId applied to this hotel.
	 */
	public String getGroupId(){
		if(!TextUtils.isEmpty(hid)){
			return HotelUtil.getGroupId(this);
		}
		return null;
	}
}
