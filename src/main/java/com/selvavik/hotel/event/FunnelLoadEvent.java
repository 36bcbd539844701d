package com.selvavik.hotel.event;

/**
 * 漏斗数据加载完毕消息
 */
public class FunnelLoadEvent {

	/**
	 * 空
	 */
	public FunnelLoadEvent() {
	}
}
