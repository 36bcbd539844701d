/*
 * Event object carrying one BalanceHelpModel in a public field set by the constructor.
 */
package com.selvavik.hotel.balance;

/**
 * 获取余额帮助内容事件
 */
public class BalanceHelpEvent {
	
	public BalanceHelpModel balanceHelpModel;

	public BalanceHelpEvent(BalanceHelpModel balanceHelpModel) {
		this.balanceHelpModel = balanceHelpModel;
	}
}
