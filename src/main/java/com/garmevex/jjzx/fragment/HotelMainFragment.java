/*
 * Fragment at the top of the hotel list screen. A header bar shows the city, room count and stay
 * dates, and a slide-down search panel lets the user change them. Panel choices go into the shared
 * HotelListPost and HotelFilter singletons and into the host HotelListActivity's
 * selectCityName/selectCityId. A SearchHotelEvent then reaches onSearchHotel, which fills the
 * request and runs GetHotelListTask; its result goes into the app session and is announced to the
 * list and map fragments. City changes also post GetCityPOIEvent, whose GetCityPOITask caches that
 * city's POIs.
 */
package com.garmevex.jjzx.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.eventbus.Subscribe;
import cn.salesuite.saf.eventbus.ThreadMode;
import cn.salesuite.saf.http.rest.HttpResponseHandler;
import cn.salesuite.saf.http.rest.RestClient;
import cn.salesuite.saf.http.rest.RestException;
import cn.salesuite.saf.http.rest.RestUtil;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.log.L;
import cn.salesuite.saf.utils.AsyncTaskExecutor;
import cn.salesuite.saf.utils.JodaUtils;
import cn.salesuite.saf.utils.Lists;
import cn.salesuite.saf.utils.StringUtils;
import cn.salesuite.saf.utils.ViewUtils;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.baidu.location.BDLocation;
import com.garmevex.jjzx.activity.CalendarActivity;
import com.garmevex.jjzx.activity.CityListActivity;
import com.garmevex.jjzx.activity.HotelListActivity;
import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.app.BaseAsyncTask;
import com.garmevex.jjzx.app.BaseFragment;
import com.garmevex.jjzx.config.APIConstant;
import com.garmevex.jjzx.domain.CityListRS;
import com.garmevex.jjzx.domain.CityPOI;
import com.garmevex.jjzx.domain.CityPOIResponse;
import com.garmevex.jjzx.domain.HotelFilter;
import com.garmevex.jjzx.domain.HotelListPost;
import com.garmevex.jjzx.domain.HotelsResponse;
import com.garmevex.jjzx.domain.SearchPOI;
import com.garmevex.jjzx.domain.event.ClearAutoCompleteEvent;
import com.garmevex.jjzx.domain.event.DisplayHotelListEvent;
import com.garmevex.jjzx.domain.event.DisplayHotelListMapEvent;
import com.garmevex.jjzx.domain.event.GetCityPOIEvent;
import com.garmevex.jjzx.domain.event.HideSortLayoutEvent;
import com.garmevex.jjzx.domain.event.LoadMoreEndEvent;
import com.garmevex.jjzx.domain.event.SearchHotelEvent;
import com.garmevex.jjzx.domain.event.SearchLayoutEvent;
import com.garmevex.jjzx.domain.event.SetAutoCompleteSearchEditEvent;
import com.garmevex.jjzx.prefs.UserPrefs;
import com.garmevex.jjzx.ui.DateBox;
import com.garmevex.jjzx.ui.RotationHelper;
import com.garmevex.jjzx.ui.SAutoBgButton;
import com.garmevex.jjzx.util.AppUtil;
import com.garmevex.jjzx.util.Md5Encrypt;

import java.io.IOException;
import java.util.Date;

/**
 * Every handler casts mContext to HotelListActivity, so this fragment only works inside that
 * activity.
 */
