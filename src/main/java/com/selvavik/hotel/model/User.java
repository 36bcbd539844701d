/*
 * A profile bean: BaseModel's stat and msg plus the user's ids, contact and identity fields,
 * points, VIP name and an enterprise flag. Every value except the flag is text, pointTotal
 * included, so a caller must parse it before doing arithmetic.
 */
package com.selvavik.hotel.model;

/**
 * The signed-in user's profile from /user/union/show; Preferences keeps a copy of it.
 */
public class User extends BaseModel {
	private String uid;
	/**
	 * uid and userId are separate fields, and nothing in this class ties one to the other.
	 */
	private String userId;
	private String name;
	private String phone;
	private String email;
	private String idcard;
	private String cardno;
	private String pointTotal;
	private String vipName;
	// 1 for an enterprise account
	private int is_enterprise;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getCardno() {
		return cardno;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getPointTotal() {
		return pointTotal;
	}

	public void setPointTotal(String pointTotal) {
		this.pointTotal = pointTotal;
	}

	public String getVipName() {
		return vipName;
	}

	public void setVipName(String vipName) {
		this.vipName = vipName;
	}

	/**
	 * An int field defaults to 0, so a profile whose flag was never set reads as not enterprise.
	 */
	public int getIs_enterprise() {
		return is_enterprise;
	}

	public void setIs_enterprise(int is_enterprise) {
		this.is_enterprise = is_enterprise;
	}
}
