/*
 * Stand-in for the WeChat SDK's BaseReq: a request the app sends to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/**
	 * The kind of request: 1 sign-in, 2 message, 5 payment.
	 */
	public abstract int getType();
}
