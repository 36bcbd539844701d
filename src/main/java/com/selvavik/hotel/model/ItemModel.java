/*
 * Holds a name, type, url, icon and note for one item; isTypeSuitable accepts only the three type
 * constants below.
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

public class ItemModel implements InnModel {
	public String name ;
	public String type ;
	public String url ;
	public String icon;
	public TextModel note;
	public static final String PRIVILEGE = "card";
	public static final String URL = "url";
	public static final String WALLET = "wallet";

	public boolean isTypeSuitable(){
		return TextUtils.equals(type, WALLET) || TextUtils.equals(type, URL) || TextUtils.equals(type, PRIVILEGE);
	}

}
