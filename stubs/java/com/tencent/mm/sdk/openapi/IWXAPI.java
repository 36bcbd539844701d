/*
 * Stand-in for the WeChat SDK's IWXAPI, the app's handle on WeChat (made by WXAPIFactory).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/**
	 * Returns whether the request was handed to WeChat.
	 */
	boolean sendReq(BaseReq req);

	/**
	 * Passes an answer found in the Intent's extras to the handler; false when there is none.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
