/*
 * Gathers the sign-up form's five text values in one bean. Being Serializable, the whole form can
 * be stored or passed on as a single object. It has no checks of its own.
 */
package com.selvavik.hotel.model;

import java.io.Serializable;

/**
 * Form data of a new account. gender is "1" male or "2" female; code is the SMS code.
 */
public class Register implements Serializable {
	private String nick;
	private String password;
	private String phone;
	/**
	 * Text, not a number, so compare it with "1" or "2" as strings.
	 */
	private String gender;
	private String code;

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
