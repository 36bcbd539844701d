/*
 * Response model that adds the account's remaining balance, held as a string, to the fields of
 * BaseModel.
 */
package com.selvavik.hotel.balance;

import com.selvavik.hotel.model.BaseModel;

/**
 * 账户可用余额
 */
public class BalanceAmountModel extends BaseModel {
	private String amountLefts;

	public String getAmountLefts() {
		return amountLefts;
	}

	public void setAmountLefts(String amountLefts) {
		this.amountLefts = amountLefts;
	}

}