public class HotelMainFragment extends BaseFragment {

	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult. The check-in
	 * and check-out codes are also sent to CalendarActivity as its "type" extra.
	 */
	public static int CITY_LIST_REQUEST_CODE = 0;
	public static int CKECK_IN_REQUEST_CODE = 1;
	public static int CKECK_OUT_REQUEST_CODE = 2;
	/**
	 * Status values carried by SearchHotelEvent and GetHotelListTask. They choose the branch in
	 * onSearchHotel and in GetHotelListTask.onPostExecute.
	 */
	public static final int HOTEL_LIST_STATUS = 0x00;
	public static final int BACKEND_REFRESH_STATUS = 0x01;
	public static final int HOTEL_LIST_LOAD_STATUS = 0x02;
	@InjectView(id = R.id.city_name)
	public TextView cityNameView;
	@InjectView(id = R.id.room_num)
	public TextView roomNumView;
	@InjectView(id = R.id.arrive_time)
	public TextView arriveDateView;
	@InjectView(id = R.id.depart_time)
	public TextView departDateView;
	/**
	 * Recomputed by getPageName just before each trackEvent, so the tracked prefix matches
	 * whichever view (list or map) is showing at that moment.
	 */
	private static String PAGE_NAME;
	private UserPrefs userPrefs;
	@InjectView(id = R.id.top_layout)
	private LinearLayout topLayout;
	/**
	 * Slides the panel up by its own full height (toY -1.0 relative to self). showAction below is
	 * the reverse, from -1.0 to 0. Both get a 500 ms duration each time they are started.
	 */
	private Animation hideAction = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
	private Animation showAction = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	@InjectView(id = R.id.searchLayout)
	private LinearLayout searchLayout;
	private CityPOIResponse cityPOIResponse;
	private TextView cancelView;
	private TextView confirmView;
	private RelativeLayout citySelectLayout;
	private TextView selectCityNameView;
	private DateBox checkInDateBox;
	private DateBox checkOutDateBox;
	private LinearLayout checkInDateLayout;
	private LinearLayout checkOutDateLayout;
	private LinearLayout roomNumBox;
	private TextView roomAmountView;
	@InjectView(id=R.id.flip_btn)
	private SAutoBgButton flipBtn;
	/**
	 * True while the search panel is hidden, so the next top-bar tap opens it. hideSearchLayout
	 * resets it to true.
	 */
	private boolean seachLayoutFlag = true;
	/**
	 * Direction of the room stepper: true counts up, false counts down.
	 */
	private boolean roomNumFlag = true;
	/**
	 * True while the list fragment is the one shown, so the flip button rotates from list to map.
	 */
	private boolean flag = true;
	private RotationHelper rotateHelper;
	/**
	 * Both are process-wide singletons. Whatever this fragment writes here is what the next search
	 * request sends.
	 */
	private HotelListPost hotelListPost = HotelListPost.getInstance();
	private HotelFilter filter = HotelFilter.getInstance();
	private HotelsResponse hotelList;
	private CityListRS.CityItem selCityItem;
	private boolean isNearBy;
	private BDLocation mLocation;
	private Date beginDate;// 默认开始时间为当前日期
	private Date endDate;
	/**
	 * Dates in force before the first calendar pick since the last successful search. The cancel
	 * button restores them, and GetHotelListTask.onPostExecute clears them after a normal or load
	 * search.
	 */
	private String preBeginDateStr;
	private String preEndDateStr;
	private CityPOI.POI poi;
	private boolean needToPassKeyWord;
	/**
	 * Only the latest task is kept, so onDestroy can cancel only that one.
	 */
	private GetHotelListTask getHotelListTask;

	public HotelMainFragment() {

	}

	/**
	 * Leaves selCityItem, poi and needToPassKeyWord out of the arguments, so onCreateView reads
	 * them as null and false.
	 */
	public static HotelMainFragment newInstance(boolean isNearBy) {
		HotelMainFragment fragment = new HotelMainFragment();
		Bundle args = new Bundle();
		args.putBoolean("isNearBy", isNearBy);
		fragment.setArguments(args);
		return fragment;
	}

	public static HotelMainFragment newInstance(boolean isNearBy, CityListRS.CityItem selCityItem, CityPOI.POI poi, boolean needToPassKeyWord) {
		HotelMainFragment fragment = new HotelMainFragment();
		Bundle args = new Bundle();
		args.putBoolean("isNearBy", isNearBy);
		args.putSerializable("selCityItem", selCityItem);
		args.putSerializable("poi", poi);
		args.putBoolean("needToPassKeyWord", needToPassKeyWord);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Injection has to run before getArguments and initViews, because both depend on the
		// @InjectView fields being set.
		View v = inflater.inflate(R.layout.fragment_hotel_main, container,
				false);
		Injector.injectInto(this, v);
		if (getArguments() != null) {
			isNearBy = getArguments().getBoolean("isNearBy", false);
			selCityItem = (CityListRS.CityItem) getArguments().getSerializable("selCityItem");
			poi = (CityPOI.POI) getArguments().getSerializable("poi");
			needToPassKeyWord = getArguments().getBoolean("needToPassKeyWord", false);
		}
		// initViews must come first: it builds checkInDateBox, checkOutDateBox and
		// selectCityNameView, which initData writes into. userPrefs is only set in initData, but
		// initViews uses it only inside click handlers, which run later.
		initViews();
		initData();
		return v;
	}

