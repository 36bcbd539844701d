package com.selvavik.hotel.event;

/**
 * 会员余额变化消息
 */
public class MoneyChangeEvent {
	
	/**
	 * 空构造函数
	 */
	public MoneyChangeEvent() {
	}
}
