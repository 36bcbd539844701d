/*
 * Marker object without fields; only its type carries meaning.
 */
package com.selvavik.hotel.event;

/**
 * 显示搜索条件的消息
 */
public class ShowSearchConditionEvent {

	public ShowSearchConditionEvent() {
	}
}
