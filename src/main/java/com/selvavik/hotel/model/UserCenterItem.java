/*
 * A bean for one user-centre list entry: seven text fields describing what the row shows and what
 * it leads to when picked. It has no logic of its own.
 */
package com.selvavik.hotel.model;

/**
 * One entry of the user centre list. type names the entry; itemtype "wap" opens url.
 */
public class UserCenterItem implements InnModel {
	private String type;
	/**
	 * A plain String, so a check against "wap" must use equals, not ==.
	 */
	private String itemtype;
	private String name;
	private String desc;
	private String logo;
	private String url;
	private String phone;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getItemtype() {
		return itemtype;
	}

	public void setItemtype(String itemtype) {
		this.itemtype = itemtype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
