package com.selvavik.hotel.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.selvavik.hotel.model.WeixinPayParam;
import com.selvavik.hotel.widget.MyToast;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信：pays an order with the server's prepay parameters, and shares a web page, a text or an
 * image to a chat (scene 0) or to Moments (scene 1). WeChat answers through the app's
 * wxapi.WXPayEntryActivity and wxapi.WXEntryActivity.
 */
public class WeixinManager {

	/**
	 * The app's WeChat app id. A placeholder: the real id is not part of the project.
	 */
	public static final String APPID = "wx_app_id_placeholder";

	/**
	 * Longest side of a shared image's thumbnail, in pixels (WeChat takes small thumbnails only).
	 */
	private static final int THUMB_SIZE = 100;

	public static void pay(Activity activity, WeixinPayParam param) {
		IWXAPI api = getApi(activity);
		if (api == null) {
			return;
		}
		PayReq req = new PayReq();
		req.appId = APPID;
		req.partnerId = param.partnerid;
		req.prepayId = param.prepay_id;
		req.nonceStr = param.noncestr;
		req.timeStamp = param.timestamp;
		req.packageValue = param.wxpackage;
		req.sign = param.sign;
		api.sendReq(req);
	}

	public static void send(Context context, String content, String title, byte[] thumbData,
			String url, int scene) {
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = content;
		msg.thumbData = thumbData;
		sendMessage(context, msg, scene);
	}

	public static void sendTextMsg(Context context, String text, int scene) {
		WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
		msg.description = text;
		sendMessage(context, msg, scene);
	}

	/**
	 * A null bitmap sends nothing.
	 */
	public static void sendImgMsg(Context context, Bitmap bitmap, int scene) {
		if (bitmap == null) {
			return;
		}
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
		float scale = (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		msg.thumbData = Util.bitmap2byte(thumb, 100);
		sendMessage(context, msg, scene);
	}

	private static void sendMessage(Context context, WXMediaMessage msg, int scene) {
		IWXAPI api = getApi(context);
		if (api == null) {
			return;
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * Null, after telling the user, when WeChat is missing or too old for the request.
	 */
	private static IWXAPI getApi(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, APPID, false);
		if (!api.isWXAppInstalled()) {
			MyToast.makeText(context, "您还没有安装微信~", MyToast.LENGTH_SHORT).show();
			return null;
		}
		if (!api.isWXAppSupportAPI()) {
			MyToast.makeText(context, "您的微信版本过低，请先升级微信~", MyToast.LENGTH_SHORT).show();
			return null;
		}
		api.registerApp(APPID);
		return api;
	}
}
