/*
 * A notice banner whose content is chosen by notice.show.showContent. Value 0 shows a slogan
 * layout, 1 and 3 show a text whose number counts up to a target, and 2 shows one order's hotel,
 * dates and status. setNoice rebuilds the content only when the notice changes, and the Handler
 * drives the count-up with one message every 50 ms. A click opens a hotel search or the order list
 * or detail. Users without an account go to phone login first, with the destination kept in
 * loginAction until LoginFinishEvent arrives. The view is registered with EventBus only while
 * attached, which is when it receives order-cancel and login-finish events.
 */
package com.selvavik.hotel.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.event.OrderCancelEvent;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.MainNotice;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.order.OrderDetailActivity;
import com.selvavik.hotel.order.OrderListActivity;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.view.HotelSearchActivity;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.PhoneLoginCommitActivity;
import com.selvavik.hotel.view.R;

import de.greenrobot.event.EventBus;

public class MainNoticeView extends RelativeLayout implements View.OnClickListener{
	private static final int MSG_HOTELCOUNT = 1;
	
	MainNotice notice;
	/**
	 * The amount added per count-up tick. initCountView sets it to about one fiftieth of the
	 * target.
	 */
	int step = 1;
	
	/**
	 * Holds which screen to open after login, "order" or "orders". It is cleared after any login
	 * result.
	 */
	String loginAction;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// arg1 carries the value shown so far and obj carries the ShowContent. Each tick adds
		// step, clamps to the target, renders the text and queues the next tick 50 ms later until
		// the target is reached. For example, a target of 1234 gives step 24, so ticks show 24,
		// 48, ... 1224, then 1234 and stop.
		@Override
		public void handleMessage(Message msg) {
			if (notice != null && notice.show != null) {
				int count = msg.arg1;
				MainNotice.ShowContent showContent = (MainNotice.ShowContent) msg.obj;
				String content = showContent.content;
				
				count += step;
				if (count >= showContent.count) {
					count = showContent.count;
				}

				// The placeholder position is taken from the unreplaced text. Replacing the
				// placeholder with the number padded by spaces puts the digits at index + 1, which
				// the number span below relies on.
				int index = content.indexOf("${count}");
				TextView tv = (TextView) findViewById(R.id.content_tv);
				
				if (tv != null) {
					if (index > -1) {
						String countstr = String.valueOf(count);
						content = content.replace("${count}", " " + countstr + " ");
						// The appended " >>" gets two spans: main_notice_arrow1 covers both arrow
						// characters and main_notice_arrow2 covers only the last one.
						SpannableString ss = new SpannableString(content + " >>");
						ss.setSpan(new TextAppearanceSpan(getContext(), R.style.main_notice_num), index + 1, index + 1 + countstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(new TextAppearanceSpan(getContext(), R.style.main_notice_arrow1), ss.length() - 2, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(new TextAppearanceSpan(getContext(), R.style.main_notice_arrow2), ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv.setText(ss);
						
						if (count < showContent.count) {
							Message mg = handler.obtainMessage();
							mg.what = MSG_HOTELCOUNT;
							mg.arg1 = count;
							mg.obj = showContent;
							handler.sendMessageDelayed(mg, 50);
						}
					}else {
						tv.setText(content);
					}
				}
			}
		}
	};
	
	public MainNoticeView(Context context) {
		super(context);
	}

	public MainNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainNoticeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Each branch clears the old children before building new ones. An unknown showContent leaves
	 * the current views and listener in place, and a null notice or show falls back to the slogan
	 * layout. The slogan branch sets no click listener; a listener set earlier stays, but onClick
	 * does nothing for that case.
	 */
	private void initContentView() {
		if (notice != null && notice.show != null) {
			switch (notice.show.showContent) {
			case 1:
				removeAllViews();
				initCountView(notice.show.manyOrder);
				setOnClickListener(this);
				break;
			case 2:
				removeAllViews();
				initOrderView();
				setOnClickListener(this);
				break;
			case 3:
				removeAllViews();
				initCountView(notice.show.hotelCount);
				setOnClickListener(this);
				break;
			case 0:
				removeAllViews();
				LayoutInflater.from(getContext()).inflate(R.layout.main_notice_slogen_view, this, true);
				break;
			default:
				break;
			}
		}else {
			removeAllViews();
			LayoutInflater.from(getContext()).inflate(R.layout.main_notice_slogen_view, this, true);
		}
	}
	
	/**
	 * The order view is inflated with no parent, then added to fill this view and faded in over
	 * 600 ms.
	 */
	private void initOrderView() {
		if (notice != null && notice.show != null) {
			Order order = notice.show.oneOrder;
			if (order != null) {
				View view = LayoutInflater.from(getContext()).inflate(R.layout.main_notice_order_view, null);
				
				TextView hotelname_tv = (TextView) view.findViewById(R.id.hotelname_tv);
				TextView date_tv = (TextView) view.findViewById(R.id.date_tv);
				TextView status_tv = (TextView) view.findViewById(R.id.status_tv);
				
				hotelname_tv.setText(order.getHotelName());
				date_tv.setText(order.getCheckInDesc() + "-" + order.getCheckOutDesc());
				
				String status = order.getStatusDesc() + " >>";
				SpannableString ss = new SpannableString(status);
				ss.setSpan(new TextAppearanceSpan(getContext(), R.style.main_notice_arrow1), ss.length() - 2, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new TextAppearanceSpan(getContext(), R.style.main_notice_arrow2), ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				status_tv.setText(ss);
				
				addView(view, -1, -1);
				view.startAnimation(createViewAnimation());
			}
		}
	}
	
	private Animation createViewAnimation() {
		AlphaAnimation anim = new AlphaAnimation(0, 1);
		anim.setDuration(600);
		return anim;
	}
	
	private void initCountView(MainNotice.ShowContent showContent) {
		// Returns before adding anything, so after the caller's removeAllViews the banner is left
		// empty.
		if (showContent == null || TextUtils.isEmpty(showContent.content)) {
			return;
		}
		
		String content = showContent.content;
		
		View view = LayoutInflater.from(getContext()).inflate(R.layout.main_notice_counttext, null);
		TextView tv = (TextView) view.findViewById(R.id.content_tv);

		int index = content.indexOf("${count}");
		if (index > -1) {
			// This gives about 50 ticks whatever the target. step is at least 1, so a small or
			// zero target still finishes; a target of 0 shows 0 after one tick.
			this.step = showContent.count / 50;
			this.step = Math.max(1, step);
			
			Message msg = handler.obtainMessage();
			msg.what = MSG_HOTELCOUNT;
			msg.obj = showContent;
			msg.arg1 = 0;
			// sendMessage only queues the first tick, so it runs after addView below has attached
			// the content_tv that the handler looks up.
			handler.sendMessage(msg);
		} else {
			SpannableString ss = new SpannableString(content + " >>");
			ss.setSpan(new TextAppearanceSpan(getContext(), R.style.main_notice_arrow1), ss.length() - 2, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new TextAppearanceSpan(getContext(), R.style.main_notice_arrow2), ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(ss);
		}
		// A value of -1 is MATCH_PARENT, for both width and height.
		addView(view, -1, -1);
	}

	public void setNoice(MainNotice notice) {
		// An equal notice is ignored. Otherwise any pending count-up tick is dropped first, so the
		// old counter cannot overwrite the new content.
		if (this.notice == null || !this.notice.equals(notice)) {
			handler.removeMessages(MSG_HOTELCOUNT);
			this.notice = notice;
			initContentView();
		}
	}
	
	/**
	 * Only a single-order notice whose order id matches is updated. Its status text is set locally
	 * to a fixed string, and the order view is rebuilt and faded in again.
	 */
	public void onEventMainThread(OrderCancelEvent event) {
		if (notice != null 
				&& notice.show != null 
				&& notice.show.showContent == 2
				&& notice.show.oneOrder != null) {
			if (TextUtils.equals(notice.show.oneOrder.getOrderId(), event.orderid)) {
				notice.show.oneOrder.setStatusDesc("已取消");
				
				removeAllViews();
				initOrderView();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (notice == null || notice.show == null) return;
		
		switch (notice.show.showContent) {
		// Searches from the check-in date that TimeUtil gives through the following day, at the
		// current location.
		case 3:
			String in = TimeUtil.getCheckinStr("yyyy-MM-dd");
			String out = TimeUtil.nextDay(in);
			
			HotelSearchActivity.SearchOption option = new HotelSearchActivity.SearchOption();
			option.in = in;
			option.out = out;
			option.loc = InnmallApp.getInstance().locationProvider.getLocation();
			option.scene = "appointment";
			option.from = "1";
			HotelSearchActivity.launch(getContext(), option);
			MA.onEvent("selectnearby");
			break;
		case 1:
			// Without an account, loginAction remembers the target so the LoginFinishEvent handler
			// can finish the navigation after login.
			if (Constants.haveAccount()) {
				goOrderList();
			}else {
				loginAction = "orders";
				PhoneLoginCommitActivity.launch(getContext());
			}
			break;
		case 2:
			if (Constants.haveAccount()) {
				goOrderDetail();
			}else {
				loginAction = "order";
				PhoneLoginCommitActivity.launch(getContext());
			}
			break;
		default:
			break;
		}
	}
	
	private void goOrderList() {
		OrderListActivity.launch(getContext());
	}
	
	private void goOrderDetail() {
		if (notice.show.oneOrder != null) {
			OrderDetailActivity.launchForResult(getContext(), notice.show.oneOrder.getOrderId(), -1);
		}
	}
	
	/**
	 * A failed login drops the pending target, since loginAction is reset either way.
	 */
	public void onEventMainThread(PhoneLoginCommitActivity.LoginFinishEvent event) {
		if (event.success) {
			if (TextUtils.equals(loginAction, "order")) {
				goOrderDetail();
			}else if (TextUtils.equals(loginAction, "orders")) {
				goOrderList();
			}
		}
		loginAction = "";
	}
	/**
	 * register and unregister are paired with attach and detach, so events reach this view only
	 * while it is in a window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.getDefault().register(this);
	}
}
