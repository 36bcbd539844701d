/*
 * Stand-in for the WeChat SDK's WXAPIFactory. WeChat is not installed here: the handles it makes
 * say so (isWXAppInstalled and isWXAppSupportAPI are false) unless a test calls
 * setWXAppInstalled(true). sendReq records each request in getSentRequests() and returns whether
 * WeChat counts as installed; it never answers by itself. An answer reaches the app as WeChat's
 * does, in the extras of the Intent that opens the app's entry activity (written with
 * BaseResp.toBundle); handleIntent reads it back and passes it to the handler's onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	private static volatile boolean wxAppInstalled;
	private static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi();
	}

	/**
	 * For tests: whether WeChat counts as installed (and new enough) on this device.
	 */
	public static void setWXAppInstalled(boolean installed) {
		wxAppInstalled = installed;
	}

	/**
	 * For tests: every request passed to sendReq, oldest first.
	 */
	public static List<BaseReq> getSentRequests() {
		return sentRequests;
	}

	private static class WXApi implements IWXAPI {

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return wxAppInstalled;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return wxAppInstalled;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			synchronized (sentRequests) {
				sentRequests.add(req);
			}
			return wxAppInstalled;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null || !extras.containsKey(BaseResp.KEY_TYPE)) {
				return false;
			}
			int type = extras.getInt(BaseResp.KEY_TYPE);
			BaseResp[] kinds = {new SendAuth.Resp(), new SendMessageToWX.Resp(), new PayResp()};
			for (BaseResp resp : kinds) {
				if (resp.getType() == type) {
					resp.fromBundle(extras);
					handler.onResp(resp);
					return true;
				}
			}
			return false;
		}
	}
}
