/*
 * Shows the result screen after an order is placed or while it awaits online payment. Everything
 * on it comes from the Order, Hotel and OrderCreateInfo passed in the launching Intent. onCreate
 * reads those extras and a mode, then initUI picks the status icon and text by mode, fills the
 * hotel, room, price and stay-date summary, renders the tip list and decides whether the pay
 * button shows. The tip list understands a small inline markup for links and coloured spans. The
 * screen is left through mFinish, which clears the order activities and opens the order detail, or
 * through the pay button, which may open the payment screen instead.
 */
package com.selvavik.hotel.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderCreateInfo;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.widget.RemoteImageView;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderSuccessActivity extends OrderBaseActivity implements OnClickListener {
	@Override
	protected String getPageName() {
		return "orderresult";
	}

	@ViewInject(id = R.id.orderstatus_img)
	RemoteImageView orderstatus_img;

	@ViewInject(id = R.id.basicinfo_view)
	ViewGroup hotelinfo_view;

	@ViewInject(id = R.id.confirmTipTV)
	ViewGroup confirmTipTV;

	@ViewInject(id = R.id.next_btn)
	TextView next_btn;

	@ViewInject(id = R.id.pay_btn)
	TextView pay_btn;

	@ViewInject(id = R.id.orderdetail_btn)
	View orderdetail_btn;

	Order order;
	Hotel hotel;
	OrderCreateInfo orderSuccessInfo;
	@ViewInject(id = R.id.orderStatus_tv)
	TextView orderStatus_tv;

	/**
	 * Values for the "mode" extra. Only the five-argument launch sets it, so the four-argument one
	 * always yields MODE_ORDERSUCCESS.
	 */
	public final static int MODE_ORDERSUCCESS = 1;
	public final static int MODE_PAYPAYPAY = 2;

	int mode = MODE_ORDERSUCCESS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order extra must be present, because initUI and the click handlers use it without a
		// null check.
		order = (Order) getIntent().getSerializableExtra("order");
		hotel = (Hotel) getIntent().getSerializableExtra("hotel");
		orderSuccessInfo = (OrderCreateInfo) getIntent().getSerializableExtra("orderSuccessInfo");
		mode = getIntent().getIntExtra("mode", MODE_ORDERSUCCESS);
		initUI();
	}

	private void initUI() {
		setContentView(R.layout.order_success_activity);
		dismissTitleBar();
		// Any mode other than MODE_ORDERSUCCESS, not only MODE_PAYPAYPAY, gets the payment icon
		// and the fixed status text.
		if (mode == MODE_ORDERSUCCESS) {
			orderstatus_img.setImageResource(R.drawable.ordersuccess_icon);
			orderStatus_tv.setText(order.getStatusDesc());
		} else {
			orderstatus_img.setImageResource(R.drawable.orderpay_icon);
			orderStatus_tv.setText("在线支付");
		}
		fillOrderBasicView(hotelinfo_view, order);
		fillTipView(order.getTips());
		// 网页订单 need_pay 为 "2" 或支付信息要求支付时显示支付按钮
		if (order.getWebOrderInfo() != null && TextUtils.equals(Util.getStrInMap(order.getWebOrderInfo(), "need_pay"), "2")) {
			pay_btn.setVisibility(View.VISIBLE);
		} else if (order.getPayInfo() != null && order.getPayInfo().getNeedPay() != 0) {
			pay_btn.setVisibility(View.VISIBLE);
		}
		// Both buttons take a themed drawable looked up by name, with the bundled selector as the
		// fallback resource.
		next_btn.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));
		pay_btn.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(), "inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));
		next_btn.setOnClickListener(this);
		pay_btn.setOnClickListener(this);
		orderdetail_btn.setOnClickListener(this);
	}

	private void fillOrderBasicView(ViewGroup basicinfo_view, Order order) {
		if (basicinfo_view == null || order == null)
			return;
		String name = order.getHotelName();
		String roomTypeName = order.getRoomTypeName();
		String roomTypeNum = order.getRoomNum() + "间";
		String userRank = order.getUserRank();
		String topprice = order.getTotalPrice();
		((TextView) basicinfo_view.findViewById(R.id.hotelName_tv)).setText(name);
		((TextView) basicinfo_view.findViewById(R.id.roomType_tv)).setText(roomTypeName);
		((TextView) basicinfo_view.findViewById(R.id.roomTypeNum)).setText(roomTypeNum);
		((TextView) basicinfo_view.findViewById(R.id.userrank_tv)).setText(userRank);
		((TextView) basicinfo_view.findViewById(R.id.topprice_tv)).setText(topprice);
		// Captures the second and third digit runs of a date string, whatever separates them. For
		// month and day digits 03 and 07 at check-in and 05 and 09 at check-out, the label becomes
		// 3/7-5/9. Only one leading zero is dropped. If check-in does not match but check-out
		// does, the label starts with "-".
		Pattern pattern = Pattern.compile("\\d+[^\\d]+(\\d+)[^\\d]+(\\d+)");
		Matcher matcher = pattern.matcher(order.getCheckIn());
		StringBuilder sb = new StringBuilder();
		if (matcher.find()) {
			String month = matcher.group(1);
			if (month.startsWith("0"))
				month = month.substring(1);
			String day = matcher.group(2);
			if (day.startsWith("0"))
				day = day.substring(1);
			sb.append(month).append("/").append(day);
		}
		matcher = pattern.matcher(order.getCheckOut());
		if (matcher.find()) {
			sb.append("-");
			String month = matcher.group(1);
			if (month.startsWith("0"))
				month = month.substring(1);
			String day = matcher.group(2);
			if (day.startsWith("0"))
				day = day.substring(1);
			sb.append(month).append("/").append(day);
		}
		((TextView) basicinfo_view.findViewById(R.id.order_checkdate_tv)).setText(sb.toString());
		// The night count assumes yyyy-MM-dd dates. If parsing throws, the exception is swallowed
		// and days_tv keeps its layout text.
		try {
			TextView days_tv = (TextView) basicinfo_view.findViewById(R.id.days_tv);
			String days = TimeUtil.daysBetween(order.getCheckIn(), order.getCheckOut(), "yyyy-MM-dd") + "晚";
			days_tv.setText(days);
		} catch (Exception ex) {

		}
	}

	/**
	 * State for the payment countdown: mustpayTip is a template containing MUSTPAYTIME_TAG,
	 * mustpay_tip is the view it is written to, and payDate is the deadline.
	 */
	String mustpayTip;
	TextView mustpay_tip;
	Date payDate;
	private final static int UPDATE_PAY_TIME = 1;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE_PAY_TIME:
				// The loop runs only while a template and a target view exist. Each pass replaces
				// the tag with the remaining time from TimeUtil.timesBetween and schedules itself
				// one second later. Once that call returns empty, the loop stops and a fixed
				// expired text is shown instead.
				if (!TextUtils.isEmpty(mustpayTip) && mustpay_tip != null) {
					String deltaStr = TimeUtil.timesBetween(new Date(), payDate);
					if (!TextUtils.isEmpty(deltaStr)) {
						String tip = mustpayTip;
						int startIndex = tip.indexOf(MUSTPAYTIME_TAG);
						tip = tip.replace(MUSTPAYTIME_TAG, deltaStr);
						SpannableString ss = new SpannableString(tip);
						mustpay_tip.setText(ss);

						mHandler.sendEmptyMessageDelayed(UPDATE_PAY_TIME, 1000);
					} else {
						mustpay_tip.setText("订单已失效");
					}

				}
				break;
			}
		}
	};

	private final static String MUSTPAYTIME_TAG = "${time}";

	/**
	 * Tips arrive as one string with items separated by "###". Each non-empty item becomes its own
	 * TextView, prefixed with a bullet unless it already starts with one. Items containing
	 * MUSTPAYTIME_TAG are not rendered here at all.
	 */
	private void fillTipView(String tips) {
		if (!TextUtils.isEmpty(tips)) {
			confirmTipTV.setVisibility(View.VISIBLE);
			confirmTipTV.removeAllViews();
			String[] splits = tips.split("###");
			for (int i = 0; i < splits.length; i++) {
				String t = splits[i];
				if (!TextUtils.isEmpty(t)) {
					if (!t.startsWith("·"))
						t = "· " + t;
					if (!t.contains(MUSTPAYTIME_TAG)) {
						// Only the first tag in an item is converted, because all three positions
						// come from indexOf. If any marker is missing, the item is dropped via
						// continue rather than shown raw.
						if (t.contains("<a")) {
							TextView tv = createTv();
							int astart = t.indexOf("<a href=\"");
							int hend = t.indexOf("\">");
							int aend = t.indexOf("</a>");
							if (astart == -1 || hend == -1 || aend == -1) {
								continue;
							}
							// The offsets skip the marker lengths: 9 for the opening href prefix,
							// 2 for the closing quote and bracket, 4 for the end tag. Text before
							// astart is unchanged, so the link text starts at astart in the
							// rebuilt string. For example, item "· go <a href="u">here</a>" has
							// astart 5 and becomes "· go here", with characters 5 to 9 coloured.
							final String url = t.substring(astart + 9, hend);
							String text = t.substring(hend + 2, aend);
							t = t.substring(0, astart) + text + (aend + 4 >= t.length() ? "" : t.substring(aend + 4, t.length()));
							SpannableString ss = new SpannableString(t);
							ss.setSpan(new ForegroundColorSpan(0xFFFFA811), astart, astart + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							tv.setText(ss);
							// The whole line, not just the coloured text, opens the URL in
							// WebViewActivity.
							tv.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									WebViewActivity.launch(OrderSuccessActivity.this, url);
								}
							});
							confirmTipTV.addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						} else if (t.contains("<c")) {
							TextView tv = createTv();
							int astart = t.indexOf("<c color=\"");
							int hend = t.indexOf("\">");
							int aend = t.indexOf("</c>");
							if (astart == -1 || hend == -1 || aend == -1) {
								continue;
							}
							// Same layout as the link case, but the opening prefix is 10
							// characters long. An unparseable colour is ignored, leaving the text
							// in the default tip colour.
							final String color = t.substring(astart + 10, hend);
							String text = t.substring(hend + 2, aend);
							t = t.substring(0, astart) + text + (aend + 4 >= t.length() ? "" : t.substring(aend + 4, t.length()));
							SpannableString ss = new SpannableString(t);
							try {
								ss.setSpan(new ForegroundColorSpan(Color.parseColor(color)), astart, astart + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							} catch (Exception ex) {

							}
							tv.setText(ss);
							confirmTipTV.addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						} else {
							TextView tv = createTv();
							tv.setText(t);
							confirmTipTV.addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						}
					}
				}
			}
		} else {
			confirmTipTV.setVisibility(View.GONE);
		}
	}

	/**
	 * Every tip line shares this style: 13sp text, a fixed light colour, and bottom padding from a
	 * dimension resource as the gap between items.
	 */
	private TextView createTv() {
		TextView tv = new TextView(this);
		tv.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.confirm_tip_itemmargin));
		tv.setTextSize(13f);
		tv.setTextColor(0xFFF9E5D6);
		return tv;
	}

	@Override
	protected void mFinish() {
		super.mFinish();
		clearOrderActivitys();
		if (order.isLocalOrder()) {
			OrderDetailActivity.launch(this, order, 1);
		} else {
			OrderDetailActivity.launch(this, order.getOrderId(), 1);
		}
	}

	@Override
	public void onClick(View v) {
		// The next and detail buttons behave the same way; both leave through mFinish.
		switch (v.getId()) {
		case R.id.next_btn:
			mFinish();
			break;
		case R.id.orderdetail_btn:
			mFinish();
			break;
		case R.id.pay_btn:
			// The pay screen opens when payment is still needed, by the web order flag or the pay
			// info; either way the order activities are cleared and this screen closes without
			// opening the detail.
			if ((order.getWebOrderInfo() != null && TextUtils.equals(Util.getStrInMap(order.getWebOrderInfo(), "need_pay"), "2"))
					|| (order.getPayInfo() != null && order.getPayInfo().getNeedPay() != 0)) {
				OrderPayActivity.launch(OrderSuccessActivity.this.getActivity(), order, 1);
			}
			clearOrderActivitys();
			finish();
			break;
		}
	}

	/**
	 * Omits the mode extra, so the screen opens in MODE_ORDERSUCCESS.
	 */
	public final static void launch(Context c, Order order, Hotel hotel, OrderCreateInfo orderSuccessInfo) {
		Intent intent = new Intent(c, OrderSuccessActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("hotel", hotel);
		intent.putExtra("orderSuccessInfo", orderSuccessInfo);
		c.startActivity(intent);
		ActivityAnimate.showActivity(c);
	}

	public final static void launch(Context c, Order order, Hotel hotel, OrderCreateInfo orderSuccessInfo, int launchMode) {
		Intent intent = new Intent(c, OrderSuccessActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("hotel", hotel);
		intent.putExtra("orderSuccessInfo", orderSuccessInfo);
		intent.putExtra("mode", launchMode);
		c.startActivity(intent);
		ActivityAnimate.showActivity(c);
	}
}