	private void initViews() {
		topLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening posts SearchLayoutEvent with no argument and closing posts it with true,
				// so listeners can tell the two apart.
				if (seachLayoutFlag) {
					showAction.setDuration(500);
					searchLayout.startAnimation(showAction);
					searchLayout.setVisibility(View.VISIBLE);
					eventBus.post(new SearchLayoutEvent());
				} else {
					hideAction.setDuration(500);
					searchLayout.startAnimation(hideAction);
					searchLayout.setVisibility(View.GONE);
					eventBus.post(new SearchLayoutEvent(true));
				}
				seachLayoutFlag = seachLayoutFlag ? false : true;
			}
		});
		// The panel content is inflated into searchLayout here, so the findViewById calls below
		// must run after this line.
		searchLayout.addView(LayoutInflater.from(mContext).inflate(
				R.layout.search_layout, null));
		cancelView = (TextView) searchLayout.findViewById(R.id.cancel_btn);
		confirmView = (TextView) searchLayout.findViewById(R.id.confirm_btn);
		selectCityNameView = (TextView) searchLayout
				.findViewById(R.id.select_city_name);
		citySelectLayout = (RelativeLayout) searchLayout
				.findViewById(R.id.city_selected_layout);
		checkInDateLayout = (LinearLayout) searchLayout
				.findViewById(R.id.checkIn);
		checkInDateBox = new DateBox(checkInDateLayout);
		checkInDateBox.titleLabel.setText("入住日期");
		checkOutDateLayout = (LinearLayout) searchLayout
				.findViewById(R.id.checkOut);
		checkOutDateBox = new DateBox(checkOutDateLayout);
		checkOutDateBox.titleLabel.setText("离店日期");
		roomNumBox = (LinearLayout) searchLayout
				.findViewById(R.id.room_num_box);
		roomAmountView = (TextView) roomNumBox.findViewById(R.id.room_num);
		citySelectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posting to mHandler delays the page-name lookup and the city list launch to a
				// later pass of the message loop.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						PAGE_NAME = getPageName();
						trackEvent(PAGE_NAME + "_Select_CityButton",1);
						Intent i = new Intent(mContext,
								CityListActivity.class);
						startActivityForResult(i, CITY_LIST_REQUEST_CODE);
					}
				});
			}
		});
		checkInDateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PAGE_NAME = getPageName();
				trackEvent(PAGE_NAME + "_Select_CheckInDate",1);
				Intent i = new Intent(mContext, CalendarActivity.class);
				i.putExtra("type", CKECK_IN_REQUEST_CODE);
				L.i("userPrefs.getCheckInDate()=" + userPrefs.getCheckInDate());
				i.putExtra("clicked_date", userPrefs.getCheckInDate());
				startActivityForResult(i, CKECK_IN_REQUEST_CODE);

			}
		});
		checkOutDateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PAGE_NAME = getPageName();
				trackEvent(PAGE_NAME + "_Select_CheckOutDate",1);
				Intent i = new Intent(mContext, CalendarActivity.class);
				i.putExtra("type", CKECK_OUT_REQUEST_CODE);
				i.putExtra("clicked_date", userPrefs.getCheckOutDate());
				startActivityForResult(i, CKECK_OUT_REQUEST_CODE);
			}
		});
		// The stepper's text starts from filter.scheduledNum and, after that, is the stepper's
		// only state.
		roomAmountView.setText(filter.scheduledNum + "");
		roomNumBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PAGE_NAME = getPageName();
				trackEvent(PAGE_NAME + "_Room_NumButton",1);
				// The count bounces between 1 and 3. From 1 going up: 1→2→3. A tap at 3 shows 2
				// and flips the direction. Then 2→1, and a tap at 1 shows 2 and flips back. The
				// two turning taps return before writing filter.scheduledNum, but the confirm
				// button re-reads the count from the text anyway.
				int roomNum = Integer.parseInt(roomAmountView.getText()
						.toString());
				if (roomNumFlag) {
					if (roomNum == 3) {
						roomNum--;
						roomNumFlag = false;
						roomAmountView.setText(roomNum + "");
						return;
					} else {
						roomNum++;
						roomAmountView.setText(roomNum + "");
					}
				} else {
					if (roomNum == 1) {
						roomNum++;
						roomNumFlag = true;
						roomAmountView.setText(roomNum + "");
						return;
					} else {
						roomNum--;
						roomAmountView.setText(roomNum + "");
					}
				}
				filter.scheduledNum = roomNum;
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PAGE_NAME = getPageName();
				trackEvent(PAGE_NAME + "_CancelButton",1);
				// Restores the panel to the state last applied. The city comes from the activity's
				// selectCityName, which only confirm or initData set. The id is looked up again by
				// name.
				selectCityNameView.setText(((HotelListActivity) mContext).selectCityName);
				((HotelListActivity) mContext).selectCityId = AppUtil
						.getCityId(((HotelListActivity) mContext).selectCityName);
				// This compare must come before hotelListPost.city is overwritten below. A city
				// picked in CityListActivity has already been written into hotelListPost.city, so
				// reverting to a different city refetches its POIs and clears the autocomplete.
				if (!hotelListPost.city.equals(((HotelListActivity) mContext).selectCityId)) {
					eventBus.post(new GetCityPOIEvent(((HotelListActivity) mContext).selectCityId));
					eventBus.post(new ClearAutoCompleteEvent());
				}
				hotelListPost.city = ((HotelListActivity) mContext).selectCityId;
				filter.city = ((HotelListActivity) mContext).selectCityId;
				roomAmountView.setText("" + filter.scheduledNum);
				// The saved strings are non-empty only after a calendar pick since the last
				// successful search, so without a pick the dates stay as they are.
				if (!TextUtils.isEmpty(preBeginDateStr)) {
					userPrefs.setCheckInDate(preBeginDateStr);
					filter.beginDate = JodaUtils.parseDate(userPrefs
							.getCheckInDate());
					checkInDateBox.updateDate(filter.beginDate);
					hotelListPost.beginDate = userPrefs.getCheckInDate();
					arriveDateView.setText(JodaUtils.format(filter.beginDate, "MM/dd"));
				}
				if (!TextUtils.isEmpty(preEndDateStr)) {
					userPrefs.setCheckOutDate(preEndDateStr);
					filter.endDate = JodaUtils.parseDate(userPrefs
							.getCheckOutDate());
					checkOutDateBox.updateDate(filter.endDate);
					hotelListPost.endDate = userPrefs.getCheckOutDate();
					departDateView.setText(JodaUtils.format(filter.endDate, "MM/dd"));
				}
				hideSearchLayout();
			}
		});
		// Commits the panel: the city name from its text becomes the activity's selection, with
		// the id and selCityItem derived from it, and the room count from the stepper text goes
		// into filter.scheduledNum.
		confirmView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				eventBus.post(new HideSortLayoutEvent());
				PAGE_NAME = getPageName();
				trackEvent(PAGE_NAME + "_ConfirmButton",1);
				((HotelListActivity) mContext).selectCityName = selectCityNameView
						.getText().toString();
				((HotelListActivity) mContext).selectCityId = AppUtil
						.getCityId(((HotelListActivity) mContext).selectCityName);
				selCityItem = AppUtil.getCityItem(((HotelListActivity) mContext).selectCityId);
				filter.scheduledNum = Integer.parseInt(roomAmountView.getText()
						.toString());
				// Checked before onSearchHotel copies selectCityId into hotelListPost.city.
				// Otherwise the POI refresh would never see a difference.
				if (!hotelListPost.city.equals(((HotelListActivity) mContext).selectCityId)) {
					eventBus.post(new GetCityPOIEvent(((HotelListActivity) mContext).selectCityId));
					eventBus.post(new ClearAutoCompleteEvent());
				}
				eventBus.post(new SearchHotelEvent.EventBuilder().build());
				hideSearchLayout();
			}
		});

		// Enlarges the flip button's touch area beyond its drawn bounds.
		ViewUtils.increaseHitRectBy(1, flipBtn);
		flipBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In list mode the list fragment's root is rotated from 0 to -90 degrees, and the
				// button shows list_btn so the next tap goes back. In map mode the map fragment is
				// rotated from 0 to 90 degrees.
				if (flag) {
					HotelListFragment fragment = (HotelListFragment) getFragmentManager()
							.findFragmentById(R.id.list_fragment);
					rotateHelper = new RotationHelper(fragment, 1);
					rotateHelper.applyFirstRotation(fragment.root, 0.0f, -90.0f);
					flipBtn.setBackgroundResource(R.drawable.list_btn);
				} else {
					HotelListMapFragment fragment = (HotelListMapFragment) getFragmentManager()
							.findFragmentById(R.id.map_fragment);
					rotateHelper = new RotationHelper(fragment, 4);
					rotateHelper.applyFirstRotation(fragment.root, 0.0f, 90.0f);
					flipBtn.setBackgroundResource(R.drawable.map_btn);
				}
				flag = flag ? false : true;
			}
		});

	}

	/**
	 * Sets up userPrefs, fills the header and panel from filter, then posts the first
	 * SearchHotelEvent. The SearchHotelEvent reaches onSearchHotel, which starts the first hotel
	 * search; that is why onResume skips its first call. beginDate and endDate are set to the
	 * server date and the next day, but the displayed dates come from filter.
	 */
	private void initData() {
		userPrefs = UserPrefs.get(mContext);
		beginDate = JodaUtils.parseDate((String) app.session
				.get("server_date"));// 从后台获取
		endDate = JodaUtils.addDay(beginDate, 1);
		checkInDateBox.updateDate(filter.beginDate);
		checkOutDateBox.updateDate(filter.endDate);
		roomNumView.setText(filter.scheduledNum + "间");
		arriveDateView.setText(JodaUtils.format(filter.beginDate, "MM/dd"));
		departDateView.setText(JodaUtils.format(filter.endDate, "MM/dd"));
		// The nearby branch needs a non-blank current city name in the session. It then takes both
		// the name and the id from the session and searches with no place.
		if (isNearBy && app.session.get("cur_cityname") != null && StringUtils.isNotBlank(app.session.get("cur_cityname"))) {
			((HotelListActivity) mContext).selectCityName = app.session.get("cur_cityname").toString();
			((HotelListActivity) mContext).selectCityId = app.session.get("cur_cityid").toString();
			cityNameView.setText(((HotelListActivity) mContext).selectCityName);
			selectCityNameView.setText(((HotelListActivity) mContext).selectCityName);
			eventBus.post(new SearchHotelEvent.EventBuilder().build());
		} else {
			((HotelListActivity) mContext).selectCityName = selCityItem.CITY_NAME;
			((HotelListActivity) mContext).selectCityId = selCityItem.CITY_ID;
			cityNameView.setText(((HotelListActivity) mContext).selectCityName);
			selectCityNameView.setText(((HotelListActivity) mContext).selectCityName);
			if (poi != null) {
				eventBus.post(new SetAutoCompleteSearchEditEvent(poi.PlaceName));
				// POI type codes 0, 1 and 2 search by place code, which the GetHotelListTask
				// constructor puts into hotelListPost.district. Any other type searches around the
				// POI's coordinates.
				if (poi.TypeCode == 0 || poi.TypeCode == 1 || poi.TypeCode == 2) {
					eventBus.post(new SearchHotelEvent.EventBuilder().placeCode(poi.PlaceCode).placeName(poi.PlaceName).build());
				} else {
					SearchHotelEvent event;
					// Both coordinates must be non-blank and parse as doubles. For example, Lat ""
					// or a non-numeric Lat falls back to a search by name only, with no LatLng.
					if (!StringUtils.isBlank(poi.Lat)	&& !StringUtils.isBlank(poi.Lng)) {
						try {
							LatLng latlng = new LatLng(Double.parseDouble(poi.Lat), Double.parseDouble(poi.Lng));
							event = new SearchHotelEvent.EventBuilder().latlng(latlng).placeName(poi.PlaceName).build();
						} catch (NumberFormatException e) {
							event = new SearchHotelEvent.EventBuilder().placeName(poi.PlaceName).build();
						}
					} else {
						event = new SearchHotelEvent.EventBuilder().placeName(poi.PlaceName).build();
					}
					// Type code -1, or the needToPassKeyWord argument, makes onSearchHotel send
					// the place name as the keyword.
					if (poi.TypeCode == -1 || needToPassKeyWord) {
						event.setNeedToPassKeyWord(true);
					}
					eventBus.post(event);
				}
			} else {
				eventBus.post(new SearchHotelEvent.EventBuilder().build());
			}
		}
	}

	/**
	 * Resetting seachLayoutFlag to true keeps the top-bar toggle in step when the panel is closed
	 * by cancel or confirm instead of by the bar.
	 */
	private void hideSearchLayout() {
		hideAction.setDuration(500);
		searchLayout.startAnimation(hideAction);
		searchLayout.setVisibility(View.GONE);
		seachLayoutFlag = true;
		eventBus.post(new SearchLayoutEvent(true));
	}

	public boolean getSeachLayoutFlag() {
		return seachLayoutFlag;
	}

	/**
	 * Gives the list-page prefix only when the session flag is present and true. A missing or
	 * false flag gives the map-page prefix.
	 */
	private String getPageName() {
		return (app.session.get("display_hotel_list_fragment") != null && (Boolean) app.session.get("display_hotel_list_fragment")) ? "Android_HotelListPage_"
				: "Android_HotelListMapPage_";
	}

	/**
	 * Keeps the stay dates from starting before the server date. If compareIsBefore(server date,
	 * check-in, 2) holds, or both format to the same day, nothing changes. Otherwise check-in
	 * becomes the server date. Check-out becomes check-in plus one day when compareIsBefore(server
	 * date, check-out, 2) is false. For example, with check-out four days after the server date,
	 * the compare holds and only check-in moves. Filter, date boxes, header and userPrefs are
	 * updated together.
	 */
	private void checkDate() {
		beginDate = filter.beginDate;
		endDate = filter.endDate;
		Date tempDate = JodaUtils.parseDate((String) app.session
				.get("server_date"));
		if (JodaUtils.compareIsBefore(tempDate, beginDate, 2)
				|| JodaUtils.formatDate(tempDate).equals(JodaUtils.formatDate(beginDate))) {
			return;
		} else {
			beginDate = tempDate;
			if (!JodaUtils.compareIsBefore(tempDate, endDate, 2)) {
				endDate = JodaUtils.addDay(beginDate, 1);
				filter.beginDate = beginDate;
				filter.endDate = endDate;
				checkInDateBox.updateDate(filter.beginDate);
				checkOutDateBox.updateDate(filter.endDate);
				arriveDateView.setText(JodaUtils.format(filter.beginDate, "MM/dd"));
				departDateView.setText(JodaUtils.format(filter.endDate, "MM/dd"));
				userPrefs.setCheckInDate(JodaUtils.formatDate(beginDate));
				userPrefs.setCheckOutDate(JodaUtils.formatDate(endDate));
			} else {
				filter.beginDate = beginDate;
				checkInDateBox.updateDate(filter.beginDate);
				arriveDateView.setText(JodaUtils.format(filter.beginDate, "MM/dd"));
				userPrefs.setCheckInDate(JodaUtils.formatDate(beginDate));
			}
		}
	}

	/**
	 * firstResume comes from BaseFragment. The first resume is skipped because initData has
	 * already posted a search. Later resumes post a background refresh, which re-sends the current
	 * request without a dialog.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (firstResume) {
			firstResume = false;
		} else {
			SearchHotelEvent event = new SearchHotelEvent.EventBuilder().status(BACKEND_REFRESH_STATUS).build();
			eventBus.post(event);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getHotelListTask != null) getHotelListTask.cancel(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Two result codes come back from the city list. RESULT_OK carries only a name, and the id
		// is looked up with AppUtil.getCityId. Result code 1 carries a serialized CityItem with
		// its own id. Both write the city into the request at once but leave the activity's
		// selectCityName as it is until confirm, so the tracked name is the earlier one.
		if (requestCode == CITY_LIST_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				selectCityNameView.setText(data.getStringExtra("select_city_name"));
				((HotelListActivity) mContext).selectCityId = AppUtil.getCityId(data.getStringExtra("select_city_name"));
				hotelListPost.city = ((HotelListActivity) mContext).selectCityId;
				filter.city = ((HotelListActivity) mContext).selectCityId;
				eventBus.post(new GetCityPOIEvent(((HotelListActivity) mContext).selectCityId));
				eventBus.post(new ClearAutoCompleteEvent());
				PAGE_NAME = getPageName();
				trackEvent(PAGE_NAME + ((HotelListActivity) mContext).selectCityName + "_SelectCity",1);
			}
		} else if (requestCode == CITY_LIST_REQUEST_CODE && resultCode == 1) {
			if (data != null) {
				selectCityNameView.setText(((CityListRS.CityItem)data.getSerializableExtra("select_city")).CITY_NAME);
				((HotelListActivity) mContext).selectCityId = ((CityListRS.CityItem)data.getSerializableExtra("select_city")).CITY_ID;
				hotelListPost.city = ((HotelListActivity) mContext).selectCityId;
				filter.city = ((HotelListActivity) mContext).selectCityId;
				eventBus.post(new GetCityPOIEvent(((HotelListActivity) mContext).selectCityId));
				eventBus.post(new ClearAutoCompleteEvent());
				PAGE_NAME = getPageName();
				trackEvent(PAGE_NAME + ((HotelListActivity) mContext).selectCityName + "_SelectCity",1);
			}
		} else if (requestCode == CKECK_IN_REQUEST_CODE) {
			// The dates are read from userPrefs, not from the intent. Only a non-null data is
			// required, whatever the resultCode. The dates in force before the first pick are
			// saved, so the cancel button can restore them.
			if (data != null) {
				// The "refresh_status" session flag is set to false when a date is picked.
				app.session.put("refresh_status", false);
				if (TextUtils.isEmpty(preBeginDateStr)) preBeginDateStr = hotelListPost.beginDate;
				if (TextUtils.isEmpty(preEndDateStr)) preEndDateStr = hotelListPost.endDate;
				filter.beginDate = JodaUtils.parseDate(userPrefs.getCheckInDate());
				filter.endDate = JodaUtils.parseDate(userPrefs.getCheckOutDate());
				checkInDateBox.updateDate(filter.beginDate);
				checkOutDateBox.updateDate(filter.endDate);
				hotelListPost.beginDate = userPrefs.getCheckInDate();
				hotelListPost.endDate = userPrefs.getCheckOutDate();
				PAGE_NAME = getPageName();
				trackEvent(PAGE_NAME + userPrefs.getCheckInDate() + "_BeginDate",1);
				trackEvent(PAGE_NAME + userPrefs.getCheckOutDate()+ "_EndDate",1);
			}
		} else if (requestCode == CKECK_OUT_REQUEST_CODE) {
			if (data != null) {
				app.session.put("refresh_status", false);
				// A check-out pick saves and reloads only the check-out side. The check-in date
				// and its saved copy are left as they are.
				if (TextUtils.isEmpty(preEndDateStr)) preEndDateStr = hotelListPost.endDate;
				filter.endDate = JodaUtils.parseDate(userPrefs.getCheckOutDate());
				checkOutDateBox.updateDate(filter.endDate);
				hotelListPost.endDate = userPrefs.getCheckOutDate();
				PAGE_NAME = getPageName();
				trackEvent(PAGE_NAME + userPrefs.getCheckOutDate() + "_EndDate",1);
			}
		}
	}

	@Subscribe
	public void onSearchHotel(SearchHotelEvent e) {
		PAGE_NAME = getPageName();
		switch (e.getStatus()) {
		case HOTEL_LIST_STATUS:
			trackEvent(PAGE_NAME + ((HotelListActivity)mContext).selectCityName + "_SelectHotels",1);
			hotelListPost.city = ((HotelListActivity)mContext).selectCityId;
			hotelListPost.beginDate = JodaUtils.formatDate(filter.beginDate);
			hotelListPost.endDate = JodaUtils.formatDate(filter.endDate);
			// With coordinates, the keyword is always cleared. The radius is "20" only when a
			// place name is present, and GetHotelListTask's constructor writes the LatLng into the
			// client coordinates.
			if (e.getLatlng() != null) {
				hotelListPost.district = null;
				if (StringUtils.isNotBlank(e.getPlaceName())) {
					hotelListPost.keyWord = null;
					hotelListPost.radius = "20";
				} else {
					hotelListPost.keyWord = null; // 不使用用户输入关键词
					hotelListPost.radius = null;
				}
				getHotelListTask = new GetHotelListTask(hotelListPost, e.getPlaceName(), e.getLatlng(), showDialog(mContext));
			} else {
				// district is cleared here, but the GetHotelListTask constructor then sets it to
				// e.getPlaceCode(), so a search without a code sends a null district.
				hotelListPost.district = null;
				hotelListPost.keyWord = null; // 不使用用户输入关键词
				hotelListPost.radius = null;
				if (e.isNeedToPassKeyWord()) {
					hotelListPost.keyWord = e.getPlaceName();
					hotelListPost.radius = "20"; // 按输入关键词搜索（同时设置keyWord和radius）
				} else {
					hotelListPost.keyWord = null;
				}
				// The device location from the session, when present, becomes the request's client
				// coordinates. Without it, the previous values in the shared post stay.
				mLocation = (BDLocation) app.session.get("gps_cur_location");
				if (mLocation != null) {
					hotelListPost.clientLatitude = mLocation.getLatitude();
					hotelListPost.clientLongitude = mLocation.getLongitude();
				}
				getHotelListTask = new GetHotelListTask(hotelListPost, e.getPlaceCode(), showDialog(mContext));
			}
			AsyncTaskExecutor.executeAsyncTask(getHotelListTask);
			// The session's "city_id" records the city of the last full search or refresh.
			app.session.put("city_id", ((HotelListActivity) mContext).selectCityId);
			break;
		case BACKEND_REFRESH_STATUS:
			hotelListPost.city = ((HotelListActivity) mContext).selectCityId;
			getHotelListTask = new GetHotelListTask(hotelListPost, BACKEND_REFRESH_STATUS);
			AsyncTaskExecutor.executeAsyncTask(getHotelListTask);
			app.session.put("city_id", ((HotelListActivity) mContext).selectCityId);
			break;
		case HOTEL_LIST_LOAD_STATUS:
			getHotelListTask = new GetHotelListTask(hotelListPost, HOTEL_LIST_LOAD_STATUS);
			AsyncTaskExecutor.executeAsyncTask(getHotelListTask);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on a background thread. The task is only started from here, and its onPostExecute
	 * writes the cache.
	 */
	@Subscribe(ThreadMode.BackgroundThread)
	public void onGetCityPOI(GetCityPOIEvent e) {
		AsyncTaskExecutor.executeAsyncTask(new GetCityPOITask(), e.cityId);
	}

	/**
	 * Loads the points of interest for one city. A successful result is stored in the app session
	 * and in appPrefs, along with the response's version as that city's timestamp. Its
	 * cityPOIResponse field hides the fragment's field of the same name.
	 */
	class GetCityPOITask extends BaseAsyncTask<String, String[], Integer> {
		private String city;
		private CityPOIResponse cityPOIResponse;
		@Override
		protected Integer onExecute(String... params) {
			city = params[0];
			try {
				UrlBuilder builder = new UrlBuilder(APIConstant.GET_CITY_POI);
				builder = AppUtil.getUrlBuilder(builder);
				builder.parameter("city", city);
				String urlString = builder.buildUrl();
				// The response is read right after this call, so a value here depends on onSuccess
				// having run by then. cityPOIResponse belongs to this task, so a failure leaves it
				// null. Only a null field turns into -2.
				RestClient.get(urlString, new HttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						try {
							cityPOIResponse = RestUtil.parseAs(
									CityPOIResponse.class, content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException exception) {

					}
				});
				if (cityPOIResponse != null) {
					return 1;
				} else {
					throw new IOException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The cache is written only when the request returned 1 and the response has a
			// non-null result. Failed or empty responses leave the previous cache in place.
			if (result != null && result == 1) {
				if (cityPOIResponse.result != null) {
					app.session.put("city_poi", cityPOIResponse.result);
					appPrefs.setCityPOITimestamp(city, cityPOIResponse.foot.version);
					appPrefs.setCityPOI(cityPOIResponse.result);
				}
			}
		}
	}

	/**
	 * Posts hotelListPost to the hotel list endpoint, version "2.0". The signKey parameter is the
	 * URI-encoded MD5 of the post object. The body is the same object converted to fastjson JSON.
	 * As in GetCityPOITask, the response field is read right after the post call, and non-null
	 * gives 1 while anything else gives -2.
	 */
	class GetHotelListTask extends BaseAsyncTask<String, String[], Integer> {

		private boolean showDialogFlag = false;
		private HotelListPost dataPost;
		private HotelsResponse hotelList;
		private LatLng center = null;
		/**
		 * Constructors that take no status keep HOTEL_LIST_STATUS, and onPostExecute uses that to
		 * run the full-search display path.
		 */
		private int status = HOTEL_LIST_STATUS;
		private String placeName = null;
		private String placeCode = null;

		public GetHotelListTask(HotelListPost dataPost) {
			this.dataPost = dataPost;
		}

		public GetHotelListTask(HotelListPost dataPost, int status) {
			this.dataPost = dataPost;
			this.status = status;
		}

		/**
		 * Writes the place code into the shared post's district. Because hotelListPost is a
		 * singleton, later refresh and load requests send the same district.
		 */
		public GetHotelListTask(HotelListPost dataPost, String placeCode, Dialog dialog) {
			super(dialog);
			this.dataPost = dataPost;
			this.placeCode = placeCode;
			if (dataPost != null) {
				this.dataPost.district = placeCode;
			}
			if (dialog != null) {
				showDialogFlag = true;
			}
		}

		/**
		 * latLng is used without a null check. Its coordinates replace the shared post's client
		 * coordinates, so a later radius sort is centred on this point.
		 */
		public GetHotelListTask(HotelListPost dataPost, String placeName, LatLng latLng, Dialog dialog) {
			super(dialog);
			this.dataPost = dataPost;
			this.placeName = placeName;
			this.center = latLng;
			if (dataPost != null) {
				this.dataPost.clientLatitude = latLng.latitude;
				this.dataPost.clientLongitude = latLng.longitude;
			}
			if (dialog != null) {
				showDialogFlag = true;
			}
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				UrlBuilder builder = AppUtil.getUrlBuilder(new UrlBuilder(APIConstant.HOTEL_LIST_PATH), "2.0");
				builder.parameter("signKey", Uri.encode(Md5Encrypt.getInstance().getMd5(dataPost)));
				String urlString = builder.buildUrl();
				RestClient.post(urlString, (JSONObject) JSONObject.toJSON(dataPost), new HttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						try {
							hotelList = RestUtil.parseAs(HotelsResponse.class, content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException exception) {

					}
				});
				if (hotelList != null) {
					return 1;
				} else {
					throw new IOException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Nothing is displayed unless the request returned 1 and the result list is non-empty.
			// An empty list leaves the previous hotels, header and server date as they were.
			if (result != null && result == 1) {
				if (Lists.isNoBlank(hotelList.result)) {
					app.session.put("hotel_list", hotelList);
					// A refresh tells the map to redisplay with true, and takes the place name
					// from the list fragment's current search POI for the sort event below.
					if (status == BACKEND_REFRESH_STATUS) {
						eventBus.post(new DisplayHotelListMapEvent(true));
						HotelListFragment fragment = (HotelListFragment) getFragmentManager().findFragmentById(R.id.list_fragment);
						SearchPOI poi = fragment.getSearchPOI();
						if (poi != null) {
							placeName = poi.poiName;
						}
					} else {
						// Without a place code, the map centre is the device location for nearby
						// searches, otherwise the LatLng given to the constructor. For a plain
						// search that LatLng is null. With a place code, the map is centred on the
						// first hotel returned.
						if (TextUtils.isEmpty(placeCode)) {
							if (isNearBy) {
								mLocation = (BDLocation) app.session.get("gps_cur_location");
								if (mLocation != null) {
									center = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
								}
							}
							eventBus.post(new DisplayHotelListMapEvent(showDialogFlag, center, placeName));
						} else {
							center = new LatLng(Double.parseDouble(hotelList.result.get(0).HotelLatitude),
									Double.parseDouble(hotelList.result.get(0).HotelLongitude));
							// 将地图中心定到找到结果的第一个结果位置
							eventBus.post(new DisplayHotelListMapEvent(showDialogFlag, center));
						}
						// After a normal or load search, the saved dates are dropped, so the
						// cancel button restores nothing until the next calendar pick.
						preBeginDateStr = null;
						preEndDateStr = null;
						if (status == HOTEL_LIST_LOAD_STATUS) {
							HotelListFragment fragment = (HotelListFragment) getFragmentManager().findFragmentById(R.id.list_fragment);
							SearchPOI poi = fragment.getSearchPOI();
							if (poi != null) {
								placeName = poi.poiName;
							}
						}
					}
					// A non-blank radius means a search around a point. The list is then sorted by
					// distance from the request's client coordinates and labelled with placeName.
					if (StringUtils.isNotBlank(dataPost.radius)) {
						// 按POI距离排序，并带上POI名称和坐标
						DisplayHotelListEvent event = new DisplayHotelListEvent.EventBuilder()
								.sortByPOI(true)
								.poiName(placeName)
								.Lat(dataPost.clientLatitude)
								.Lng(dataPost.clientLongitude)
								.build();
						eventBus.post(event);
					} else {
						eventBus.post(new DisplayHotelListEvent.EventBuilder().build());
					}
					// The header is refreshed only here, after a successful search, so panel edits
					// show in it only once a search has succeeded.
					cityNameView.setText(((HotelListActivity) mContext).selectCityName);
					roomNumView.setText(filter.scheduledNum + "间");
					arriveDateView.setText(JodaUtils.format(filter.beginDate, "MM/dd"));
					departDateView.setText(JodaUtils.format(filter.endDate, "MM/dd"));
					// The server's operation time becomes the new "server_date". checkDate reads
					// it right below, so this line must stay before that call.
					app.session.put("server_date", hotelList.foot.operationTime);
					if (status == HOTEL_LIST_LOAD_STATUS) {
						eventBus.post(new LoadMoreEndEvent());
						checkDate();
					}
				}
			}
		}
	}

}
