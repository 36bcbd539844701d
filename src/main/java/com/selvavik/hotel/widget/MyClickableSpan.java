/*
 * Makes a span of text a coloured, non-underlined link and dispatches the link string by its
 * prefix. A link with the app's own scheme opens through an ACTION_VIEW intent, and a sendmsg link
 * is turned into a local broadcast carrying its msg value. A tel link opens the dialer, and any
 * other link opens in WebViewActivity. linkAction is static, so other code can dispatch a link
 * string the same way without a span.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.webhacker.Utils;

public class MyClickableSpan extends ClickableSpan {

	String link;

	public MyClickableSpan(String link) {
		this.link = link;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(0xff079ce5);
		ds.setUnderlineText(false); // de la bottom line
	}

	@Override
	public void onClick(View widget) {
		linkAction(widget.getContext(), link);
	}

	/**
	 * 根据link值响应点击事件
	 * @param context
	 * @param link
	 */
	public static void linkAction(Context context,String link){
		// Null or empty links do nothing.
		if (!TextUtils.isEmpty(link)) {
			if (link.startsWith("kjgj://")) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(link));
				// Extra carried by the VIEW intent so the receiving screen can tell it was started
				// from inside the app.
				i.putExtra("isAppRunning", true);
				context.startActivity(i);
			} else if (link.startsWith("sendmsg://")) {
				String msg = Utils.findMatch(link, ".*msg=([^&]*).*", 1);

				Intent i = new Intent("com.selvavik.hotel.view.consumerservice.ConsumerServiceActivity.sendmsg");
				i.putExtra("msg", msg);
				// Goes through LocalBroadcastManager, so only receivers registered in this app for
				// this action get it.
				LocalBroadcastManager.getInstance(context).sendBroadcast(i);
			} else if (link.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(link));
				context.startActivity(intent);
			} else {
				WebViewActivity.launch(context, link);
			}
		}
	}

}
