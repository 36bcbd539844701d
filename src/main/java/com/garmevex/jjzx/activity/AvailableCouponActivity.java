/*
 * An Android screen that lists the signed-in user's coupons in one of two modes. It shows either
 * the coupon groups a caller passed in for a hotel, which the user can pick from, or the user's
 * full coupon list, which is for reading only. The full list is shown at once from app.session,
 * then reloaded from the server with an MD5-signed JSON POST, and the reply is cached back into
 * app.session. A dialog lets the user add a coupon by code, and a successful add triggers another
 * reload. Picking a group finishes the screen with that group as its result.
 */
package com.garmevex.jjzx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.salesuite.saf.http.CommHttpClient;
import cn.salesuite.saf.http.HttpJsonPost;
import cn.salesuite.saf.log.L;
import cn.salesuite.saf.route.Router;
import cn.salesuite.saf.utils.AsyncTaskExecutor;
import cn.salesuite.saf.utils.JodaUtils;
import cn.salesuite.saf.utils.SAFUtils;
import cn.salesuite.saf.utils.ViewUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmevex.jjzx.R;
import com.garmevex.jjzx.app.BaseActivity;
import com.garmevex.jjzx.app.BaseAsyncTask;
import com.garmevex.jjzx.domain.AvailableCouponGroup;
import com.garmevex.jjzx.domain.Coupon;
import com.garmevex.jjzx.domain.CouponRS;
import com.garmevex.jjzx.domain.HashResultHttpResponse;
import com.garmevex.jjzx.domain.HotelFilter;
import com.garmevex.jjzx.domain.User;
import com.garmevex.jjzx.prefs.UserPrefs;
import com.garmevex.jjzx.task.UserActionTask;
import com.garmevex.jjzx.ui.ScrollListView;
import com.garmevex.jjzx.ui.ScrollListView.IXListViewListener;
import com.garmevex.jjzx.ui.XListViewFooter;
import com.garmevex.jjzx.ui.dialog.CouponAddDialog;
import com.garmevex.jjzx.util.Md5Encrypt;
import com.garmevex.jjzx.util.ServerURIBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;

/**
 * Shared state: the coupons list, selectedHotelCoupons, displayType and couponRS are written by
 * the tasks and listeners and read by CouponsAdapter, so the adapter always reflects whichever
 * source displayType selects.
 */
public class AvailableCouponActivity extends BaseActivity {

	/**
	 * Extra key under which the chosen AvailableCouponGroup is returned to the caller through
	 * setResult in the item click handler.
	 */
	public static final String SelectedCouponKey = "com.garmevex.jjzx.selected_coupon";

