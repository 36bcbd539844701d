/*
 * Event object carrying one BalanceAmountModel in a public field set by the constructor.
 */
package com.selvavik.hotel.balance;

/**
 * 获取可用余额事件
 */
public class BalanceAmountEvent {
	
	public BalanceAmountModel balanceAmountModel;

	public BalanceAmountEvent(BalanceAmountModel balanceAmountModel) {
		this.balanceAmountModel = balanceAmountModel;
	}
}
