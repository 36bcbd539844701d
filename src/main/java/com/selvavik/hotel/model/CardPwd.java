/*
 * Holds a brand type string and a list of NameValueModel pairs, each reached through a plain
 * getter and setter.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;

public class CardPwd extends BaseModel {
	private ArrayList<NameValueModel> params;
	private String brandType;

	public ArrayList<NameValueModel> getParams() {
		return params;
	}

	public void setParams(ArrayList<NameValueModel> params) {
		this.params = params;
	}

	public String getBrandType() {
		return brandType;
	}

	public void setBrandType(String brandType) {
		this.brandType = brandType;
	}
}