	/**
	 * The user's full coupon list; it is filled from the session cache in setupViews and replaced
	 * in place by RequestCouponsTask, so the adapter keeps the same list reference.
	 */
	private ArrayList<Coupon> coupons = new ArrayList<Coupon>();
	private static final String PAGE_NAME = "Android_AvailableCouponPage_";
	private HashResultHttpResponse couponAddResponse;
	private CouponRS couponRS;
	private CouponAddDialog couponAddDialog;
	private ScrollListView listView;
	private LinearLayout couponSegmentalHolder;
	private RadioGroup couponSegmental;
	private TextView couponAmountLabel;
	/**
	 * Either DisplayTypeSpecifiedCoupons (0) or DisplayTypeAllCoupons (1); it decides which list
	 * the adapter counts, returns and draws, and whether rows are clickable.
	 */
	private int displayType;
	private static int DisplayTypeSpecifiedCoupons = 0;
	private static int DisplayTypeAllCoupons = 1;
	/**
	 * Coupon groups passed in the launching intent; null when no extras were given, and that null
	 * is what hides the mode switch and forces the full-list mode.
	 */
	private ArrayList<AvailableCouponGroup> selectedHotelCoupons;
	private TextView noCouponView;
	private CouponsAdapter couponsAdapter;
	private Button addCouponButton;
	private UserPrefs userPrefs;
	public final static int LoginRequestCode = 1;// LoginActivity
	/**
	 * One task instance is created in setupViews and started either straight away, for a logged-in
	 * user, or from onActivityResult after a successful login.
	 */
	private RequestCouponsTask couponsTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras must be read before setupViews, because setupViews chooses displayType and the
		// visibility of the mode switch from selectedHotelCoupons.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			selectedHotelCoupons = (ArrayList<AvailableCouponGroup>) bundle
					.get("com.garmevex.jjzx.currentHotelCoupon");
			L.d(selectedHotelCoupons.toString() + "size :"
					+ selectedHotelCoupons.size());
		} else {
			L.d("extras is nil");
		}
		setContentView(R.layout.activity_coupons);
		setupViews();
		trackPageView(PAGE_NAME);
	}

	private void setupViews() {
		userPrefs = UserPrefs.get(this);
		couponSegmentalHolder = (LinearLayout) findViewById(R.id.coupon_segment);
		couponSegmental = (RadioGroup) couponSegmentalHolder
				.findViewById(R.id.radio_group_coupon);
		// Captured once, before any listener is attached: whichever radio button the layout checks
		// by default stands for the hotel-coupon mode in the change listener below.
		final RadioButton hotelCouponRadioButton = (RadioButton) couponSegmental
				.findViewById(couponSegmental.getCheckedRadioButtonId());
		// find hotel coupons

		if (selectedHotelCoupons != null) {
			// With groups supplied, the screen opens on them and the switch is shown; without
			// them, only the full list exists, so the switch is hidden.
			displayType = DisplayTypeSpecifiedCoupons;
			couponSegmentalHolder.setVisibility(View.VISIBLE);
		} else {
			displayType = DisplayTypeAllCoupons;
			couponSegmentalHolder.setVisibility(View.GONE);
		}

		noCouponView = (TextView) findViewById(R.id.no_coupons);

		addCouponButton = (Button) findViewById(R.id.btn_add_coupon);
		addCouponButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				couponAddDialog = new CouponAddDialog(
						AvailableCouponActivity.this, R.style.GoodDialog);
				couponAddDialog.show();
				// The keyboard is requested 100 ms after show(), once the dialog's text field
				// exists on screen; the timer cancels itself inside run so it fires just once.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						timer.cancel();
						InputMethodManager inputManager = (InputMethodManager) couponAddDialog.couponTextView
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(
								couponAddDialog.couponTextView, 0);
					}
				}, 100);
				couponAddDialog.cancelButton
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								couponAddDialog.cancel();
							}
						});
				couponAddDialog.confirmButton
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								String code = couponAddDialog.couponTextView
										.getText().toString();
								// An empty code only shows a toast and sends no request; in both
								// branches the dialog is dismissed afterwards.
								if (code.length() == 0) {
									Toast.makeText(AvailableCouponActivity.this,
											getText(R.string.coupon_code_is_null), Toast.LENGTH_SHORT).show();
								} else {
									AsyncTaskExecutor.executeAsyncTask(
											new AddCouponTask(),
											new String[] { code });
								}

								couponAddDialog.dismiss();
							}
						});
			}
		});

		// segmental
		couponsTask = new RequestCouponsTask(false);
		// Switching tabs sends no request; it only flips displayType and redraws, because both
		// lists are already held in memory.
		couponSegmental
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						L.d("checked On :" + checkedId);
						if (checkedId == hotelCouponRadioButton.getId()) {
							displayType = DisplayTypeSpecifiedCoupons;
						} else {
							displayType = DisplayTypeAllCoupons;
						}
						couponsAdapter.notifyDataSetChanged();
					}
				});

		// header amount
		couponAmountLabel = (TextView) findViewById(R.id.coupon_amount);
		// The cached total is stored as a number, so it goes through toString and parseFloat and
		// is then truncated, e.g. 50.0 becomes "50" followed by the unit.
		if (app.session.get("coupon_num") != null)
			couponAmountLabel
					.setText((int) (Float.parseFloat(app.session.get(
							"coupon_num").toString()))
							+ "元");
		listView = (ScrollListView) findViewById(R.id.listView);
		listView.setSelector(new ColorDrawable(0));
		XListViewFooter footView = new XListViewFooter(this);
		listView.setFooterView(footView);
		// Only pull-to-refresh is used; load-more is disabled and its callback is empty.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				if (userPrefs.getFreshCouponListTime() != null)
					listView.setRefreshTime(userPrefs.getFreshCouponListTime());

				// The refresh waits 1000 ms and then runs a task with refreshFlag true, so its
				// onPostExecute calls onLoad to stop the header and record the time, and then
				// checkDate.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						AsyncTaskExecutor
								.executeAsyncTask(
										new RequestCouponsTask(true),
										new String[] {});
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
			}
		});
		listView.setPullRefreshEnable(true);

		// load all Coupons
		coupons.clear();
		// The list cached by an earlier load is shown at once, before the server reply arrives;
		// the "coupon_list" key is written in RequestCouponsTask.onPostExecute.
		if (app.session.get("coupon_list") != null)
			coupons.addAll((List<Coupon>) app.session.get("coupon_list"));
		couponsAdapter = new CouponsAdapter(this);
		listView.setAdapter(couponsAdapter);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				// Clicks act only in the group mode; in full-list mode the adapter also reports
				// rows as disabled, so no selection is returned.
				if (displayType == DisplayTypeSpecifiedCoupons) {
					L.d("position = " + position + "l " + l);
					// The item is fetched through the list view rather than the adapter, so the
					// list view maps the clicked position to the adapter item.
					AvailableCouponGroup item = (AvailableCouponGroup) listView
							.getItemAtPosition(position);
					Intent backIntent = new Intent();
					backIntent
							.putExtra(
									AvailableCouponActivity.SelectedCouponKey,
									item);
					setResult(RESULT_OK, backIntent);
					finish();
				}
			}
		});
		L.d("LOGGED_IN" + User.currentUser().isLoggedIn());
		// The coupon request needs the current user's ids, so a user who is not logged in is sent
		// to login first; onActivityResult resumes the load or closes the screen.
		if (User.currentUser().isLoggedIn()) {
			AsyncTaskExecutor.executeAsyncTask(couponsTask, new String[] {});
		} else {
			L.d("NOT LOGIN");
			Intent it = new Intent(this, LoginActivity.class);
			startActivityForResult(it, LoginRequestCode);
		}
	}

	/**
	 * Adapter over whichever list displayType selects; every row uses the row_coupon layout,
	 * filled from a Coupon or an AvailableCouponGroup.
	 */
	public class CouponsAdapter extends BaseAdapter {

		private LayoutInflater listContainer;
		private DateFormat displayDateFormat;
		private DateFormat readDateFormat;

		/**
		 * Server dates are parsed with readDateFormat and shown with displayDateFormat; the isTest
		 * resource picks a slash-separated or dash-separated input pattern.
		 */
		public CouponsAdapter(Context context) {
			super();
			displayDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			listContainer = LayoutInflater.from(context);

			if (context.getResources().getBoolean(R.bool.isTest))
				readDateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
			else
				readDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		}

		/**
		 * View holder stored as the row's tag, so a recycled row reuses its looked-up labels
		 * instead of calling findViewById again.
		 */
		private class CouponCell {
			public TextView checkInLabel;
			public TextView checkOutLabel;
			public TextView couponCountLabel;
			public TextView couponMoreLabel;
			public TextView couponValueLabel;
			public TextView couponTitleLabel;
			public TextView deadlineLabel;
			public LinearLayout backgoundView;

			public void find(View convertView) {
				couponTitleLabel = (TextView) convertView
						.findViewById(R.id.title);
				deadlineLabel = (TextView) convertView
						.findViewById(R.id.end_time);
				checkInLabel = (TextView) convertView
						.findViewById(R.id.res_start_time);
				checkOutLabel = (TextView) convertView
						.findViewById(R.id.res_end_time);
				couponValueLabel = (TextView) convertView
						.findViewById(R.id.amount);
				couponCountLabel = (TextView) convertView
						.findViewById(R.id.coupon_count);
				backgoundView = (LinearLayout) convertView
						.findViewById(R.id.holder);
				couponMoreLabel = (TextView) convertView
						.findViewById(R.id.coupon_more_detail);
				ViewUtils.increaseHitRectBy(1, couponMoreLabel);
			}

			/**
			 * Date labels are filled in order, so a ParseException on a later date leaves that
			 * label and the ones after it empty.
			 */
			public void update(final Coupon coupon) throws ParseException {
				couponTitleLabel.setText(coupon.Title);
				couponValueLabel.setText((int) coupon.Amount + "元/张");
				couponCountLabel.setText("x" + coupon.count);
				// Labels are cleared first so that a recycled row does not keep an earlier
				// coupon's dates when a parse below fails.
				checkInLabel.setText(null);
				checkOutLabel.setText(null);
				deadlineLabel.setText(null);
				checkInLabel.setText(displayDateFormat
						.format(readDateFormat.parse(coupon.ResStarttime)));
				checkOutLabel.setText(displayDateFormat
						.format(readDateFormat.parse(coupon.ResEndTime)));
				deadlineLabel.setText(displayDateFormat
						.format(readDateFormat.parse(coupon.EndTime)));
			}

			/**
			 * Group rows show the server's date strings unparsed, and the count label is cleared
			 * because the used count is folded into the amount text, e.g. Amount 50.0 and num 2
			 * read "50元/张, 使用2张".
			 */
			public void update(final AvailableCouponGroup coupon)
					throws ParseException {
				couponTitleLabel.setText(coupon.Title);
				checkInLabel.setText(coupon.ResStarttime);
				checkOutLabel.setText(coupon.ResEndTime);
				deadlineLabel.setText(coupon.endtime);
				couponValueLabel.setText((int) coupon.Amount + "元/张, 使用"
						+ coupon.num + "张");
				couponCountLabel.setText(null);
			}
		}

		/**
		 * Rows are selectable only in group mode, which matches onItemClick acting only in that
		 * mode.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return displayType == DisplayTypeSpecifiedCoupons ? true : false;
		}

		@Override
		public boolean isEnabled(int position) {
			return displayType == DisplayTypeSpecifiedCoupons ? true : false;
		}

		/**
		 * A null list counts as zero rows, so the list draws empty instead of failing.
		 */
		@Override
		public int getCount() {
			int result = 0;
			if (displayType == DisplayTypeAllCoupons) {
				result = coupons == null ? 0 : coupons.size();
			} else if (displayType == DisplayTypeSpecifiedCoupons) {
				result = selectedHotelCoupons == null ? 0
						: selectedHotelCoupons.size();
			}
			return result;
		}

		@Override
		public Object getItem(int i) {
			// Both getItem and getView index the same list that getCount measured, so a change to
			// displayType must be followed by notifyDataSetChanged, as the tab listener does.
			return displayType == DisplayTypeAllCoupons ? coupons.get(i)
					: selectedHotelCoupons.get(i);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup listview) {
			// A row is inflated and its holder attached only when there is no recycled view to
			// reuse.
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.row_coupon, null);
				CouponCell cell = new CouponCell();
				convertView.setTag(cell);
				cell.find(convertView);
			}
			CouponCell cell = (CouponCell) convertView.getTag();
			if (displayType == DisplayTypeAllCoupons) {
				final Coupon coupon = coupons.get(position);
				try {
					cell.update(coupon);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// set cell background
				if (coupons.size() == 1) {
					// Backgrounds give the list rounded ends, e.g. three coupons get top, center,
					// bottom, or center, center, bottom when hotel groups were passed in; a lone
					// coupon gets "one", or "bottom" when groups exist.
					if (selectedHotelCoupons == null)
						cell.backgoundView
								.setBackgroundResource(R.drawable.selector_cell_coupon_one);
					else
						cell.backgoundView
								.setBackgroundResource(R.drawable.selector_cell_coupon_bottom);
				} else if (position == 0) {
					if (selectedHotelCoupons == null)
						cell.backgoundView
								.setBackgroundResource(R.drawable.selector_cell_coupon_top);
					else
						cell.backgoundView
								.setBackgroundResource(R.drawable.selector_cell_coupon_center);
				} else if (position == coupons.size() - 1) {
					cell.backgoundView
							.setBackgroundResource(R.drawable.selector_cell_coupon_bottom);
				} else {
					cell.backgoundView
							.setBackgroundResource(R.drawable.selector_cell_coupon_center);
				}
				// The listener is set on every bind, so a recycled row's detail link always opens
				// the coupon it now shows, as a route like "couponId/<id>/couponCount/<count>".
				cell.couponMoreLabel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Router.getInstance().open(
								"couponId/" + coupon.id + "/couponCount/"
										+ coupon.count);
					}
				});
			} else if (displayType == DisplayTypeSpecifiedCoupons) {
				final AvailableCouponGroup couponGroup = selectedHotelCoupons
						.get(position);
				try {
					cell.update(couponGroup);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// In group mode only the last row gets the bottom background; every other row, the
				// first one included, uses the center background.
				if (position == selectedHotelCoupons.size() - 1)
					cell.backgoundView
							.setBackgroundResource(R.drawable.selector_cell_coupon_bottom);
				else
					cell.backgoundView
							.setBackgroundResource(R.drawable.selector_cell_coupon_center);

				cell.couponMoreLabel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// For a group the route's count slot carries the group's Amount truncated
						// to int, e.g. CouponID 7 with Amount 50.0 opens
						// "couponId/7/couponCount/50".
						Router.getInstance().open(
								"couponId/" + couponGroup.CouponID
										+ "/couponCount/"
										+ (int) couponGroup.Amount);
					}
				});
			}
			return convertView;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The first resume is skipped because setupViews has already started a load or a login;
		// later resumes, such as a return from login or from a detail screen, reload with
		// refreshFlag true.
		if (firstResume) {
			firstResume = false;
		} else {
			// With no network only a toast is shown; otherwise the list reload and a
			// UserActionTask with code "4" run side by side.
			boolean isAvaliable = SAFUtils.checkNetworkStatus(this);
			if (!isAvaliable) {
				toast(R.string.network_error);
			} else {
				AsyncTaskExecutor.executeAsyncTask(new RequestCouponsTask(true),
						new String[] {});
				AsyncTaskExecutor.executeAsyncTask(new UserActionTask("4"),
						new String[] {});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled or failed login closes the screen, since the list cannot be loaded without a
		// user.
		if (requestCode == LoginRequestCode) {
			if (resultCode == RESULT_OK) {
				AsyncTaskExecutor.executeAsyncTask(couponsTask, new String[] {});
			} else {
				finish();
			}
		}
	}

	/**
	 * Called only after a successful refresh: it ends the pull animations and stores the server's
	 * operation time, reformatted from "yyyy-MM-dd HH:mm:ss" to "MM-dd HH:mm", as the last refresh
	 * time shown in the header.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		String serverTime = JodaUtils.format(JodaUtils.parseDate(
				couponRS.foot.operationTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm");
		userPrefs.setFreshCouponListTime(serverTime);
		listView.setRefreshTime(serverTime);
	}
	
	/**
	 * Realigns the stored stay dates with the server date cached under "server_date", which is set
	 * only when a load returned a coupon list.
	 */
	private void checkDate(){
		Date tempDate = JodaUtils.parseDate((String) app.session.get("server_date"));
		Date beginDate = JodaUtils.parseDate(userPrefs.getCheckInDate());
		Date endDate = JodaUtils.parseDate(userPrefs.getCheckOutDate());
		//入住日期既不在服务器日期之后也不是当天时，改用服务器日期
		if(!JodaUtils.compareIsBefore(tempDate, beginDate, 2) &&
			!JodaUtils.formatDate(tempDate).equals(JodaUtils.formatDate(beginDate))) {
			// Check-in moves to the server date; if check-out also fails the same test, it becomes
			// the server date plus one day, e.g. server day D gives check-in D and check-out D+1,
			// and both are saved.
			beginDate = tempDate;
			if(!JodaUtils.compareIsBefore(tempDate, endDate, 2)){    //离店日期也不在服务器日期之后
				endDate = JodaUtils.addDay(beginDate, 1);
				userPrefs.setCheckInDate(JodaUtils.formatDate(beginDate));
				userPrefs.setCheckOutDate(JodaUtils.formatDate(endDate));
			}else{
				userPrefs.setCheckInDate(JodaUtils.formatDate(beginDate));
			}
			// The shared hotel filter takes the adjusted dates only inside this branch; when
			// check-in is valid, neither the prefs nor the filter change.
			HotelFilter mHotelFilter = HotelFilter.getInstance();
		    mHotelFilter.beginDate = beginDate;
		    mHotelFilter.endDate = endDate;
		}
	}

	/**
	 * Fetches all of the user's coupons; refreshFlag is true only for pull-to-refresh and resume
	 * reloads, and only then do onLoad and checkDate run after success.
	 */
	class RequestCouponsTask extends BaseAsyncTask<String, String[], Integer> {
		private boolean refreshFlag = false;

		public RequestCouponsTask(boolean refreshFlag) {
			this.refreshFlag = refreshFlag;
		}

		@Override
		protected Integer onExecute(String... args) {
			// -2 means the request failed or nothing could be parsed; 1 means couponRS holds a
			// parsed reply, whose own status is checked in onPostExecute.
			int result = -2;
			// one request for all coupons of user
			try {
				JSONObject requestJson = new JSONObject();
				// The username sent is the UserID, or the mobile number when the UserID is empty;
				// the mobile number is always sent as well.
				if (TextUtils.isEmpty(User.currentUser().UserID))
					requestJson.put("username", User.currentUser().TelMobile);
				else
					requestJson.put("username", User.currentUser().UserID);

				requestJson.put("mobile", User.currentUser().TelMobile);
				String requestContent = JSON.toJSONString(requestJson);
				L.d("postString： " + requestContent);
				// The signature is computed over the exact JSON text later sent as the body, and
				// it travels in the URL through ServerURIBuilder with API version "2.0".
				String sign = Md5Encrypt.getInstance().sign(requestContent);
				JSONObject signkeyJson = new JSONObject();
				signkeyJson.put("signKey", sign);
				final String urlPath = ServerURIBuilder.UriBuild(
						"/user/getCoupons.json", signkeyJson, true,
						"2.0");
				// couponRS is reset first so that a reply left over from an earlier run cannot
				// pass the null check below; a parse failure leaves it null and the task returns
				// -2.
				couponRS = null;
				StringEntity entity = new StringEntity(requestContent, "UTF-8");
				final HttpJsonPost client = new HttpJsonPost();
				client.makeHTTPRequest(urlPath,
						null, entity,
						new CommHttpClient.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream object) {
								try {
									couponRS = client.parseAs(
											CouponRS.class, object);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

				// A missing reply is turned into an IOException so that it takes the same -2 path
				// as a network error.
				if (couponRS == null) {
					L.d("No couponList");
					throw new IOException();
				}

			} catch (IOException e) {
				e.printStackTrace();
				return result;
			}
			result = 1;
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result != null && result == 1) {
				// This task treats Stauts 1 as success, while AddCouponTask treats its Stauts 0 as
				// success; each follows its own endpoint's codes.
				if (couponRS.result != null && couponRS.result.Stauts == 1) { // success
					listView.setPullRefreshEnable(true);
					// rebate

					if (couponRS.result.kcouponsv > 0) {
						// The total label and its session cache change only when the reply's
						// amount is positive; a zero amount leaves the earlier value shown.
						couponAmountLabel
								.setText((int) couponRS.result.kcouponsv
										+ "元");
						app.session.put("coupon_num",
								couponRS.result.kcouponsv);
					}
					// list show
					if (couponRS.result.couponsDt != null) {
						// The list is cleared and refilled in place and also cached in the
						// session, and the adapter is told only when the full list is the one on
						// screen.
						coupons.clear();
						coupons.addAll(couponRS.result.couponsDt);
						app.session.put("coupon_list",
								couponRS.result.couponsDt);
						if (displayType == DisplayTypeAllCoupons)
							couponsAdapter.notifyDataSetChanged();
						// The server date is cached here, and checkDate reads it on the refresh
						// path a few lines below.
						app.session.put("server_date",
								couponRS.foot.operationTime);
					}
					// Plain loads, such as the one after adding a coupon, skip onLoad and
					// checkDate.
					if (refreshFlag) {
						onLoad();
						checkDate();
					}

				} else {
					// no rebate
					coupons.clear();
					// A reply without success status switches the screen to the empty state and
					// disables pull-to-refresh, so the user cannot retry by pulling.
					couponAmountLabel.setText("0元");
					noCouponView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					listView.stopRefresh();
					listView.setPullRefreshEnable(false);
					L.d("Coupon List Pull Fail");
				}
			} else {
				// A failed request ends the refresh animation and disables pulling, but leaves the
				// list and label as they were.
				listView.stopRefresh();
				listView.setPullRefreshEnable(false);
				L.d("Coupon List Pull Fail");

			}
		}
	}

	/**
	 * Sends one coupon code to the server and, on success, reloads the list through a new
	 * RequestCouponsTask.
	 */
	class AddCouponTask extends BaseAsyncTask<String, String[], Integer> {

		@Override
		protected Integer onExecute(String... args) {
			// The same -2 / 1 convention as RequestCouponsTask: 1 only means a reply was parsed,
			// not that the code was accepted.
			int result = -2;
			// 增加优惠券Request
			try {
				JSONObject jsonRequestData = new JSONObject();
				jsonRequestData.put("username",
						User.currentUser().TelMobile);
				// The code is sent only when one was passed; the confirm button always passes a
				// non-empty code.
				if (args != null && args.length > 0) {
					jsonRequestData.put("couponsNo", args[0]);
				}
				String postStringContent = JSON.toJSONString(jsonRequestData);

				String md5 = Md5Encrypt.getInstance().sign(postStringContent);
				JSONObject signKeyJson = new JSONObject();
				signKeyJson.put("signKey", md5);

				// Unlike the list request, the username here is always the mobile number, and no
				// API version is passed to the URI builder.
				final String url = ServerURIBuilder.UriBuild(
						"/user/addCoupon.json", signKeyJson, true);
				// Reset before the request so that a stale response cannot count as this one; the
				// null check below depends on it.
				couponAddResponse = null;
				StringEntity jsonEntity = new StringEntity(postStringContent,
						"UTF-8");
				final HttpJsonPost client = new HttpJsonPost();
				client.makeHTTPRequest(url, null,
						jsonEntity, new CommHttpClient.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream object) {
								try {
									couponAddResponse = client.parseAs(
											HashResultHttpResponse.class,
											object);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				if (couponAddResponse == null) {
					L.d("No couponAddResponse");
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return result;
			}
			result = 1;
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result != null && result == 1) {
				if (couponAddResponse.result != null) {
					// The status comes back as a string in the result map and is parsed to an int
					// before it is matched.
					int Stauts = Integer.parseInt(couponAddResponse.result
							.get("Stauts"));
					// 0 means the code was accepted: the empty-state view is hidden, the list is
					// shown again, and a fresh load fills it.
					if (Stauts == 0) {
						toast("添加成功");
						noCouponView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// refreshFlag false, so this reload does not touch the refresh time or the
						// stay dates.
						AsyncTaskExecutor.executeAsyncTask(new RequestCouponsTask(
								false), new String[] {});

					} else if (Stauts == 1) {
						// Codes 1 through 5 and -1 each map to their own message; any other code
						// shows no message at all.
						toast("请输入正确优惠券号码");
					} else if (Stauts == 2) {
						toast("优惠券已过期！");
					} else if (Stauts == 3) {
						toast("优惠券无效！");
					} else if (Stauts == 4) {
						toast("优惠券已使用！");
					} else if (Stauts == 5) {
						toast("找不到会员！");
					} else if (Stauts == -1) {
						toast("请输入正确优惠券号码");
					}
				} else {
					L.d("Coupon Add Fail");
					toast("请输入正确优惠券号码");
				}
			} else {
				L.d("Coupon Add  Fail");
				toast("请输入正确优惠券号码");
			}
		}
	}

}
