package com.selvavik.hotel.event;

/**
 * 绑定通知
 */
public class StarBindEvent {
	
	public String brandtype; // 绑定的卡类型

	/**
	 * 构造函数
	 * @param brandtype
	 */
	public StarBindEvent(String brandtype) {
		this.brandtype = brandtype;
	}
}
