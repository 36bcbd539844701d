/*
 * Drives the order confirmation screen: it reads the order, hotel and booking context from the
 * launching intent, draws a summary header and an input form built from the order's form-item
 * groups, and submits the order. A booking type of 0 takes the web path, where a session login
 * check is followed by a create_order HttpTask and then a query_order task that uploads the
 * result. Every other booking type takes the task path, with VerifyOrderTask for re-verification
 * and CreateOrderTask for submission. Changing a choice, coupon or room count re-verifies the
 * order and, on success, rebuilds the form through setOrderView. The shared fields order,
 * queryParam, editItems and choiceItems are rewritten by each rebuild or verification and then
 * read at submit time. Each form row is tagged with its OrderFormItem so later code can find the
 * row with findViewWithTag.
 */
package com.selvavik.hotel.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.event.OrderListUpdateEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.ActionParam;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.KeyValueModel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderCreateInfo;
import com.selvavik.hotel.model.OrderFormItem;
import com.selvavik.hotel.model.OrderVerifyInfo;
import com.selvavik.hotel.model.UploadOrderResult;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.task.UploadOrderErrorReport;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.utility.RegexVerify;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.webhacker.ErrorToastHandler;
import com.selvavik.hotel.webhacker.HttpTask;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.webhacker.WebSession;
import com.selvavik.hotel.webhacker.database.OrderDBHelper;
import com.selvavik.hotel.widget.ColorAnimation;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.HuoliInputItem;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderConfirmActivity extends OrderBaseActivity implements View.OnClickListener{
  
	/**
	 * Holds one LinearLayout per form group, plus optional extra-text lines. fillFormView empties
	 * and refills it on every rebuild, so rows found here by tag always belong to the current
	 * editItems and choiceItems.
	 */
	@ViewInject(id = R.id.order_info_form)
	ViewGroup order_info_form;
	@ViewInject(id = R.id.orderBtnView)
	View orderBtnView;
	@ViewInject(id = R.id.basicinfo_view)
	View basicinfo_view;
	@ViewInject(id = R.id.ll_price)
	View ll_price;	

	/**
	 * The shadow and the popup below are faded and slid together by showPriceDeailWindow and
	 * dismissPriceDeailWindow. A tap on the shadow closes the popup through onClick.
	 */
	@ViewInject(id = R.id.fullcontentshadow)
	View fullcontentshadow;
	@ViewInject(id = R.id.detail_popupview)
	FrameLayout detail_popupview;
	
	@ViewInject(id = R.id.btmprice_tv)
	TextView btmprice_tv;
	
	@ViewInject(id = R.id.tv_attention)
	TextView tv_attention;

	/**
	 * Replaced after each successful verification, either by the verified copy or by the web
	 * verify result, so fields set on a previous instance do not carry over.
	 */
	Order order;
	Hotel hotel;
	/**
	 * Only supplied by the first launch overload; it stays null on the web path unless the task
	 * path sets it after verification.
	 */
	OrderVerifyInfo mOrderVerifyInfo;
	/**
	 * Editable rows in display order, including the extra guest-name rows added per room;
	 * createOrder validates exactly these rows.
	 */
	ArrayList<OrderFormItem> editItems = new ArrayList<OrderFormItem>(6);
	ArrayList<OrderFormItem> choiceItems = new ArrayList<OrderFormItem>(3);
	/**
	 * The choice item under verification and its prior text. verifyOrderCompleter puts the old
	 * text back on failure and clears both fields afterwards.
	 */
	OrderFormItem currentVerifyItem;
	/**
	 * On the web path this is the booking context map; each successful web verification replaces
	 * it with the verifier's result map.
	 */
	private HashMap<String, Object> queryParam;
	String choiceOldValue;
	ActionParam bookParams;

	TextView mustpay_tip;
	String mustpayTip;
	Date payDate;
	private static final int UPDATE_PAY_TIME = 1;
	/**
	 * Runs a once-per-second countdown. Each UPDATE_PAY_TIME message puts the remaining time into
	 * the ${time} placeholder of mustpayTip, colours that part red and posts itself again after
	 * 1000 ms. When timesBetween returns empty, the chain stops and an expiry text is shown
	 * instead.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PAY_TIME:
				if (!TextUtils.isEmpty(mustpayTip) && mustpay_tip != null) {
					String deltaStr = TimeUtil.timesBetween(new Date(), payDate);
					if (!TextUtils.isEmpty(deltaStr)) {
						String str = mustpayTip;
						// The offset is taken from the template before replacement; the text
						// before the placeholder is unchanged, so the same offset marks the start
						// of the inserted time in the result.
						int start = str.indexOf("${time}");
						str = str.replace("${time}", deltaStr);
						SpannableString ss = new SpannableString(str);
						ss.setSpan(new ForegroundColorSpan(Color.RED), start, start + deltaStr.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						mustpay_tip.setText(ss);
						mHandler.sendEmptyMessageDelayed(UPDATE_PAY_TIME, 1000);
					} else {
						mustpay_tip.setText("订单已失效");
					}
				}
				break;
			}
		};
	};
	String attentionContent = "";

	@Override
	protected String getPageName() {
		return "confirmorder";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The two launch overloads fill different extras. The first passes "ovi"; the second
		// passes "queryParam" and "bookParams". Whatever the chosen overload did not pass is null
		// here, and later code null-checks it.
		order = (Order) getIntent().getSerializableExtra("order");
		hotel = (Hotel) getIntent().getSerializableExtra("hotel");
		mOrderVerifyInfo = (OrderVerifyInfo) getIntent().getSerializableExtra("ovi");
		queryParam = (HashMap<String, Object>) getIntent().getSerializableExtra("queryParam");
		bookParams = (ActionParam) getIntent().getSerializableExtra("bookParams");
		// The layout is set inside ensureUI, so the attention text can only be filled after it.
		ensureUI();
		if(mOrderVerifyInfo!=null&&!TextUtils.isEmpty(mOrderVerifyInfo.getTips())){
			initAttention(mOrderVerifyInfo.getTips(),true);
		}
	}
	
	private void ensureUI() {
		setContentView(R.layout.order_confirm_activity);
		setTitle("订单确认");
		setLeftClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mFinish();
			}
		});
		// Also called after each successful verification to redraw the header, the form and the
		// bottom price from the current order.
		setOrderView();
		orderBtnView.setOnClickListener(new nextStepClick());
	}

	/**
	 * Redraws the header only when both hotel and order are present, because fillOrderBasicView
	 * reads the hotel logo without a null check.
	 */
	private void setOrderView() {
		if (hotel != null && order != null) {
			fillOrderBasicView(basicinfo_view, order, hotel);
		}
		if (order != null) {
			fillFormView();
			String tradedetail;
			// Prefixes the currency sign only when it is missing: a total of "398" shows "￥398",
			// while "￥398" is shown as is.
			if (!TextUtils.isEmpty(order.getTotalPrice()) && !order.getTotalPrice().contains("￥")) {
				tradedetail = "￥" + order.getTotalPrice();
			} else {
				tradedetail = order.getTotalPrice();
			}
			// On the web path the server-provided "tradedetail" text, when present, takes over
			// from the computed total.
			if (order.getBookingType() == 0) {
				if (queryParam != null && queryParam.containsKey("tradedetail")) {
					tradedetail = queryParam.get("tradedetail").toString();
				}
			}
			btmprice_tv.setText(tradedetail);
			ll_price.setOnClickListener(this);
		}
	}

	/**
	 * Fills the summary card: logo (the default image first, then the remote URL if one is set),
	 * names, room count, the short date range and the night count.
	 */
	private void fillOrderBasicView(View basicinfo_view, Order order, Hotel hotel) {
		if (basicinfo_view != null && order != null) {
			String name = order.getHotelName();
			order.getHotelAddress();
			String logo = hotel.getLogo();
			String roomTypeName = order.getRoomTypeName();
			String roomTypeNum = order.getRoomNum() + "间";
			RemoteImageView hotellogo = (RemoteImageView) basicinfo_view.findViewById(R.id.hotel_logo);
			hotellogo.setFrameRadius(RemoteImageView.FRAME_TYPE_CIRCLE);
			hotellogo.setImageResource(R.drawable.hoteldetail_defaultimg);
			hotellogo.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(logo)) {
				hotellogo.setImageUrl(logo);
			}
			((TextView) basicinfo_view.findViewById(R.id.hotelName_tv)).setText(name);
			((TextView) basicinfo_view.findViewById(R.id.roomType_tv)).setText(roomTypeName);
			((TextView) basicinfo_view.findViewById(R.id.roomTypeNum)).setText(roomTypeNum);

			// Skips the leading number (the year) and captures the next two digit runs as month
			// and day. A check-in with month 03 and day 08 gives "3/8", and a check-out with month
			// 03 and day 10 extends it to "3/8-3/10". Only one leading zero is removed.
			Pattern pattern = Pattern.compile("\\d+[^\\d]+(\\d+)[^\\d]+(\\d+)");
			Matcher matcher = pattern.matcher(order.getCheckIn());
			StringBuilder sb = new StringBuilder();
			if (matcher.find()) {
				String m = matcher.group(1);
				if (m.startsWith("0")) {
					m = m.substring(1);
				}
				String d = matcher.group(2);
				if (d.startsWith("0")) {
					d = d.substring(1);
				}
				sb.append(m).append("/").append(d);
			}
			// The dash is added only when the check-out matches. If only the check-out matches,
			// the text starts with "-".
			matcher = pattern.matcher(order.getCheckOut());
			if (matcher.find()) {
				sb.append("-");
				String m = matcher.group(1);
				if (m.startsWith("0")) {
					m = m.substring(1);
				}
				String d = matcher.group(2);
				if (d.startsWith("0")) {
					d = d.substring(1);
				}
				sb.append(m).append("/").append(d);
			}
			((TextView) basicinfo_view.findViewById(R.id.order_checkdate_tv)).setText(sb.toString());
			// Night count from the two dates in yyyy-MM-dd form. Any parse or lookup failure is
			// ignored and the field keeps its layout text.
			try {
				TextView days_tv = (TextView) basicinfo_view.findViewById(R.id.days_tv);
				String days = TimeUtil.daysBetween(order.getCheckIn(), order.getCheckOut(), "yyyy-MM-dd") + "晚";
				days_tv.setText(days);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Before clearing, collects the guest names already typed into the existing guest rows, in row
	 * order. The rebuild can then hand them back via poll: first to the original guest row, then
	 * to the extra per-room rows. On the first build editItems is empty, names stays null and rows
	 * show the item values.
	 */
	private void fillFormView() {
		LinkedList<String> names = null;
		if (editItems != null && editItems.size() > 0) {
			names = new LinkedList<String>();
			for (OrderFormItem it : editItems) {
				if (TextUtils.equals(it.getId(), "guestname")) {
					View obj = order_info_form.findViewWithTag(it);
					if (obj != null) {
						HuoliInputItem itv = (HuoliInputItem) obj;
						if (!TextUtils.isEmpty(itv.getText())) {
							names.add(itv.getText());
						}
					}
				}
			}
		}
		// Both lists and the views are rebuilt together so that every item in the lists has a
		// matching tagged row.
		editItems.clear();
		choiceItems.clear();
		order_info_form.removeAllViews();
		if (Util.getListSize(order.getOrderFormItemGroups()) > 0) {
			for (OrderFormItem.OrderFormItemGroup gp : order.getOrderFormItemGroups()) {
				// Null or empty groups add neither a view nor extra text.
				if (gp == null || gp.getItems() == null || gp.getItems().size() <= 0) {
					continue;
				}
				LinearLayout groupView = new LinearLayout(this);
				groupView.setBackgroundResource(R.color.white_form_bg);
				groupView.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams line_par = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtility.dip2pixel(getSelfContext(), 1));
				// Leaves 12dp of space above each group.
				par.topMargin = ViewUtility.dip2pixel(this, 12);
				ArrayList<OrderFormItem> items = gp.getItems();
				if (items != null) {
					int size = items.size();
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							OrderFormItem item = items.get(i);
							HuoliInputItem itemview = new HuoliInputItem(OrderConfirmActivity.this);
							itemview.setLabelText(item.getKey());
							itemview.setEnableShowDel(false);
							
							if (!TextUtils.isEmpty(item.getRightcolor())) {
								try {
									itemview.setRightTextColor(Color.parseColor(item.getRightcolor()));
								} catch (Exception e) {
								}
							}
							itemview.setRightText(item.getRighttext());
							// Rows not of type edit are read-only and show their value; choice
							// rows are also tracked for later choiceData building. Edit rows are
							// inputs with an edit icon and go into editItems.
							if (!TextUtils.equals(item.getType(), "edit")) {
								itemview.setInputAble(false);
								itemview.setText(item.getValue());
								if (TextUtils.equals(item.getType(), "choice")) {
									choiceItems.add(item);
								}
							} else {
								editItems.add(item);
								itemview.setInputAble(true);
								itemview.setHint("填写" + item.getKey());
								itemview.setText(item.getValue());
								itemview.setRightImg(R.drawable.order_input_item_edit);
							}
							// This also sets the row's tag, which every findViewWithTag lookup in
							// this class depends on.
							setItemClick(itemview, item);
							if (i == size - 1) {
								itemview.setPosition(1);
							}
							groupView.addView(itemview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							// For the guest-name row: it is disabled when it already has a value
							// and queryParam says canmodityname is "0"; it takes back the first
							// saved name if any; and it may gain extra rows for additional rooms.
							if (TextUtils.equals("guestname", item.getId())) {
								if (!TextUtils.isEmpty(item.getValue()) && queryParam != null && queryParam.containsKey("canmodityname")
										&& TextUtils.equals(queryParam.get("canmodityname").toString(), "0")) {
									itemview.setEnabled(false);
								}
								if (names != null) {
									itemview.setText(names.poll());
								}
								// Extra guest rows are added only when more than one room is
								// booked and the addRoom item has ifCustomer set to 1. With a room
								// count of 3, the loop adds two rows, giving three guest-name
								// inputs in total.
								if (order.getRoomNum() > 1) {
									OrderFormItem addRoom = OrderUtil.getFormItem(order, "addRoom");
									if (addRoom != null && addRoom.getIfCustomer() == 1) {
										String hint = item.getHint();
										for (int n = 1; n < order.getRoomNum(); n++) {
											// Each extra row gets its own synthetic item with id
											// guestname. The tag and the editItems entry let
											// createOrder look up its text and apply the same
											// checks. These rows get no click listener.
											OrderFormItem ci = new OrderFormItem();
											ci.setType("edit");
											ci.setKey("入住人");
											ci.setName("guestname");
											ci.setId("guestname");
											HuoliInputItem ciview = new HuoliInputItem(OrderConfirmActivity.this);
											ciview.setLabelText(item.getKey());
											ciview.setInputAble(true);
											if (TextUtils.isEmpty(hint)) {
												hint = "填写入住人";
											}
											ciview.setHint(hint);
											if (names != null) {
												String name = names.poll();
												if (!TextUtils.isEmpty(name)) {
													ciview.setText(name);
												}
											}
											ciview.setRightImg(R.drawable.order_input_item_edit);
											ciview.setTag(ci);
											editItems.add(ci);
											groupView.addView(ciview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
										}
									}
								}
							}
						}
					}
				}
				// Extra text of a group appears as a small grey line directly below that group.
				order_info_form.addView(groupView, par);
				if (!TextUtils.isEmpty(gp.getExtraText())) {
					TextView extraTv = new TextView(this);
					extraTv.setTextSize(12);
					extraTv.setPadding(getResources().getDimensionPixelSize(R.dimen.form_padding_left), ViewUtility.dip2pixel(this, 3), 0, 0);
					extraTv.setText(gp.getExtraText());
					extraTv.setTextColor(getResources().getColor(R.color.greytext));
					order_info_form.addView(extraTv, ViewUtility.fillwidth_wrapheight_param());
				}
			}
		}
	}

	/**
	 * Attaches the shared click listener only to actionable types. Basic, edit and hold rows get
	 * none, and neither does an addRoom row whose maximum is 1 or less, since it has nothing to
	 * choose.
	 */
	private void setItemClick(HuoliInputItem itemview, OrderFormItem item) {
		if (itemview != null && item != null) {
			itemview.setTag(item);
			if (!TextUtils.equals(item.getType(), "basic") && !TextUtils.equals(item.getType(), "edit") &&
					!TextUtils.equals(item.getType(), "hold") && 
					!(TextUtils.equals(item.getType(), "addRoom")&&item.getRoomMaxNum()<=1)) {
				itemview.setOnClickListener(itemClickListener);
			}
		}
	}

	/**
	 * Dispatches on the tapped row's item type: url opens a web page, tel goes to the dialer,
	 * window shows its detail text in a dialog, addRoom offers a room count, and choice offers its
	 * keys.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final OrderFormItem item = (OrderFormItem) v.getTag();
			if (item != null) {
				if (TextUtils.equals(item.getType(), "url")) {
					WebViewActivity.launch(OrderConfirmActivity.this, item.getUrl());
				} else if (TextUtils.equals(item.getType(), "tel")) {
					ViewUtility.goTelView(getSelfContext(), item.getTel());
				} else if (TextUtils.equals(item.getType(), "window")) {
					CustomAlertDialog dialog = new CustomAlertDialog(getSelfContext());
					dialog.setMessage(item.getWindow_detail());
					dialog.show();
				} else if (TextUtils.equals(item.getType(), "hold")) {
					// hold items have no click action
				}
				else if (TextUtils.equals(item.getType(), "addRoom")) {
					CustomAlertDialog dialog = new CustomAlertDialog(getSelfContext());
					// Lists 1 to roomMaxNum rooms. Picking index 0 asks for 1 room, because the
					// chosen count is which + 1.
					String[] items = new String[item.getRoomMaxNum()];
					for (int i = 0; i < items.length; i++) {
						items[i] = (i + 1) + "间";
					}
					dialog.setItems(items, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							setRoomNum(which + 1);
						}
					});
					dialog.show();
				} else if (TextUtils.equals(item.getType(), "choice") && item.getChoice_data() != null && item.getChoice_data().size() > 0) {
					CustomAlertDialog dialog = new CustomAlertDialog(getSelfContext());
					final String[] items = new String[item.getChoice_data().size()];
					int itemp = 0;
					for (KeyValueModel kv : item.getChoice_data()) {
						items[itemp++] = kv.getKey();
					}
					dialog.setItems(items, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							final HuoliInputItem itemview = (HuoliInputItem) order_info_form.findViewWithTag(item);
							// The coupon choice stores its mapped value in bookParams ("1" when
							// the key has no value) and re-verifies the current order. No old
							// value is kept, so a failed check does not roll this row back.
							if (TextUtils.equals(item.getId(), "selectCoupon")) {
								item.setValue(items[which]);
								itemview.setText(item.getValue());
								String value = Util.getValueByKey(item.getValue(), item.getChoice_data());
								if (TextUtils.isEmpty(value)) {
									value = "1";
								}
								if (bookParams != null) {
									bookParams.put("selectCoupon", value);
								}
								verifyOrder(order);
							} else {
								// Other choices keep the previous text for rollback. They then
								// rebuild choiceData from every choice row whose key maps to a
								// non-empty value before verifying.
								currentVerifyItem = item;
								choiceOldValue = itemview.getText();
								item.setValue(items[which]);
								itemview.setText(item.getValue());
								if (choiceItems != null && choiceItems.size() > 0) {
									ArrayList<KeyValueModel> data = new ArrayList<KeyValueModel>(choiceItems.size());
									for (OrderFormItem itm : choiceItems) {
										if (itm != null) {
											String value = Util.getValueByKey(itm.getValue(), itm.getChoice_data());
											if (!TextUtils.isEmpty(value)) {
												data.add(new KeyValueModel(itm.getId(), value));
											}
										}
									}
									order.setChoiceData(data);
								}
								verifyOrder(order);
							}
						}
					});
					dialog.show();
				}
			}
		}
	};

	/**
	 * Verifies a clone with the new room count, so the shown order changes only if verification
	 * succeeds and hands the copy back.
	 */
	private void setRoomNum(int num) {
		Order copy = order.clone();
		copy.setRoomNum(num);
		verifyOrder(copy);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * On the web path with a "logintype" entry in queryParam, an expired session shows a toast and
	 * clears the order screens. Otherwise HotelWebOrderVerify runs, and on success its order and
	 * result map replace order and queryParam. All other booking types run VerifyOrderTask, whose
	 * completer receives the order being checked.
	 */
	private void verifyOrder(Order od) {
		if (od.getBookingType() == 0) {
			if (queryParam != null && queryParam.containsKey("logintype")
					&& !WebSession.getInstance(InnmallApp.getInstance(), TypeUtils.hotelGroupTotype(hotel.getGroupId())).isLogin(queryParam.get("logintype").toString())) {
				MyToast.makeText(OrderConfirmActivity.this, "长时间未操作，请求已过期，请重新预订~", MyToast.LENGTH_LONG).show();
				clearOrderActivitys();
			} else {
				HotelWebOrderVerify verify = new HotelWebOrderVerify(OrderConfirmActivity.this, od, hotel, null, null);
				verify.verifyOrder(bookParams, null, new HotelWebOrderVerify.OnVerifyFinish() {
					@Override
					public void onVerifyFinish(Order od, Hotel hotel, HashMap<String, Object> result, boolean success) {
						// A "Login" ErrorAction also logs the web session out before clearing the
						// screens.
						if (result != null && result.containsKey("ErrorAction") && TextUtils.equals("Login", result.get("ErrorAction").toString())) {
							MyToast.makeText(OrderConfirmActivity.this, "长时间未操作，请求已过期，请重新预订~", MyToast.LENGTH_LONG).show();
							WebSession.getInstance(InnmallApp.getInstance(), TypeUtils.hotelGroupTotype(hotel.getGroupId())).logout(false);
							clearOrderActivitys();
						} else if (success) {
							order = od;
							queryParam = result;
							setOrderView();
						}
					}
				});
			}
		} else {
			VerifyOrderTask task = new VerifyOrderTask(getSelfContext(), getSelfContext().getString(R.string.verifyOrderWaiting), od);
			task.addOnTaskFinishedListener(new verifyOrderCompleter(od));
			TaskManager.getInstance().executeTask(task);
		}
	}

	private TextView createTv() {
		TextView tv = new TextView(OrderConfirmActivity.this);
		int top = getResources().getDimensionPixelSize(R.dimen.form_smallpadding_top);
		tv.setPadding(0, top, 0, top);
		tv.setTextSize(13);
		tv.setTextColor(getResources().getColor(R.color.blacktext));
		return tv;
	}

	/**
	 * Sets the pay countdown to -1 before leaving. A non-zero needPay goes to the payment screen,
	 * anything else to the success screen. Disabling the submit button stops another tap from
	 * creating a second order.
	 */
	private void showOrderSuccess(OrderCreateInfo model, boolean succesViewAnimate) {
		if(order.getPayInfo()!=null){
			order.getPayInfo().setPayCountDown(-1);
		}
		if(order.getPayInfo() != null &&order.getPayInfo().getNeedPay()!=0){
			OrderPayActivity.launch(OrderConfirmActivity.this, order,1);
		}else{
			OrderSuccessActivity.launch(getSelfContext(), order, hotel, model);
		}
		orderBtnView.setEnabled(false);
	}

	/**
	 * Reads each editable row by its tag. Every guest name must be non-empty and differ from the
	 * earlier ones, and the contact phone must pass RegexVerify.checkMobile. The first failure
	 * shakes that row, shows a toast and stops the submission.
	 */
	private void createOrder() {
		MA.onEvent("orderCreate" , MA.createMap("classification" ,hotel.getBrand()));
		order.setLat(hotel.getLat());
		order.setLnt(hotel.getLnt());
		if (editItems != null && editItems.size() > 0) {
			StringBuilder sb = new StringBuilder();
			String phone = "";
			for (OrderFormItem item : editItems) {
				HuoliInputItem itemview = (HuoliInputItem) order_info_form.findViewWithTag(item);
				String text = itemview.getText();
				if (TextUtils.equals(item.getId(), "guestname")) {
					if (TextUtils.isEmpty(text)) {
						MyToast.makeText(getSelfContext(), "请填写完整入住人姓名~", MyToast.LENGTH_SHORT).show();
						itemview.startAnimation(new ColorAnimation(itemview));
						return;
					}
					if (sb.length() > 0) {
						String names = sb.toString();
						// Matches the whole comma-separated entry, quoted so names are taken
						// literally. With "A,B" collected, a third "A" is rejected, but "An" is
						// accepted.
						Pattern ptn = Pattern.compile("(^|,)" + Pattern.quote(text) + "($|,)");
						Matcher mat = ptn.matcher(names);
						if (mat.find()) {
							MyToast.makeText(getSelfContext(), "每间房应填写不同的姓名~", MyToast.LENGTH_SHORT).show();
							itemview.startAnimation(new ColorAnimation(itemview));
							return;
						}
					}
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(text);
				}
				if (TextUtils.equals(item.getId(), "contactphone")) {
					if (!RegexVerify.checkMobile(text)) {
						MyToast.makeText(getSelfContext(), "请填写正确的联系电话~", MyToast.LENGTH_SHORT).show();
						itemview.startAnimation(new ColorAnimation(itemview));
						return;
					} else {
						phone = text;
					}
				}
			}
			// Valid names are saved joined by commas, such as "A,B". The phone stays empty when no
			// contactphone row exists.
			order.setRealCheckName(sb.toString());
			order.setRealCheckPhone(phone);
		}
		if (order.getBookingType() == 0) {
			if (queryParam != null && queryParam.containsKey("logintype")
					&& !WebSession.getInstance(InnmallApp.getInstance(), TypeUtils.hotelGroupTotype(hotel.getGroupId())).isLogin(queryParam.get("logintype").toString())) {
				MyToast.makeText(OrderConfirmActivity.this, "长时间未操作，请求已过期，请重新预订~", MyToast.LENGTH_LONG).show();
				clearOrderActivitys();
			} else {
				// Sends the full queryParam plus guest name and phone. Each falls back to the
				// order's own guest values when the form left it empty.
				HttpTask task = HttpTask.createInstance(OrderConfirmActivity.this, "create_order", TypeUtils.hotelGroupTotype(hotel.getGroupId()));
				task.putAllParameter(queryParam);
				String name = order.getRealCheckName();
				if (TextUtils.isEmpty(name)) {
					name = order.getGuestName();
				}
				task.putParameter("guestname", name);
				String phone = order.getRealCheckPhone();
				if (TextUtils.isEmpty(phone)) {
					phone = order.getGuestPhone();
				}
				task.putParameter("contactphone", phone);
				task.setOnFinishedListener(new webOrderFinish());
				// Turns the raw create response into order fields. webOrderFinish later reads the
				// webOrderInfo stored here for the query_order step.
				task.setmOnLoadingListener(new HttpTask.OnLoadingListener() {
					@Override
					public void onLoading(Map<String, Object> result, HttpTask task, int resultCode, String resultMsg) {
						if (resultCode == HttpTask.RESULT_OK && result != null) {
							// A login error is left for webOrderFinish, which logs out and clears
							// the screens.
							if (result.containsKey("ErrorAction") && TextUtils.equals("Login", result.get("ErrorAction").toString())) {
							} else {
								String orderid = "";
								if (result.containsKey("order_id")) {
									orderid = result.get("order_id").toString();
								}
								// Without an order id the task result is set to failed with a
								// retry message; debug builds add a hint to check the
								// configuration.
								if (TextUtils.isEmpty(orderid)) {
									String msg = "预订失败，请稍后重试~";
									if (Constants.DEBUG) {
										msg += "没取到orderid"
												+"，配置文件没有设置ErrorMsg,请检查是否预订成功";
									}
									task.setResult(HttpTask.RESULT_FAIL, msg);
								} else {
									if (result.containsKey("session.userrank")) {
										order.setUserRank(result.get("session.userrank").toString());
									}
									// Falls back to the rank kept in the web session when the
									// response has none.
									if (TextUtils.isEmpty(order.getUserRank())) {
										order.setUserRank(WebSession.getInstance(InnmallApp.getInstance(), TypeUtils.hotelGroupTotype(hotel.getGroupId())).getValue(
												"session.userrank"));
									}
									if(result.containsKey("tel400")){
										order.setTel400(result.get("tel400").toString());
									}
									if (result.containsKey("roomcount")) {
										try {
											order.setRoomNum(Integer.parseInt(result.get("roomcount").toString()));
										} catch (Exception e) {
										}
									}
									// The web order id goes into outOid and orderId is blanked;
									// orderId is filled later only if the upload returns an inner
									// id.
									order.setStatusDesc("预订成功");
									order.setStatus(0);
									order.setOrderId("");
									order.setOutOid(orderid);
									order.setTips("");
									
									
									if (result.containsKey("price_total")) {
										order.setTotalPrice(result.get("price_total").toString());
									}
									
									// queryParam is merged after the response, so on equal keys
									// the booking context wins.
									HashMap<String, Object> webOrderInfo = new HashMap<String, Object>(
											(result != null ? result.size() : 0) + (queryParam != null ? queryParam.size() : 0));
									if (result != null) {
										webOrderInfo.putAll(result);
									}
									if (queryParam != null) {
										webOrderInfo.putAll(queryParam);
									}
									order.setWebOrderInfo(webOrderInfo);
								}
							}
						}
					}
				});
				// The loading dialog is kept open so webOrderFinish can pass it to the follow-up
				// query_order task; each failure branch there dismisses it.
				task.setDialogCancelable(false);
				task.setNeedDissmissDialog(false);
				TaskManager.getInstance().executeTask(task);
			}
		} else {
			// Only choice rows with a selected value go into choiceData, each as item id plus the
			// value mapped from its key.
			if (choiceItems != null && choiceItems.size() > 0) {
				ArrayList<KeyValueModel> data = new ArrayList<KeyValueModel>(choiceItems.size());
				for (OrderFormItem item : choiceItems) {
					if (item != null && !TextUtils.isEmpty(item.getValue())) {
						String value = Util.getValueByKey(item.getValue(), item.getChoice_data());
						data.add(new KeyValueModel(item.getId(), value));
					}
				}
				order.setChoiceData(data);
			}
			order.setTips("");
			CreateOrderTask createOrderTask = new CreateOrderTask(OrderConfirmActivity.this, "正在为您创建订单", order);
			createOrderTask.setDialogCancelable(false);
			createOrderTask.addOnTaskFinishedListener(new CreateOrderTaskCompleted());
			TaskManager.getInstance().executeTask(createOrderTask);
		}
	}

	@Override
	protected void mFinish() {
		finish();
		ActivityAnimate.finishActivity(OrderConfirmActivity.this);
	}

	class nextStepClick implements View.OnClickListener {
		nextStepClick() {
		}

		@Override
		public void onClick(View v) {
			createOrder();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/** 保存页面 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Entry point with verify info from the task path; it puts no queryParam or bookParams.
	 */
	public static final void launch(Activity context, Order order, Hotel hotel, OrderVerifyInfo ovi) {
		Intent intent = new Intent(context, OrderConfirmActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("hotel", hotel);
		intent.putExtra("ovi", ovi);
		intent.putExtra("orderSuccess", true);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}

	/**
	 * Entry point for the web path, carrying the query context and booking parameters.
	 */
	public static final void launch(Activity context, Order order, Hotel hotel, HashMap<String, Object> queryParam, ActionParam bookParams) {
		Intent intent = new Intent(context, OrderConfirmActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("hotel", hotel);
		intent.putExtra("queryParam", queryParam);
		intent.putExtra("bookParams", bookParams);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}

	/**
	 * Binds the order that was sent for checking. On stat 1 that order becomes the current one,
	 * choiceData is cleared, and the verify info is stored, applied and redrawn. Stat 3 and other
	 * stats show the server message or a fallback, and a null result shows the exception. Every
	 * non-success outcome then restores the pending choice's old text on both the item and its
	 * row.
	 */
	class verifyOrderCompleter implements InnmallTask.OnTaskFinishedListener<OrderVerifyInfo> {
		private final Order od;

		public verifyOrderCompleter(Order od) {
			this.od = od;
		}

		@Override
		public void onTaskFinish(OrderVerifyInfo info, InnmallTask task, Exception exception) {
			if (info != null) {
				if (info.getStat() == 1) {
					currentVerifyItem = null;
					choiceOldValue = null;
					order = od;
					order.setChoiceData(null);
					mOrderVerifyInfo = info;
					OrderUtil.fillVerifyInfo(order, info);
					setOrderView();
					return;
				} else if (info.getStat() == 3) {
					String msg = info.getMsg();
					if (TextUtils.isEmpty(msg)) {
						msg = "房型不可预订，为您获取最新房态";
					}
					MyToast.makeText(getSelfContext(), msg, MyToast.LENGTH_LONG).show();
				}else {
					String msg = info.getMsg();
					if (TextUtils.isEmpty(msg)) {
						msg = "验证订单失败~";
					}
					MyToast.makeText(getSelfContext(), msg, MyToast.LENGTH_LONG).show();
				}
			} else {
				ExceptionHandler.MyToastException(getSelfContext(), exception, R.string.unknow_exception);
			}
			if (currentVerifyItem != null && choiceOldValue != null) {
				currentVerifyItem.setValue(choiceOldValue);
				HuoliInputItem itemview = (HuoliInputItem) order_info_form.findViewWithTag(currentVerifyItem);
				if (itemview != null) {
					itemview.setText(choiceOldValue);
				}
				currentVerifyItem = null;
				choiceOldValue = null;
			}
		}
	}

	/**
	 * Posts an OrderCreateEvent for the hotel in every outcome, with success set only for stat 1.
	 * On success the order is filled from the result, the user is sent on, and a list-update event
	 * is posted as well.
	 */
	class CreateOrderTaskCompleted implements InnmallTask.OnTaskFinishedListener<OrderCreateInfo> {

		@Override
		public void onTaskFinish(OrderCreateInfo orderCreateInfo, InnmallTask task, Exception exception) {
			OrderCreateEvent event = new OrderCreateEvent();
			event.hotelid = order.getHid();
			if (orderCreateInfo != null) {
				if (orderCreateInfo.getStat() == 1) {
					OrderUtil.fillSuccessInfo(order, orderCreateInfo);
					showOrderSuccess(orderCreateInfo, false);
					EventBus.getDefault().post(new OrderListUpdateEvent());
					event.success = true;
					EventBus.getDefault().post(event);
				} else {
					event.success = false;
					EventBus.getDefault().post(event);
					String msg = orderCreateInfo.getMsg();
					if (TextUtils.isEmpty(msg)) {
						msg = "创建订单失败~";
					}
					if (!TextUtils.isEmpty(orderCreateInfo.getMsg())) {
						MyToast.makeText(OrderConfirmActivity.this, msg, MyToast.LENGTH_SHORT).show();
					} else {
						MyToast.makeText(OrderConfirmActivity.this, msg, MyToast.LENGTH_SHORT).show();
					}

				}
			} else {
				event.success = false;
				EventBus.getDefault().post(event);
				ExceptionHandler.MyToastException(OrderConfirmActivity.this, exception, R.string.unknow_exception);
			}
		}

	}

	/**
	 * Handles the create_order result. It logs analytics with the brand and the days ahead of
	 * check-in, handles an expired login, then either chains a query_order task or counts a
	 * failure.
	 */
	private class webOrderFinish implements HttpTask.OnFinishedListener {
		@Override
		public void onFininshed(Map<String, Object> result, InnmallTask task, int resultCode, String resultMsg) {
			OrderCreateEvent event = new OrderCreateEvent();
			event.hotelid = order.getHid();
			Map<String, String> attributes = MA.createMap("classification",hotel.getBrand());
			try {
				// Days from now to check-in, such as "3天". A parse failure leaves this attribute
				// out.
				attributes.put("advancedays",  TimeUtil.daysBetween(new Date(), new SimpleDateFormat("yyyy-MM-dd").parse(order.getCheckIn())) + "天");
			}catch (Exception e) {
			}
			
			if (result != null && result.containsKey("ErrorAction") && TextUtils.equals("Login", result.get("ErrorAction").toString())) {// 需要重新登录
				MyToast.makeText(OrderConfirmActivity.this, "长时间未操作，请求已过期，请重新预订~", MyToast.LENGTH_LONG).show();
				WebSession.getInstance(InnmallApp.getInstance(), TypeUtils.hotelGroupTotype(hotel.getGroupId())).logout(false);
				clearOrderActivitys();
				event.success = false;
				EventBus.getDefault().post(event);
				attributes.put("reason", "登录失效");
				MA.onEvent("orderfailure", attributes);
				// The create task was told not to dismiss its dialog, so each exit from here
				// closes it.
				if (task.getDialog().isShowing()) {
					task.getDialog().dismiss();
				}
				return;
			}
			if (resultCode == HttpTask.RESULT_OK && result != null) {
				String orderid = "";
				if (result != null && result.containsKey("order_id")) {
					orderid = result.get("order_id").toString();
				}
				if (TextUtils.isEmpty(orderid)) {
					String msg = "订单出错了，请尝试重新预订~";
					if (Constants.DEBUG) {
						msg += "没取到orderid"
								+"，配置文件没有设置ErrorMsg,请检查是否预订成功";
					}
					MyToast.makeText(OrderConfirmActivity.this, msg, MyToast.LENGTH_LONG).show();
					event.success = false;
					EventBus.getDefault().post(event);
					attributes.put("reason", "没有获取到orderid");
					MA.onEvent("orderfailure", attributes);
					if (task.getDialog().isShowing()) {
						task.getDialog().dismiss();
					}
					return;
				}else{
					MA.onEvent("ordersuccess" ,attributes);
				}
				// Uses the group derived from the order's hotel id and reuses the open dialog, so
				// the user sees one continuous wait.
				HttpTask detailTask = HttpTask.createInstance(getSelfContext(), "query_order", TypeUtils.hotelGroupTotype(HotelUtil.getGroupId(order.getHid())));
				detailTask.setDialog(task.getDialog());
				detailTask.setDialogCancelable(false);
				detailTask.putAllParameter(order.getWebOrderInfo());
				detailTask.setmOnLoadingListener(new HttpTask.OnLoadingListener() {
					@Override
					public void onLoading(Map<String, Object> result, HttpTask task, int resultCode, String resultMsg) {
						// Stamps the creation time and rule, and merges the order details only
						// when the query succeeded. The upload runs either way: stat 1 stores the
						// inner id, while anything else saves the order locally as a local order
						// and sends an error report.
						order.getWebOrderInfo().put("client_ordercreatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
						order.getWebOrderInfo().put("rule", TypeUtils.typeToHotelGroup(TypeUtils.hotelGroupTotype(HotelUtil.getGroupId(order.getHid()))));
						if (result != null && resultCode == HttpTask.RESULT_OK) {
							order.getWebOrderInfo().putAll(result);
							OrderUtil.handlPayCountDown(order);
						}
						UploadOrderResult uploadOrderResult = UploadOrderTask.upload(order);
						if (uploadOrderResult != null && uploadOrderResult.getStat() == 1) {
							order.setOrderId(uploadOrderResult.getInnerId());
						} else {
							order.setLocalOrder(true);
							OrderDBHelper.getInstance(InnmallApp.getInstance()).saveOrder(order);
							TaskManager.getInstance().executeTask(new UploadOrderErrorReport(getActivity(), order, uploadOrderResult));
						}
						OrderUIItemCreator.setOrderDetailUIForm(order);
					}
				});
				detailTask.setOnFinishedListener(new HttpTask.OnFinishedListener() {
					@Override
					public void onFininshed(Map<String, Object> result, InnmallTask task, int resultCode, String resultMsg) {
						// Reports success and moves on after the query finishes, whatever the
						// query's own result code.
						event.success = true;
						EventBus.getDefault().post(event);
						OrderCreateInfo ci = new OrderCreateInfo();
						ci.setStatus(0);
						showOrderSuccess(ci, true);
					}
				});
				TaskManager.getInstance().executeTask(detailTask);
			} else {
				event.success = false;
				EventBus.getDefault().post(event);
				// Counts failed web submissions for the lifetime of this screen and is not reset
				// by a success. The fifth failure clears the order screens instead of showing the
				// error again.
				webOrderFailCount++;
				if (task.getDialog().isShowing()) {
					task.getDialog().dismiss();
				}
				if (webOrderFailCount >= 5) {
					MyToast.makeText(OrderConfirmActivity.this, "订单出错了，请尝试重新预订~", MyToast.LENGTH_LONG).show();
					clearOrderActivitys();
				} else {
					ErrorToastHandler.toastError(OrderConfirmActivity.this, resultMsg, result);
					attributes.put("reason", resultMsg);
					MA.onEvent("orderfailure", attributes);
				}
			}
		}
	}
	
	int webOrderFailCount = 0;
	
	/**
	 * Toggles the price popup. When hidden, it parses the price text into rows, fills the list and
	 * slides the popup up from its own height while fading in the popup and the shadow; otherwise
	 * it closes it.
	 */
	private void showPriceDeailWindow(Order order, String price_list, String coupon_list) {
		if (detail_popupview.getVisibility() == View.GONE) {
			fullcontentshadow.setOnClickListener(this);
			detail_popupview.removeAllViews();
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.detail_popupview_layout, null);
			ListView listView = (ListView) view.findViewById(R.id.price_list);
			ArrayList<String[]> kvs = new ArrayList<String[]>(5);
			if (!TextUtils.isEmpty(price_list)) {
				// Rows are separated by "###" and fields by a backtick. "Mon`1`199###Tue`1`199"
				// gives two rows, and parts without a backtick are dropped. The adapter reads
				// three fields per row; missing ones are empty.
				String[] price_listArray = price_list.split("###");
				String[] iarray;
				for (String text:price_listArray) {
					if (!TextUtils.isEmpty(text) && text.contains("`")) {
						iarray = text.split("`");
						String[] row = {"", "", ""};
						System.arraycopy(iarray, 0, row, 0, Math.min(iarray.length, 3));
						kvs.add(row);
					}
				}
			}
			listView.setAdapter(new PriceItemAdapter(getActivity(), kvs));
			detail_popupview.addView(view, par);
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(detail_popupview, "translationY", ViewUtility.getViewHeight(detail_popupview), 0), ObjectAnimator.ofFloat(detail_popupview, "alpha", 0F, 1F),ObjectAnimator.ofFloat(fullcontentshadow, "alpha", 0F, 1F));
			set.setDuration(300).start();
			detail_popupview.setVisibility(View.VISIBLE);
			fullcontentshadow.setVisibility(View.VISIBLE);

		} else {
			dismissPriceDeailWindow();
		}
	}
	
	/**
	 * The views are set to GONE only after the animation ends, and the next tap on the price bar
	 * rebuilds the popup only from GONE.
	 */
	private void dismissPriceDeailWindow() {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(detail_popupview, "translationY", 0, ViewUtility.getViewHeight(detail_popupview)), ObjectAnimator.ofFloat(detail_popupview, "alpha", 1F, 0F),ObjectAnimator.ofFloat(fullcontentshadow, "alpha", 1F, 0F));
		set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					fullcontentshadow.setVisibility(View.GONE);
					detail_popupview.setVisibility(View.GONE);
				}
			});
		set.setDuration(300).start();
	}

	/**
	 * The price bar uses OrderPriceDetailWindowCreator with queryParam's lists on the web path.
	 * Other types use the local popup, and only when verify info with a price detail exists.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fullcontentshadow:
			dismissPriceDeailWindow();
			break;
		case R.id.ll_price:
			if(order.getBookingType()==0){
			OrderPriceDetailWindowCreator.show(ll_price, false, getSelfContext(), order,
					Util.getStrInMap(queryParam, "price_list"), Util.getStrInMap(queryParam, "coupon_list"));
			}else{
				if(mOrderVerifyInfo!=null&&mOrderVerifyInfo.getOrderInfo()!=null&&mOrderVerifyInfo.getOrderInfo().priceDetail!=null){
					showPriceDeailWindow(order, mOrderVerifyInfo.getOrderInfo().priceDetail.toString(), "");
				}
			}
			break;

		default:
			break;
		}
	}
	
	
    /**
     * Shows rows of three strings, one per text view, with a divider under every row except the
     * last; with three rows, only the first two get a line.
     */
    static class PriceItemAdapter extends BaseAdapter {
		Context context;
        private ArrayList<String[]> kvs;        
        public PriceItemAdapter(Context context, ArrayList<String[]> kvs){
			this.context = context;
        	this.kvs = kvs;
        }
        
        @Override
		public int getCount() {
			return Util.getListSize(kvs);
		}

		@Override
		public Object getItem(int position) {
			return kvs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.order_price_summery_item, parent, false);
				holder = new ViewHolder();
				// Injects only the holder fields marked with injectType 1 from the inflated row;
				// the holder is then kept in the tag for reuse.
				InjectHelper.inject(holder, convertView, 1);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			String[] kv = (String[]) getItem(position);
			if(kv!=null){
		    	holder.left_tv.setText(kv[0]);
		    	holder.middle_tv.setText(kv[1]);	    	
		    	holder.right_tv.setText(kv[2]);
			}
			if(position<getCount()-1){
				holder.borderline.setVisibility(View.VISIBLE);
			}else{
				holder.borderline.setVisibility(View.GONE);
			}
			return convertView;
		}
        
	    class ViewHolder{
	    	@ViewInject(id = R.id.left_tv, injectType = 1)
	    	TextView left_tv;
	    	@ViewInject(id = R.id.middle_tv, injectType = 1)
	    	TextView middle_tv;
	    	@ViewInject(id = R.id.right_tv, injectType = 1)
	    	TextView right_tv;
	    	@ViewInject(id = R.id.borderline, injectType = 1)
	    	View borderline;    
	    }
    }
    
    
	/**
	 * Shows the tips only when they are non-empty and the flag is true. Otherwise the view becomes
	 * INVISIBLE, so it keeps its space in the layout.
	 */
	public void initAttention(String tips,boolean viewflag){
		if (!TextUtils.isEmpty(tips)&&viewflag) {
			tv_attention.setVisibility(View.VISIBLE);
			tv_attention.setText(tips);
		}else{
			tv_attention.setVisibility(View.INVISIBLE);
		}
	}
    
}
