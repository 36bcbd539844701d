/*
 * Response model that adds a help notice string to the fields of BaseModel.
 */
package com.selvavik.hotel.balance;

import com.selvavik.hotel.model.BaseModel;

/**
 * 账户帮助
 */
public class BalanceHelpModel extends BaseModel {
	private String notice;

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

}
