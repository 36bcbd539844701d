/*
 * Carries one order badge count, set by the only constructor.
 */
package com.selvavik.hotel.event;

/**
 * 刷新订单角标数
 */
public class MainActivityOrderBadgeEvent {
	public int orderBadgeNum = 0;

	public MainActivityOrderBadgeEvent(int orderBadgeNum) {
		this.orderBadgeNum = orderBadgeNum;
	}
}
