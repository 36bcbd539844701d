/*
 * Holds the hotel-detail answer as a tree of mutable beans: the outer result carries the grab
 * list, one HotelInfo and one RoomGroup, and RoomGroup fans out into Room entries that nest
 * further Room lists plus booking, price and description beans. Every nested type is a static
 * class with an implicit no-arg constructor, so it can be created and filled without an outer
 * instance. No class declares a serialVersionUID, so Java derives one from each class's shape and
 * a field change makes earlier serialised copies fail with InvalidClassException. Setters store
 * what they are given, the only change being the null-to-0 mapping in HotelInfo.
 */
package com.selvavik.hotel.protocol.model;

import com.selvavik.hotel.model.ActionParam;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.KeyValueModel;
import com.selvavik.hotel.model.TagModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Answer of /hotel/union/hoteldetail, built by HotelDetailParser: the grab rules, the hotel's
 * detail and its rooms. The nested beans are bound by fastjson from the server's keys and are
 * cached with Java serialisation (Tables), so all of them are Serializable.
 */
public class HotelDetailResult extends BaseModel {
	/**
	 * Null until setGrab runs, so readers must null-check before iterating.
	 */
	private ArrayList<ActionParam> grab;
	private HotelInfo detail;
	/**
	 * getRoomGroup hands out this stored object itself, so changes made through it change this
	 * result too.
	 */
	private RoomGroup roomGroup;

	public ArrayList<ActionParam> getGrab() {
		return grab;
	}

	public void setGrab(ArrayList<ActionParam> grab) {
		this.grab = grab;
	}

	public HotelInfo getDetail() {
		return detail;
	}

	public void setDetail(HotelInfo detail) {
		this.detail = detail;
	}

	public RoomGroup getRoomGroup() {
		return roomGroup;
	}

	public void setRoomGroup(RoomGroup roomGroup) {
		this.roomGroup = roomGroup;
	}

	/**
	 * The hotel's detail. status and detailChangeTime come from detailStatus; the parser passes
	 * isFavorite, lat and lnt as boxed values that are null when absent, which count as 0.
	 */
	public static class HotelInfo implements Serializable {
		private String hid;
		private String fullName;
		private String shortName;
		private String region;
		private String address;
		private String phone;
		private String hotelGroupName;
		private String group;
		private String specialVouchers;
		private String buildTime;
		private String service;
		/**
		 * A primitive int, so after setIsFavorite a missing flag and an explicit 0 look the same:
		 * setIsFavorite(null) then getIsFavorite() gives 0.
		 */
		private int isFavorite;
		/**
		 * Primitive double, so an absent coordinate reads as 0.0, which is also a real latitude; a
		 * caller cannot tell unknown from 0 here.
		 */
		private double lat;
		private double lnt;
		private HotelImg hotelImg;
		private HotelShare share;
		private CommentDetail commentDetail;
		/**
		 * Primitive, so it stays 0 until setStatus runs.
		 */
		private int status;
		/**
		 * Kept as text; nothing here parses it, so its format is whatever the caller passes in.
		 */
		private String detailChangeTime;

		public String getHid() {
			return hid;
		}

		public void setHid(String hid) {
			this.hid = hid;
		}

		public String getFullName() {
			return fullName;
		}

		public void setFullName(String fullName) {
			this.fullName = fullName;
		}

		public String getShortName() {
			return shortName;
		}

		public void setShortName(String shortName) {
			this.shortName = shortName;
		}

		public String getRegion() {
			return region;
		}

