/*
 * A search screen that gathers a location and a stay's check-in and check-out dates, shows a
 * rotating banner, and opens the hotel search. It holds the choices in one shared option object
 * (`loc`, `from`, `in`, `out`, `scene`). The device location provider, the city list, the place
 * picker, EventBus events and resume each fill that object. Each location carries a type that
 * records where it came from: 1 from the device, 2 from a city's centre, 3 from a picked place.
 * `from` is set to "1", "2" or "" to match. A home-page task supplies the banner pictures and the
 * order badge count, and a Handler flips the banner pages on a timer while the screen is visible.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvavik.hotel.ActivitiesDialog.ActivitiesEvent;
import com.selvavik.hotel.ActivitiesDialog.FirstDialog;
import com.selvavik.hotel.event.MainActivityOrderBadgeEvent;
import com.selvavik.hotel.event.OrderListUpdateEvent;
import com.selvavik.hotel.event.SearchConditionCityUpdateEvent;
import com.selvavik.hotel.event.UpdateDateEvent;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.location.LocationProviderProxy;
import com.selvavik.hotel.model.City;
import com.selvavik.hotel.model.MainNotice;
import com.selvavik.hotel.task.HomePageTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.PoiToAddressTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.adapters.SlogonAdapter;
import com.selvavik.hotel.widget.DaysSelectWindow;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.MViewPager;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.NavigateView;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchConditionActivity extends InnFragment implements
		LocationProviderProxy.OnLocationFindListener, View.OnClickListener, DaysSelectWindow.OnDaysSelect {
	@ViewInject(id = R.id.iv_location)
	TextView iv_location;
	@ViewInject(id = R.id.city_view)
	View city_view;
	@ViewInject(id = R.id.navigate_view)
	NavigateView navigate_View;
	@ViewInject(id = R.id.date_view)
	View date_view;
	@ViewInject(id = R.id.layout_result)
	View layout_result;
	@ViewInject(id = R.id.place_view)
	View place_view;
	@ViewInject(id = R.id.map_btn)
	View map_btn;
	@ViewInject(id = R.id.search_btn)
	InnTextView search_btn;
	@ViewInject(id = R.id.city_icon)
	ImageView city_icon;
	@ViewInject(id = R.id.place_icon)
	ImageView place_icon;
	@ViewInject(id = R.id.clear)
	View clear;
	@ViewInject(id = R.id.place_tv)
	TextView place_tv;
	@ViewInject(id = R.id.city_tv)
	TextView city_tv;
	@ViewInject(id = R.id.begintime_tv)
	TextView begintime_tv;
	@ViewInject(id = R.id.endtime_tv)
	TextView endtime_tv;
	@ViewInject(id = R.id.tv_nightCount)
	TextView tv_nightCount;

	@ViewInject(id = R.id.earlymorningTv)
	TextView earlymorningTv;

	@ViewInject(id = R.id.slogonview)
	MViewPager slogonview;
	/**
	 * Filled from the default display in onCreate.
	 */
	DisplayMetrics metrics;

	/**
	 * Last device fix that had a usable city and short address; reset to null when either reads as
	 * the text "null".
	 */
	InnLocation curLocation;
	List<ImageView> indicators;

	/**
	 * The search state shared by every handler here and passed whole to
	 * HotelSearchActivity.launch; `loc` being null means no city is chosen yet.
	 */
	HotelSearchActivity.SearchOption option;

	public static final int ACTIVITY_RESULT_CITY = 1, ACTIVITY_RESULT_DATE = 2;
	private static final int ACTIVITY_RESULT_PLACE = 3;
	public String scene;

	public SearchConditionActivity() {

	}
	
	@Override
	protected String getPageName() {
		return "others";
	}

	/**
	 * The arguments carry the scene that the hosting activity was launched with (see launch), so
	 * scene stays null unless set.
	 */
	public static SearchConditionActivity create(Context context) {
		SearchConditionActivity sc = new SearchConditionActivity();
		Bundle bundle = new Bundle();
		bundle.putString("scene", ((Activity) context).getIntent().getStringExtra("scene"));
		sc.setArguments(bundle);
		return sc;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initUI must run before the arguments are read and before the task starts, because it
		// sets the content view and creates the first banner adapter.
		super.onCreate(savedInstanceState);
		metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		option = new HotelSearchActivity.SearchOption();
		initUI();

		Bundle intent = getArguments();
		if (intent != null) {
			scene = intent.getString("scene");
		}
		startMainNoticeTask(InnmallApp.getInstance().locationProvider
				.getLocation());
		FirstDialog.show(getActivity(), 1);

		// Registers the onEventMainThread handlers for all event types; the PoiToAddressEvent one
		// is later dropped and re-added on its own in onActivityResult.
		EventBus.getDefault().register(this);
	}

	@SuppressWarnings("deprecation")
	private void initUI() {
		// The injected view fields are used right after this call, so they must already be bound
		// to the inflated layout.
		setContentView(R.layout.search_condition_activity);
		search_btn.setBackgroundDrawable(ThemeUtility.getDrawable(
				getActivity(), "inn_union_round_btn_fillstyle_selector",
				R.drawable.inn_union_round_btn_fillstyle_selector));
		city_icon.setImageDrawable(ThemeUtility.getDrawable(getActivity(),
				"icon_place", R.drawable.icon_place));
		place_icon.setImageDrawable(ThemeUtility.getDrawable(getActivity(),
				"icon_search", R.drawable.icon_search));
		iv_location.setOnClickListener(this);
		city_view.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		date_view.setOnClickListener(this);
		place_view.setOnClickListener(this);
		map_btn.setOnClickListener(this);
		slogonAdapter = new SlogonAdapter(getActivity());
		slogonview.setAdapter(slogonAdapter);
		// Seeds the dates with the default check-in day and the day after it, giving one night
		// until the user or an event changes them.
		String initBegin = TimeUtil.getCheckinStr("yyyy-MM-dd");

		updateHintsDate(initBegin, TimeUtil.nextDay(initBegin));

	}

	private void findLocation() {
		InnmallApp.getInstance().locationProvider
				.addOnLocationFindListener(this);
		InnmallApp.getInstance().locationProvider.startLocationTask();
		city_tv.setText("正在获取位置...");
	}

	@Override
	public void onLocationFind(InnLocation location) {
		// A failed fix overwrites the city text only when no location is chosen yet, so an earlier
		// choice stays on screen.
		if (location == null || TextUtils.isEmpty(location.getCity())) {
			if (option.loc == null) {
				city_tv.setText("定位失败，请选择城市");

			}
			return;
		}
		curLocation = location;
		// Only a fix that fills an empty choice is tagged type 1 with from "1". Tapping
		// iv_location clears `loc` first, so a requested refresh is always tagged this way.
		if (option.loc == null) {
			location.setType(1);
			option.from = "1";
		}
		option.loc = location;
		// The provider can report the literal text "null"; the fix is still stored in option.loc,
		// but the user is asked to pick a city.
		if (location.getCity().equals("null")
				|| location.getShortAddress().equals("null")) {
			curLocation = null;
			city_tv.setText("定位失败，请选择城市");
		} else {
			city_tv.setText(location.getCity() + "市"
					+ location.getShortAddress());
		}
		// A new device location makes any earlier picked place meaningless, so the place text and
		// its clear button are reset.
		place_tv.setText("");
		clear.setVisibility(View.GONE);
	}

	private SlogonAdapter slogonAdapter;
	/**
	 * Delay between banner flips, 5,000 ms.
	 */
	private static final long SLOGON_DURATION = 5 * 1000;

	private void startMainNoticeTask(InnLocation loc) {
		HomePageTask task = new HomePageTask(getActivity(), loc);
		task.setShowDialog(false);
		task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<MainNotice>() {

			@Override
			public void onTaskFinish(final MainNotice mainNotice,
					InnmallTask task, Exception exception) {
				// A null result leaves both the badge and the banner as they are.
				if (mainNotice != null) {

					// A negative badge count is treated as absent and is not posted.
					if (mainNotice.orderListBadge >= 0) {
						EventBus.getDefault().post(
								new MainActivityOrderBadgeEvent(
										mainNotice.orderListBadge));
					}
					// The adapter is rebuilt only when the picture list changed or either list is
					// null, so refreshing with identical pictures keeps the current page.
					if (slogonAdapter == null || slogonAdapter.hpPics == null
							|| mainNotice.hpPics == null
							|| !slogonAdapter.hpPics.equals(mainNotice.hpPics)) {
						slogonAdapter = new SlogonAdapter(getActivity());
						slogonAdapter.setHpPics(mainNotice.hpPics);
						slogonview.setAdapter(slogonAdapter);
						if (slogonAdapter.getCount() > 1) {
							// Removing first keeps at most one flip pending; a second queued
							// message would make pages turn twice as fast.
							handler.removeMessages(HANDLER_FLIP_SLOGON);
							handler.sendEmptyMessageDelayed(HANDLER_FLIP_SLOGON,
									SLOGON_DURATION);
						}
						slogonview
								.setOnPageChangeListener(new MViewPager.OnPageChangeListener() {

									@Override
									public void onPageSelected(int position) {
										// Moves the page indicator to the selected position out of
										// the total picture count.
										navigate_View
												.navigate(
														mainNotice.hpPics
																.size(), position);
									}

									@Override
									public void onPageScrolled(int position,
											float positionOffset, int positionOffsetPixels) {

									}

									@Override
									public void onPageScrollStateChanged(
											int state) {

									}
								});
						navigate_View.setPadding(ViewUtility.dip2pixel(
								getActivity(), 6.0F));
						// Resets the indicator to page 0, with zero dots when there are no
						// pictures.
						navigate_View.navigate(mainNotice.hpPics == null ? 0
								: mainNotice.hpPics.size(), 0);
					}

				}
			}
		});
		TaskManager.getInstance().executeTask(task);
	}

	/**
	 * Receives the reverse-geocoded address started from the place branch of onActivityResult.
	 */
	public void onEventMainThread(PoiToAddressTask.PoiToAddressEvent event) {
		if (event.location != null) {
			// The result is applied only if its coordinates still exactly equal the current
			// choice, so a late answer for a location the user has since replaced is ignored.
			if (option.loc != null
					&& option.loc.getLatitude() == event.location.getLatitude()
					&& option.loc.getLongitude() == event.location
							.getLongitude()) {
				if (!TextUtils.isEmpty(event.location.getCity())) {
					option.loc = event.location;
					city_tv.setText(event.location.getCity());
				}
			}
		}
		// Unregisters after the first event, with or without a match, so each lookup is handled at
		// most once.
		EventBus.getDefault().unregister(this,
				PoiToAddressTask.PoiToAddressEvent.class);
	}

	@Override
	public void onVisibile() {
		super.onVisibile();
		// Restarts the flip timer when the screen becomes visible again; it is stopped in
		// onUnVisibile so no flips are scheduled while hidden.
		if (slogonAdapter != null && slogonAdapter.getCount() > 1) {
			handler.removeMessages(HANDLER_FLIP_SLOGON);
			handler.sendEmptyMessageDelayed(HANDLER_FLIP_SLOGON,
					SLOGON_DURATION);
		}
	}

	@Override
	public void onUnVisibile() {
		super.onUnVisibile();
		handler.removeMessages(HANDLER_FLIP_SLOGON);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		InnmallApp.getInstance().locationProvider
				.removeLocationFindListener(this);
	}

	private final static int HANDLER_BANNER_CHANGE = 1;
	private final static int HANDLER_FLIP_SLOGON = 1;
	private static final long DURATION = 3 * 1000;

	// Flips the banner to the next page and reschedules itself while there is more than one page
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_FLIP_SLOGON:
				int next = slogonview.getCurrentItem() + 1;
				if (next >= slogonAdapter.getCount()) {
					next = 0;
				}
				if (next >= 0 && next < slogonAdapter.getCount()) {
					slogonview.setCurrentItem(next);
				}
				if (slogonAdapter.getCount() > 1) {
					handler.sendEmptyMessageDelayed(HANDLER_FLIP_SLOGON,
							SLOGON_DURATION);
				} else if (slogonAdapter.getCount() == 1
						&& slogonview.getCurrentItem() != 0) {
					slogonview.setCurrentItem(0);
				}
				break;
			}
		}
	};

	@Override
	protected void mFinish() {
		super.mFinish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows dates that were changed while the screen was away.
		if (option != null && !TextUtils.isEmpty(option.in)
				&& !TextUtils.isEmpty(option.out)) {
			updateHintsDate(option.in, option.out);
		}
		// With no chosen location, a cached provider fix is used at once; only when none exists
		// does a new location request start.
		if (option.loc == null) {
			InnLocation loc = InnmallApp.getInstance().locationProvider
					.getLocation();
			if (loc != null) {
				option.loc = loc;
				option.from = "1";

				city_tv.setText(loc.getCity() + "市"
						+ loc.getShortAddress());
			} else {
				findLocation();
			}
		}
	}

	/**
	 * The city or device location in effect before the place picker opened; it is restored when
	 * the picker returns no usable place.
	 */
	private InnLocation lastLoc;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			case ACTIVITY_RESULT_CITY:
				if (data != null) {
					// The city list returns either a city with coordinate strings or the current
					// device location under "currentCity"; a city with both coordinates wins.
					City city = (City) data.getSerializableExtra("city");
					InnLocation cloc = (InnLocation) data
							.getSerializableExtra("currentCity");
					if (city != null && !TextUtils.isEmpty(city.latitude)
							&& !TextUtils.isEmpty(city.longitude)) {
						InnLocation loc = new InnLocation();
						// The coordinate strings go through Double.parseDouble, so they must be
						// numeric.
						loc.setLatitude(Double.parseDouble(city.latitude));
						loc.setLongitude(Double.parseDouble(city.longitude));
						loc.setCity(city.cityName);
						// The address is the city name with a "(市中心)" suffix, and the location is
						// tagged type 2.
						loc.setAddress(city.cityName + "(市中心)");
						loc.setType(2);
						city_tv.setText(loc.getCity());
						option.loc = loc;
						option.from = "2";
						place_tv.setText("");
						clear.setVisibility(View.GONE);
					} else if (cloc != null) {
						cloc.setType(1);
						option.loc = cloc;
						option.from = "1";

						city_tv.setText(cloc.getCity() + "市"
								+ cloc.getShortAddress());
						place_tv.setText("");
						clear.setVisibility(View.GONE);
					}
				}
				break;
			case ACTIVITY_RESULT_DATE:
				if (data != null) {
					// Expects a ContentValues holding beginDate and endDate in yyyy-MM-dd form.
					ContentValues contentValues = data
							.getParcelableExtra("contentValues");
					String beginDate = contentValues.getAsString("beginDate");
					String endDate = contentValues.getAsString("endDate");
					updateHintsDate(beginDate, endDate);
				}
				break;
			case ACTIVITY_RESULT_PLACE:
				if (data != null) {
					final InnLocation inLocation = (InnLocation) data
							.getSerializableExtra("inLocation");
					// A missing place, or one with a latitude or longitude of zero or below,
					// counts as no selection. The previous city or device location is restored
					// with its matching `from`, and the place text is cleared.
					if (inLocation == null || inLocation.getLatitude() <= 0
							|| inLocation.getLongitude() <= 0) {
						if (lastLoc != null) {
							option.loc = lastLoc;

							if (lastLoc.getType() == 1) {
								city_tv.setText(lastLoc.getCity());
								option.from = "1";
							} else if (lastLoc.getType() == 2) {
								city_tv.setText(lastLoc.getCity());
								option.from = "2";
							}
						}

						place_tv.setText("");
						clear.setVisibility(View.GONE);
						return;
					}
					// Picked places are type 3, and `from` is set to "" below.
					inLocation.setType(3);
					if (!TextUtils.isEmpty(inLocation.getAddress())) {
						place_tv.setText(inLocation.getAddress());
						// This listener only clears the shown address and hides the button;
						// option.loc keeps the picked place.
						clear.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								place_tv.setText("");
								clear.setVisibility(View.GONE);
							}
						});
						clear.setVisibility(View.VISIBLE);
					}

					if (!TextUtils.isEmpty(inLocation.getCity())) {
						city_tv.setText(inLocation.getCity());
					} else {
						// Unregistering first stops a repeated pick from registering twice.
						// Registering before the task runs means its event cannot be missed.
						EventBus.getDefault().unregister(this,
								PoiToAddressTask.PoiToAddressEvent.class);
						EventBus.getDefault().register(this,
								PoiToAddressTask.PoiToAddressEvent.class);
						TaskManager.getInstance().executeTask(
								new PoiToAddressTask(getActivity(), inLocation));
					}

					// Set in the same call that starts the lookup, so the coordinate check in the
					// event handler compares against this place.
					option.loc = inLocation;
					option.from = "";
				}
				break;
			}
		}
	}

	/**
	 * Reformats a yyyy-MM-dd date through TimeUtil and appends TimeUtil's day description for it.
	 * An empty or unparsable date yields an empty text.
	 */
	private CharSequence getSimpleDate(String date) {
		if (!TextUtils.isEmpty(date)) {
			try {
				final String text = TimeUtil.parseDate(
						TimeUtil.parseString2Date(date, "yyyy-MM-dd"),
						"yyyy-MM-dd");
				final String dayDes = TimeUtil.parseDate(date);

				return new SpannableString(text + " " + dayDes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	private void updateHintsDate(String beginDate, String endDate) {
		if (!TextUtils.isEmpty(beginDate)) {
			try {
				// The dates are stored before parsing, so option keeps them even when a parse
				// error later hides the hint.
				option.in = beginDate;
				option.out = endDate;
				begintime_tv.setText(getSimpleDate(beginDate));
				endtime_tv.setText(getSimpleDate(endDate));

				// 共N晚
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date date_begin = df.parse(beginDate);
				Date date_end = df.parse(endDate);
				// Millisecond difference divided down to whole days, truncated. For example,
				// check-out two days after check-in gives 172,800,000 ms, which is 2 and shows a
				// count of 2 nights.
				int dayCount = (int) ((date_end.getTime() - date_begin.getTime()) / 24 / 60 / 60 / 1000);
				SpannableString totoalCount = new SpannableString("共"
						+ dayCount + "晚");
				tv_nightCount.setText(totoalCount);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				// Between 00:00 and 05:59 local time, the hint is shown only when check-in is set
				// to yesterday's date; in any other case it stays hidden.
				if (hour <= 5) {
					layout_result.setVisibility(View.VISIBLE);
					if (TextUtils.equals(beginDate,
							TimeUtil.getYestodayStr("yyyy-MM-dd"))) {
						Calendar yesCalendar = Calendar.getInstance();
						yesCalendar.setTimeInMillis(System.currentTimeMillis()
								- TimeUtil.DAY_MILLS);
						earlymorningTv
								.setText(getString(R.string.hotelsearch_calendar_selected_hint));
					} else {
						layout_result.setVisibility(View.GONE);
					}
				} else {
					layout_result.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				layout_result.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Maps a yyyy-MM-dd date to the relative-day words for yesterday, today, tomorrow or the day
	 * after; any other date gives an empty text.
	 */
	private String parseDateTextHints(String date) throws ParseException {
		String text = "";
		// 如果是昨天，今天，明天，后天
		if (TextUtils.equals(TimeUtil.getYestodayStr("yyyy-MM-dd"), date)) {
			text = "昨天";
		} else if (TextUtils.equals(TimeUtil.getTodayStr("yyyy-MM-dd"), date)) {
			text = "今天";
		} else if (TextUtils
				.equals(TimeUtil.getTomorowStr("yyyy-MM-dd"), date)) {
			text = "明天";
		} else if (TextUtils.equals(TimeUtil.getDayAfterTommorow("yyyy-MM-dd"),
				date)) {
			text = "后天";
		}
		return text;
	}

	/**
	 * Writes outDate as yyyy-MM-dd into option.out; a null calendar leaves it unchanged.
	 */
	private void updateOutDate(int days, Calendar out) {
		if (out != null) {
			option.out = new SimpleDateFormat("yyyy-MM-dd")
					.format(out.getTime());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.place_view:
			// The place picker searches around the chosen location, so it needs one first.
			if (option.loc == null) {
				MyToast.makeText(getActivity(), "请先选择城市~",
						MyToast.LENGTH_SHORT).show();
				return;
			}
			AdwordsActivity.launch(this, option.loc, scene, ACTIVITY_RESULT_PLACE);
			// Records the fallback for a picker that returns no usable place. A place is never
			// saved here, so lastLoc always holds the city or device location underneath it. This
			// runs after launch but before the result returns.
			if (option.loc.getType() != 3) {
				lastLoc = option.loc;
			}
			break;
		case R.id.date_view:
			CalendarActivity.launch(this, ACTIVITY_RESULT_DATE, option.in ,option.out);
			break;
		case R.id.map_btn:
			if (option.loc == null) {
				MyToast.makeText(getActivity(), "请选择城市~",
						MyToast.LENGTH_SHORT).show();
				return;
			}
			option.scene = "default";
			// The map button and the search button differ only in the last argument to
			// HotelSearchActivity.launch (1 versus 0); both set scene to "default".
			HotelSearchActivity.launch(getActivity(), option, 1);
			break;
		case R.id.city_view:
			// Request code 1 matches ACTIVITY_RESULT_CITY, so the result is handled by the city
			// branch of onActivityResult.
			startActivityForResult(new Intent(getActivity(),
					CityListActivity.class), 1);
			ActivityAnimate.showActivity(getActivity());
			break;
		case R.id.iv_location:
			if (InnmallApp.getInstance().locationProvider != null) {
				// Clearing the choice lets onLocationFind tag the fresh fix as a device location
				// and replace the city text.
				option.loc = null;
				findLocation();
			}
			break;
		case R.id.search_btn:
			if (option.loc == null) {
				MyToast.makeText(getActivity(), "请选择城市~",
						MyToast.LENGTH_SHORT).show();
				return;
			}
			option.scene = "default";
			HotelSearchActivity.launch(getActivity(), option, 0);
			break;
		}
	}

	public void onEventMainThread(ActivitiesEvent event) {
	}

	/**
	 * Dates changed elsewhere arrive here; an event with either date empty is ignored.
	 */
	public void onEventMainThread(UpdateDateEvent event) {
		if (event == null || TextUtils.isEmpty(event.beginDate)
				|| TextUtils.isEmpty(event.endDate)) {
			return;
		}
		updateHintsDate(event.beginDate, event.endDate);

	}

	/**
	 * Refreshes the badge and banner from the provider's current location after an order change.
	 */
	public void onEventMainThread(OrderListUpdateEvent event) {
		if (event == null) {
			return;
		}
		startMainNoticeTask(InnmallApp.getInstance().locationProvider
				.getLocation());
	}

	/**
	 * Replaces the location chosen elsewhere. Unlike the other paths it leaves `from` and the
	 * place text as they were, and keeps the city text when the new city is empty.
	 */
	public void onEventMainThread(SearchConditionCityUpdateEvent event) {
		if (event == null || event.location == null) {
			return;
		}
		option.loc = event.location;
		if (!TextUtils.isEmpty(event.location.getCity())) {
			city_tv.setText(event.location.getCity());
		}
	}

	/**
	 * Night count from the days-select window; it starts at 1.
	 */
	int days = 1;

	@Override
	public void onDays(int days, Calendar outDate) {
		this.days = days;
		updateOutDate(days, outDate);
	}

	// this screen is MainActivity's search tab, shown at its start
	public static void launch(Context context, String scene) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("scene", scene);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}
}
