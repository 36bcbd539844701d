/*
 * Acts as a no-UI trampoline that maps a deep-link URI to an Intent for one screen and then
 * finishes. The URI host is checked first (orderdetail, hoteldetail), then the query parameter t,
 * with v as its URL-decoded value. Each Intent that is started carries HUOLIACTIVITY_FROM_EXTRA
 * set to "push". A URI that matches nothing opens SplashActivity only when the app's activity
 * stack is empty, and otherwise starts nothing.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.order.OrderDetailActivity;
import com.selvavik.hotel.order.OrderListActivity;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.view.consumerservice.ConsumerServiceActivity;

import java.net.URLDecoder;

public class SwitchActivity extends Activity {
	private static final String TAG = "SwitchActivity";
	boolean isAppRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		isAppRunning = getIntent().getBooleanExtra("isAppRunning", false);
		parseuri(uri);
		// The activity finishes as soon as the Intent is sent, so it never stays on screen.
		finish();
	}

	private void parseuri(Uri uri) {
		if (uri != null) {
			Debug.error("SwitchActivity", "uri:" + uri);
			String t = uri.getQueryParameter("t");
			String v = uri.getQueryParameter("v");
			try {
				// Decodes UTF-8 percent escapes, for example "a%20b" becomes "a b". Any exception,
				// including one for a null v, is swallowed and v keeps its raw value.
				v = URLDecoder.decode(v, "UTF-8");
			} catch (Exception e) {
			}
			Intent intent = null;
			String host = uri.getHost();
			// Host-based links take priority, so a URI with host orderdetail uses its orderid
			// parameter and ignores t.
			if (TextUtils.equals(host, "orderdetail")) {
				String orderid = uri.getQueryParameter("orderid");
				intent = orderDetailIntent(this, orderid);
			} else if (TextUtils.equals(host, "hoteldetail")) {
				String hid = uri.getQueryParameter("hid");
				intent = hoteldetailIntent(this, hid);
			} else if (TextUtils.equals(t, "url")) {
				intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("url", v);
			} else if (TextUtils.equals(t, "hoteldetail")) {
				intent = hoteldetailIntent(this, v);
			} else if (TextUtils.equals("carddetail", t)) {
				// The card carries only a brand type taken from v.
				HotelCard card = new HotelCard();
				card.setBrandType(v);
				intent = new Intent(this, MemberCardDetailActivity.class);
				intent.putExtra("oldCard", card);
			} else if (TextUtils.equals("orderdetail", t)) {
				intent = orderDetailIntent(this, v);
			} else if (TextUtils.equals("customservice", t)) {
				intent = new Intent(this, ConsumerServiceActivity.class);
			} else // 跳到启动页
			{
				// A non-empty activity stack means the app is already open, so nothing is started.
				// Otherwise the splash starts the app normally.
				if (InnmallApp.getInstance().activitystack.size() >= 1) {
					return;
				} else {
					intent = new Intent(this, SplashActivity.class);
				}
			}
			if (intent != null) {
				intent.putExtra("HUOLIACTIVITY_FROM_EXTRA", "push");
				startActivity(intent);
			}
		}
	}

	/**
	 * Builds a Hotel with only its hid set. HotelDetailActivity receives it under the "hotel" key.
	 */
	private static Intent hoteldetailIntent(Context context, String v){
		Hotel hotel = new Hotel();
		hotel.setHid(v);

		Intent intent = new Intent(context, HotelDetailActivity.class);
		intent.putExtra("hotel", hotel);
		return intent;
	}

	public static Intent orderDetailIntent(Context context, String oid) {
		Intent intent = new Intent(context, OrderDetailActivity.class);
		intent.putExtra("oid", oid);
		return intent;
	}

	public static void switchToOrderList(Context context) {
		OrderListActivity.launch(context);
	}

}
