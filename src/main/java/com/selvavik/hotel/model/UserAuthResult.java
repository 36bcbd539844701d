package com.selvavik.hotel.model;

/**
 * Answer of the sign-in calls (authdevice, authphone, authwx, unbindingwx): {token, uid}.
 */
public class UserAuthResult extends BaseModel {
	private String token;
	private String uid;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
