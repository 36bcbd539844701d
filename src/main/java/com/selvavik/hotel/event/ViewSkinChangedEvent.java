/*
 * Marker object without fields; only its type carries meaning.
 */
package com.selvavik.hotel.event;

/**
 * 子布局切换之后的消息
 */
public class ViewSkinChangedEvent {

	public ViewSkinChangedEvent() {
	}
}
