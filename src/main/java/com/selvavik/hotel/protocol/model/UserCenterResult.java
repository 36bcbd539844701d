/*
 * User center response model: a list of Banner entries and a list of UserCenterItem entries, both
 * held privately behind getters and setters and null until set.
 */
package com.selvavik.hotel.protocol.model;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.InnModel;
import com.selvavik.hotel.model.UserCenterItem;

import java.util.ArrayList;

public class UserCenterResult extends BaseModel {
	private ArrayList<Banner> banners;
	private ArrayList<UserCenterItem> items;

	public ArrayList<Banner> getBanners() {
		return banners;
	}

	public void setBanners(ArrayList<Banner> banners) {
		this.banners = banners;
	}

	public ArrayList<UserCenterItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<UserCenterItem> items) {
		this.items = items;
	}

	/**
	 * Unlike the outer lists, Banner fields are public and read or written directly.
	 */
	public static class Banner implements InnModel {
		public String bannerImgUrl;
		public String href;

	}
}
