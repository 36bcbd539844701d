/*
 * Holds the fields of one card record, each with a plain getter and setter, plus small nested
 * types for bind parameters, equity lists, child brands and credit link info. fillStatus merges an
 * older record into this one. Some text fields are filled only where this record is empty, some
 * image fields prefer the old value, and logos, status, hint and both item lists are taken over
 * outright. removeNotice then edits the notify list that the record holds, which after fillStatus
 * is the old record's list object.
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;
import java.util.Iterator;

public class HotelCard extends BaseModel {
	
	private String discount;
	private String logos;
	private String logo;
	private String detailLogo;
	private String hoteldetailBackimg;
	private String unit;
	private String un;
	private String pd;
	private String hint;
	private String brandType;
	private String brandName;
	private String backImg;
	private String ico;
	private String cardNo;
	private String cardName;
	private String backColor;
	private String bind_desc;
	private String nobind_desc;
	private String point;
	private String cash;
	private String coupon;
	private String moreEquity;
	private String couponUrl;
	private String backImg2;
	private String shortName;
	/**
	 * Stays 0 unless set; fillStatus overwrites it with the old record's value.
	 */
	private int status;
	/**
	 * Defaults to false and is not touched by fillStatus.
	 */
	private boolean bind;
	private ArrayList<ChildBrand> child_items;
	private ArrayList<Equity> equities;
	private Share share;
	private StarHotelCropList corp_list;
	private BindParam bind_params;
	private String cardImg;
	// 信用卡的绑定.
	private HighInfo high;
	private String username;
	private String phone;
	/**
	 * May be null; removeNotice changes this list in place, so any other holder of the same list
	 * sees the removals.
	 */
	private ArrayList<PullModel> notify_items;

   /**
    * Plain public-field holder with no accessors, reached through HighInfo.credit_info.
    */
   public static class CreditInfo implements InnModel {
		/**
		 * 跳转的url
		 */
		public String url;

		/**
		 * 未绑定的描述文字
		 */
		public String nobind_desc;
	}

	public static class HighInfo implements InnModel {
		/**
		 * 跳转信息
		 */
		public CreditInfo credit_info;
	}

	public static class BindParam implements InnModel {
		private String type;
		private String url;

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
	 * info holds the text lines listed under one title.
	 */
	public static class Equity implements InnModel {
		private String title;
		private ArrayList<String> info;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public ArrayList<String> getInfo() {
			return info;
		}

		public void setInfo(ArrayList<String> info) {
			this.info = info;
		}
	}

	public static class ChildBrand implements InnModel {
		private String name;
		private String ico;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIco() {
			return ico;
		}

		public void setIco(String ico) {
			this.ico = ico;
		}
	}
	
	public HighInfo getHigh() {
		return high;
	}

	public void setHigh(HighInfo high) {
		this.high = high;
	}

	public StarHotelCropList getCorp_list() {
		return corp_list;
	}

	public void setCorp_list(StarHotelCropList corp_list) {
		this.corp_list = corp_list;
	}

	public Share getShare() {
		return share;
	}

	public void setShare(Share share) {
		this.share = share;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getBackImg2() {
		return backImg2;
	}

	public void setBackImg2(String backImg2) {
		this.backImg2 = backImg2;
	}

	public String getLogos() {
		return logos;
	}

	public void setLogos(String logos) {
		this.logos = logos;
	}

	public BindParam getBind_params() {
		return bind_params;
	}

	public void setBind_params(BindParam bind_params) {
		this.bind_params = bind_params;
	}

	public String getDetailLogo() {
		return detailLogo;
	}

	public void setDetailLogo(String detailLogo) {
		this.detailLogo = detailLogo;
	}

	public ArrayList<PullModel> getNotify_items() {
		return notify_items;
	}

	public void setNotify_items(ArrayList<PullModel> notify_items) {
		this.notify_items = notify_items;
	}

	public String getHoteldetailBackimg() {
		return hoteldetailBackimg;
	}

	public void setHoteldetailBackimg(String hoteldetailBackimg) {
		this.hoteldetailBackimg = hoteldetailBackimg;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getBackColor() {
		return backColor;
	}

	public void setBackColor(String backColor) {
		this.backColor = backColor;
	}

	public String getCouponUrl() {
		return couponUrl;
	}

	public void setCouponUrl(String couponUrl) {
		this.couponUrl = couponUrl;
	}

	public ArrayList<ChildBrand> getChild_items() {
		return child_items;
	}

	public void setChild_items(ArrayList<ChildBrand> child_items) {
		this.child_items = child_items;
	}

	public String getCardImg() {
		return cardImg;
	}

	public void setCardImg(String cardImg) {
		this.cardImg = cardImg;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getCash() {
		return cash;
	}

	public void setCash(String cash) {
		this.cash = cash;
	}

	public String getCoupon() {
		return coupon;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public String getMoreEquity() {
		return moreEquity;
	}

	public void setMoreEquity(String moreEquity) {
		this.moreEquity = moreEquity;
	}

	public ArrayList<Equity> getEquities() {
		return equities;
	}

	public void setEquities(ArrayList<Equity> equities) {
		this.equities = equities;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBackImg() {
		return backImg;
	}

	public void setBackImg(String backImg) {
		this.backImg = backImg;
	}

	public boolean isBind() {
		return bind;
	}

	public void setBind(boolean bind) {
		this.bind = bind;
	}

	public String getBrandType() {
		return brandType;
	}

	public void setBrandType(String brandType) {
		this.brandType = brandType;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getNobind_desc() {
		return nobind_desc;
	}

	public void setNobind_desc(String nobind_desc) {
		this.nobind_desc = nobind_desc;
	}

	public String getBind_desc() {
		return bind_desc;
	}

	public void setBind_desc(String bind_desc) {
		this.bind_desc = bind_desc;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getUn() {
		return un;
	}

	public void setUn(String un) {
		this.un = un;
	}

	public String getPd() {
		return pd;
	}

	public void setPd(String pd) {
		this.pd = pd;
	}
	
	/**
	 * oldCard must not be null, since every branch reads from it; fields it holds as null
	 * overwrite this record's values in the unconditional setters below.
	 */
	public void fillStatus(HotelCard oldCard){
		// TextUtils.isEmpty treats both null and "" as empty, so these four fields keep any
		// non-empty value already loaded here and only fill gaps from oldCard.
		if(TextUtils.isEmpty(getBind_desc())){
			setBind_desc(oldCard.getBind_desc());
		}
		if(TextUtils.isEmpty(getNobind_desc())){
			setNobind_desc(oldCard.getNobind_desc());
		}
		if(TextUtils.isEmpty(getDiscount())){
			setDiscount(oldCard.getDiscount());
		}
		if(TextUtils.isEmpty(getUnit())){
			setUnit(oldCard.getUnit());
		}
		// The rule is reversed here: a non-empty old backImg2 replaces this record's value, and an
		// empty one leaves it as it is.
		if(!TextUtils.isEmpty(oldCard.getBackImg2())){
			setBackImg2(oldCard.getBackImg2());
		}
		// Logo, logos and ico always come from oldCard, even when this record has its own
		// non-empty values.
		setLogo(oldCard.getLogo());
		setLogos(oldCard.getLogos());
		setIco(oldCard.getIco());
		// This must run before the backImg check below, so hoteldetailBackimg keeps this record's
		// own image; with new backImg "A" and old "B" the result is hoteldetailBackimg "A" and
		// backImg "B", while an empty old value leaves both as "A".
		setHoteldetailBackimg(getBackImg());
		if(!TextUtils.isEmpty(oldCard.getBackImg())){
			setBackImg(oldCard.getBackImg());
		}
		setStatus(oldCard.getStatus());
		setHint(oldCard.getHint());
		// These lists are assigned by reference, not copied, so both records share the same list
		// objects afterwards.
		setChild_items(oldCard.getChild_items());
		setNotify_items(oldCard.getNotify_items());
	}
	
	/**
	 * Removes every notify entry whose subject equals the given one, including duplicates; an
	 * empty subject, or a list size of zero or less as reported by Util.getListSize, returns at
	 * once without changes.
	 */
	public void removeNotice(String Subject){
		if(TextUtils.isEmpty(Subject) || Util.getListSize(getNotify_items()) <= 0){
			return;
		}
		Iterator<PullModel> iterator = getNotify_items().iterator();
		// The removal goes through the iterator so the list can shrink while it is walked without
		// a ConcurrentModificationException.
		while(iterator.hasNext()){
			PullModel notify = iterator.next();
			// Entries with a null subject never match, because Subject is known to be non-empty at
			// this point.
			if(TextUtils.equals(notify.getSubject(), Subject)){
				iterator.remove();
			}
		}
	}
	
}
