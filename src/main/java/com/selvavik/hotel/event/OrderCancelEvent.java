/*
 * Carries an order id string exactly as given, including null.
 */
package com.selvavik.hotel.event;

public class OrderCancelEvent {

	public String orderid;

	/**
	 * 构造函数
	 * @param orderid
	 */
	public OrderCancelEvent(String orderid) {
		this.orderid = orderid;
	}
}
