package com.selvavik.hotel.event;

/**
 * 更新订单列表的消息
 */
public class OrderListUpdateEvent {
	
	/**
	 * 空构造函数
	 */
	public OrderListUpdateEvent() {
	}
}
