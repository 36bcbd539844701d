/*
 * Holds an int bind flag and a token string behind plain accessors; the flag reads 0 until it is
 * set.
 */
package com.selvavik.hotel.model;

public class AlipayAuthResult extends BaseModel {
	private int isBindAliPay;
	private String token;
	public int getIsBindAliPay() {
		return isBindAliPay;
	}
	public void setIsBindAliPay(int isBindAliPay) {
		this.isBindAliPay = isBindAliPay;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	
	
}
