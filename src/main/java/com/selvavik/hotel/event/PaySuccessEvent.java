/*
 * Marker object without fields; only its type carries meaning.
 */
package com.selvavik.hotel.event;

/**
 * 支付成功的消息
 */
public class PaySuccessEvent {

	public PaySuccessEvent() {
	}
}