		public void setRegion(String region) {
			this.region = region;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getHotelGroupName() {
			return hotelGroupName;
		}

		public void setHotelGroupName(String hotelGroupName) {
			this.hotelGroupName = hotelGroupName;
		}

		public String getGroup() {
			return group;
		}

		public void setGroup(String group) {
			this.group = group;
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

		public String getService() {
			return service;
		}

		public void setService(String service) {
			this.service = service;
		}

		public int getIsFavorite() {
			return isFavorite;
		}

		public void setIsFavorite(Integer isFavorite) {
			// The null check has to come before unboxing, because assigning a null Integer to the
			// int field directly would throw NullPointerException. Example: setIsFavorite(1)
			// stores 1, setIsFavorite(null) stores 0.
			this.isFavorite = isFavorite == null ? 0 : isFavorite;
		}

		public double getLat() {
			return lat;
		}

		public void setLat(Double lat) {
			// The ternary only unboxes lat when it is not null; the literal 0 widens to 0.0, so
			// setLat(null) makes getLat() return 0.0.
			this.lat = lat == null ? 0 : lat;
		}

		public double getLnt() {
			return lnt;
		}

		public void setLnt(Double lnt) {
			// Same null guard as setLat, so setLnt(null) leaves lnt at 0.0.
			this.lnt = lnt == null ? 0 : lnt;
		}

		public HotelImg getHotelImg() {
			return hotelImg;
		}

		public void setHotelImg(HotelImg hotelImg) {
			this.hotelImg = hotelImg;
		}

		public HotelShare getShare() {
			return share;
		}

		public void setShare(HotelShare share) {
			this.share = share;
		}

		public CommentDetail getCommentDetail() {
			return commentDetail;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getDetailChangeTime() {
			return detailChangeTime;
		}

		public void setDetailChangeTime(String detailChangeTime) {
			this.detailChangeTime = detailChangeTime;
		}
	}

	/**
	 * The rooms of a stay: hdRooms (or starHdRooms for star hotels), the stay dates, and the status fields and tags that the parser adds from roomGroupStatus.
	 */
	public static class RoomGroup implements Serializable {
		/**
		 * hdRooms and starHdRooms are independent fields; nothing here chooses between them, so a
		 * reader must pick one and null-check both.
		 */
		private ArrayList<Room> hdRooms;
		private ArrayList<Room> starHdRooms;
		/**
		 * Both stay dates are plain text with no ordering or format check in this class.
		 */
		private String checkIn;
		private String checkOut;
		private String mpd;
		/**
		 * status and dataStatus are separate codes, each 0 until its setter runs.
		 */
		private int status;
		private int dataStatus;
		private String roomStatusChangeTime;
		/**
		 * HashMap and String are Serializable, so roomTag is written along with the group; a null
		 * map is written as null.
		 */
		private HashMap<String, String> roomTag;
		/**
		 * Uses the same ActivityTag type as RoomBooking.activityTags, so both lists have one
		 * shape.
		 */
		private ArrayList<ActivityTag> activityTag;

		public ArrayList<Room> getHdRooms() {
			return hdRooms;
		}

		public void setHdRooms(ArrayList<Room> hdRooms) {
			this.hdRooms = hdRooms;
		}

		public ArrayList<Room> getStarHdRooms() {
			return starHdRooms;
		}

		public void setStarHdRooms(ArrayList<Room> starHdRooms) {
			this.starHdRooms = starHdRooms;
		}

		public String getCheckIn() {
			return checkIn;
		}

		public void setCheckIn(String checkIn) {
			this.checkIn = checkIn;
		}

		public String getCheckOut() {
			return checkOut;
		}

		public void setCheckOut(String checkOut) {
			this.checkOut = checkOut;
		}

		public String getMpd() {
			return mpd;
		}

		public void setMpd(String mpd) {
			this.mpd = mpd;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getDataStatus() {
			return dataStatus;
		}

		public void setDataStatus(int dataStatus) {
			this.dataStatus = dataStatus;
		}

		public String getRoomStatusChangeTime() {
			return roomStatusChangeTime;
		}

		public void setRoomStatusChangeTime(String roomStatusChangeTime) {
			this.roomStatusChangeTime = roomStatusChangeTime;
		}

		public HashMap<String, String> getRoomTag() {
			return roomTag;
		}

		public void setRoomTag(HashMap<String, String> roomTag) {
			this.roomTag = roomTag;
		}

		public ArrayList<ActivityTag> getActivityTag() {
			return activityTag;
		}

		public void setActivityTag(ArrayList<ActivityTag> activityTag) {
			this.activityTag = activityTag;
		}
	}

	/**
	 * One room type. favorableRooms and companyRooms are its sub-offers; the parser keeps a sub-offer's own name in favRoomName.
	 */
	public static class Room implements Serializable {
		private String roomName;
		private String favRoomName;
		private String roomImg;
		/**
		 * minPrice and booking's roomPrice are both RoomPrice but separate references; updating
		 * one does not touch the other unless a caller stored the same object in both.
		 */
		private RoomPrice minPrice;
		private RoomBooking booking;
		private RoomDescription description;
		/**
		 * Room lists inside Room make the type recursive: a sub-offer can carry its own
		 * favorableRooms, and serialising a Room also writes every nested Room.
		 */
		private ArrayList<Room> favorableRooms;
		private ArrayList<Room> companyRooms;

		public String getRoomName() {
			return roomName;
		}

		public void setRoomName(String roomName) {
			this.roomName = roomName;
		}

		public String getFavRoomName() {
			return favRoomName;
		}

		public void setFavRoomName(String favRoomName) {
			this.favRoomName = favRoomName;
		}

		public String getRoomImg() {
			return roomImg;
		}

		public void setRoomImg(String roomImg) {
			this.roomImg = roomImg;
		}

		public RoomPrice getMinPrice() {
			return minPrice;
		}

		public void setMinPrice(RoomPrice minPrice) {
			this.minPrice = minPrice;
		}

		public RoomBooking getBooking() {
			return booking;
		}

		public void setBooking(RoomBooking booking) {
			this.booking = booking;
		}

		public RoomDescription getDescription() {
			return description;
		}

		public void setDescription(RoomDescription description) {
			this.description = description;
		}

		public ArrayList<Room> getFavorableRooms() {
			return favorableRooms;
		}

		public void setFavorableRooms(ArrayList<Room> favorableRooms) {
			this.favorableRooms = favorableRooms;
		}

		public ArrayList<Room> getCompanyRooms() {
			return companyRooms;
		}

		public void setCompanyRooms(ArrayList<Room> companyRooms) {
			this.companyRooms = companyRooms;
		}
	}

	/**
	 * How a room is booked: its ids, state, button text, price, phone numbers and activity tags.
	 */
	public static class RoomBooking implements Serializable {
		private String roomId;
		private String ratePlanId;
		/**
		 * Primitive int, so it reads 0 until setStatus runs.
		 */
		private int status;
		private String button;
		private RoomPrice roomPrice;
		/**
		 * Serialising a RoomBooking also serialises each non-null KeyValueModel in tels, so that
		 * type must implement Serializable or writeObject throws NotSerializableException.
		 */
		private ArrayList<KeyValueModel> tels;
		private ArrayList<ActivityTag> activityTags;

		public String getRoomId() {
			return roomId;
		}

		public void setRoomId(String roomId) {
			this.roomId = roomId;
		}

		public String getRatePlanId() {
			return ratePlanId;
		}

		public void setRatePlanId(String ratePlanId) {
			this.ratePlanId = ratePlanId;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getButton() {
			return button;
		}

		public void setButton(String button) {
			this.button = button;
		}

		public RoomPrice getRoomPrice() {
			return roomPrice;
		}

		public void setRoomPrice(RoomPrice roomPrice) {
			this.roomPrice = roomPrice;
		}

		public ArrayList<KeyValueModel> getTels() {
			return tels;
		}

		public void setTels(ArrayList<KeyValueModel> tels) {
			this.tels = tels;
		}

		public ArrayList<ActivityTag> getActivityTags() {
			return activityTags;
		}

		public void setActivityTags(ArrayList<ActivityTag> activityTags) {
			this.activityTags = activityTags;
		}
	}

	/**
	 * A room price as display text, with the member prices.
	 */
	public static class RoomPrice implements Serializable {
		private String symbol;
		/**
		 * Amounts are Strings holding display text as given; any arithmetic needs parsing first,
		 * e.g. Double.parseDouble(price), which throws NumberFormatException on non-numeric text.
		 */
		private String price;
		private String priceSuffix;
		private String priceDesc;
		private String priceMarket;
		private String member;
		/**
		 * Kept apart from member: member is a single string, while this list holds one MemberPrice
		 * per level.
		 */
		private ArrayList<MemberPrice> memberPrices;

		public String getSymbol() {
			return symbol;
		}

		public void setSymbol(String symbol) {
			this.symbol = symbol;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getPriceSuffix() {
			return priceSuffix;
		}

		public void setPriceSuffix(String priceSuffix) {
			this.priceSuffix = priceSuffix;
		}

		public String getPriceDesc() {
			return priceDesc;
		}

		public void setPriceDesc(String priceDesc) {
			this.priceDesc = priceDesc;
		}

		public String getPriceMarket() {
			return priceMarket;
		}

		public void setPriceMarket(String priceMarket) {
			this.priceMarket = priceMarket;
		}

		public String getMember() {
			return member;
		}

		public void setMember(String member) {
			this.member = member;
		}

		public ArrayList<MemberPrice> getMemberPrices() {
			return memberPrices;
		}

		public void setMemberPrices(ArrayList<MemberPrice> memberPrices) {
			this.memberPrices = memberPrices;
		}
	}

	/**
	 * The price for one member level.
	 */
	public static class MemberPrice implements Serializable {
		private String member;
		/**
		 * The price is text like RoomPrice.price, and both fields stay null until set.
		 */
		private String price;

		public String getMember() {
			return member;
		}

		public void setMember(String member) {
			this.member = member;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}
	}

	/**
	 * Descriptive text of a room, with its description lines and tags.
	 */
	public static class RoomDescription implements Serializable {
		private String basicInfo;
		private String backCash;
		private String paymentType;
		private String roomNumDesc;
		/**
		 * Each list element is written along with this object on serialisation, so KeyValueModel
		 * and TagModel must be Serializable too.
		 */
		private ArrayList<KeyValueModel> roomDescriptions;
		private ArrayList<TagModel> tags;

		public String getBasicInfo() {
			return basicInfo;
		}

		public void setBasicInfo(String basicInfo) {
			this.basicInfo = basicInfo;
		}

		public String getBackCash() {
			return backCash;
		}

		public void setBackCash(String backCash) {
			this.backCash = backCash;
		}

		public String getPaymentType() {
			return paymentType;
		}

		public void setPaymentType(String paymentType) {
			this.paymentType = paymentType;
		}

		public String getRoomNumDesc() {
			return roomNumDesc;
		}

		public void setRoomNumDesc(String roomNumDesc) {
			this.roomNumDesc = roomNumDesc;
		}

		public ArrayList<KeyValueModel> getRoomDescriptions() {
			return roomDescriptions;
		}

		public void setRoomDescriptions(ArrayList<KeyValueModel> roomDescriptions) {
			this.roomDescriptions = roomDescriptions;
		}

		public ArrayList<TagModel> getTags() {
			return tags;
		}

		public void setTags(ArrayList<TagModel> tags) {
			this.tags = tags;
		}
	}

	/**
	 * An activity a room takes part in. The Integer flags stay null when the server leaves them
	 * out.
	 */
	public static class ActivityTag implements Serializable {
		/**
		 * Public fields with no accessors, so binding and callers read and write them directly.
		 */
		public String title;
		public String tagType;
		/**
		 * These are boxed Integers: assigning one to an int, e.g. int p = tag.tagPackage, throws
		 * NullPointerException when it is null, so test for null first.
		 */
		public Integer tagPackage;
		public Integer status;
		public String tag;
		public String theme;
		public String activityLogo;
		public Integer tagCustom;
		public Integer tagBreakfast;
		public String offlineStr;
		public Integer tagPickup;
		public String onlineStr;
		public String tagid;
	}

	/**
	 * The hotel's pictures.
	 */
	public static class HotelImg implements Serializable {
		/**
		 * The only field; a null list (nothing set) is distinct from an empty list.
		 */
		private ArrayList<HotelImgItem> hotelImgs;

		public ArrayList<HotelImgItem> getHotelImgs() {
			return hotelImgs;
		}

		public void setHotelImgs(ArrayList<HotelImgItem> hotelImgs) {
			this.hotelImgs = hotelImgs;
		}
	}

	/**
	 * One picture of a hotel.
	 */
	public static class HotelImgItem implements Serializable {
		private String name;
		private String type;
		private String url;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	/**
	 * Texts for sharing a hotel on WeChat and Weibo.
	 */
	public static class HotelShare implements Serializable {
		/**
		 * These four strings are independent; nothing ties weixinurl to weixin or checks that the
		 * URL is well formed.
		 */
		private String weixin;
		private String weixintitle;
		private String weixinurl;
		private String weiboMessage;

		public String getWeixin() {
			return weixin;
		}

		public void setWeixin(String weixin) {
			this.weixin = weixin;
		}

		public String getWeixintitle() {
			return weixintitle;
		}

		public void setWeixintitle(String weixintitle) {
			this.weixintitle = weixintitle;
		}

		public String getWeixinurl() {
			return weixinurl;
		}

		public void setWeixinurl(String weixinurl) {
			this.weixinurl = weixinurl;
		}

		public String getWeiboMessage() {
			return weiboMessage;
		}

		public void setWeiboMessage(String weiboMessage) {
			this.weiboMessage = weiboMessage;
		}
	}

	/**
	 * Comment statistics of a hotel; no field of it is read.
	 */
	public static class CommentDetail implements Serializable {
	}
}
