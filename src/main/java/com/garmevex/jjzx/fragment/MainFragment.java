/*
 * Runs the main hotel-search screen: a slide-down search panel for city, check-in and check-out
 * dates and room count, plus header labels that echo the last search that succeeded. Taps and
 * activity results update the shared HotelFilter and HotelListPost singletons, the user
 * preferences and the app session map, then post a SearchHotelEvent. onSearchHotel turns that
 * event into a GetHotelListTask, and the task's onPostExecute saves the list in the session and
 * posts display events for the list and map fragments. Other event handlers run background tasks
 * that load city points of interest, orders and coupons into the session. Several of these also
 * refresh the session's "server_date", which later date checks rely on.
 */
package com.garmevex.jjzx.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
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
import cn.salesuite.saf.utils.AsyncTaskExecutor;
import cn.salesuite.saf.utils.JodaUtils;
import cn.salesuite.saf.utils.StringUtils;
import cn.salesuite.saf.utils.ViewUtils;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.baidu.location.BDLocation;
import com.garmevex.jjzx.activity.CalendarActivity;
import com.garmevex.jjzx.activity.CityListActivity;
import com.garmevex.jjzx.activity.MainActivity;
import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.app.BaseAsyncTask;
import com.garmevex.jjzx.app.BaseFragment;
import com.garmevex.jjzx.config.APIConstant;
import com.garmevex.jjzx.config.Constant;
import com.garmevex.jjzx.domain.CityListRS;
import com.garmevex.jjzx.domain.CityPOIResponse;
import com.garmevex.jjzx.domain.CouponRS;
import com.garmevex.jjzx.domain.HotelFilter;
import com.garmevex.jjzx.domain.HotelListPost;
import com.garmevex.jjzx.domain.HotelsResponse;
import com.garmevex.jjzx.domain.OrderListResponse;
import com.garmevex.jjzx.domain.SearchPOI;
import com.garmevex.jjzx.domain.User;
import com.garmevex.jjzx.domain.event.ClearAutoCompleteEvent;
import com.garmevex.jjzx.domain.event.DisplayHotelListEvent;
import com.garmevex.jjzx.domain.event.DisplayHotelListMapEvent;
import com.garmevex.jjzx.domain.event.GeocodeEvent;
import com.garmevex.jjzx.domain.event.GetCityPOIEvent;
import com.garmevex.jjzx.domain.event.HideSortLayoutEvent;
import com.garmevex.jjzx.domain.event.InitCacheEvent;
import com.garmevex.jjzx.domain.event.LoadMoreEndEvent;
import com.garmevex.jjzx.domain.event.LogoutEvent;
import com.garmevex.jjzx.domain.event.SearchHotelEvent;
import com.garmevex.jjzx.domain.event.SearchLayoutEvent;
import com.garmevex.jjzx.menu.MenuManager;
import com.garmevex.jjzx.prefs.AppPrefs;
import com.garmevex.jjzx.prefs.UserPrefs;
import com.garmevex.jjzx.ui.DateBox;
import com.garmevex.jjzx.ui.RotationHelper;
import com.garmevex.jjzx.ui.SAutoBgButton;
import com.garmevex.jjzx.util.AppUtil;
import com.garmevex.jjzx.util.Md5Encrypt;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Keeps its panel state in fields and works through the shared session and event bus, so most
 * methods change state that other handlers read later.
 */
public class MainFragment extends BaseFragment {
	
	/**
	 * Status value for a silent refresh with no progress dialog; it is posted from onResume and
	 * handled as its own case in onSearchHotel.
	 */
	public final static  int BACKEND_REFRESH_STATUS = 1;
	
	/**
	 * Set from getPageName just before each trackEvent call, so every analytics label starts with
	 * the prefix of the page being shown at that moment.
	 */
	private static String PAGE_NAME ;

	/**
	 * Request codes for the activities this fragment starts; onActivityResult uses them, together
	 * with the result code, to choose a branch.
	 */
	public static int CITY_LIST_REQUEST_CODE = 0;
	public static int CKECK_IN_REQUEST_CODE = 1;
	public static int CKECK_OUT_REQUEST_CODE = 2;
	public static int FIRST_SELECT_CITY = 3;
	/**
	 * Result code returned by the city list on first launch; it is handled by posting a
	 * LogoutEvent rather than by setting a city.
	 */
	public static int FIRST_SELECT_CITY_RESULT_CODE = 100;
	
	/**
	 * Status for a full search with a dialog; it matches case 0 in onSearchHotel.
	 */
	public final static int HOTEL_LIST_STATUS = 0;
	
	/**
	 * Status for loading again with the current request; on success it also posts LoadMoreEndEvent
	 * and calls checkDate.
	 */
	public final static int HOTEL_LIST_LOAD_STATUS = 2;

	@InjectView(id = R.id.city_name)
	public TextView cityNameView;

	@InjectView(id = R.id.depart_time)
	public TextView departDateView;

	@InjectView(id = R.id.arrive_time)
	public TextView arriveDateView;

	@InjectView(id = R.id.room_num)
	public TextView roomNumView;
	
	@InjectView(id = R.id.top_layout)
	private LinearLayout topLayout;

	@InjectView(id = R.id.searchLayout)
	private LinearLayout searchLayout;

	@InjectView(id = R.id.flip_btn)
	private SAutoBgButton flipBtn;

	/**
	 * The search-panel views below are not injected; initViews looks them up inside search_layout
	 * after inflating it into searchLayout.
	 */
	private TextView cancelView;
	private TextView confirmView;
	
	private RelativeLayout citySelectLayout;
	private TextView selectCityNameView;

	private LinearLayout checkInDateLayout;
	private DateBox checkInDateBox;
	private LinearLayout checkOutDateLayout;
	private DateBox checkOutDateBox;

	private LinearLayout roomNumBox;
	private TextView roomAmountView;
	
	/**
	 * Stay dates used by checkDate to decide whether the server date has moved past the stored
	 * check-in date.
	 */
	private Date beginDate;
	private Date endDate;


	/**
	 * Slides a view up by its own height, out of sight; it is used when the search panel closes.
	 */
	private Animation hideAction = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f);

	/**
	 * Slides a view down from one height above into place; it is used when the search panel opens.
	 */
	private Animation showAction = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

	/**
	 * Dates the request held before the last calendar pick; cancel restores them, and a successful
	 * list load clears them.
	 */
	private String preBeginDateStr;
	private String preEndDateStr;
	/**
	 * True while the search panel is hidden, so the next tap on the top bar opens it.
	 */
	private boolean seachLayoutFlag = true;
	/**
	 * Direction of the room-count stepper: true counts up, false counts down.
	 */
	private boolean roomNumFlag = true;
	/**
	 * True while the list is in front; the flip button rotates it to the map and clears the flag.
	 */
	private boolean flag = true;
	
	private AppPrefs appPrefs;
	private UserPrefs userPrefs;
	/**
	 * POI timestamp stored for the last city; initData compares it with the session's value to
	 * decide whether the cached POI data can be reused.
	 */
	private String lastTimeStamp;
	
	private Handler mHandler = new Handler();
	
	/**
	 * Only the most recently started list task is kept, so onDestroy can cancel that one alone.
	 */
	private GetHotelListTask getHotelListTask;
	
	private BDLocation mLocation;
	
	private HotelFilter filter;
	
	/**
	 * Shared request object; fields set by one search, such as radius or district, stay set until
	 * a later search clears them.
	 */
	private HotelListPost hotelListPost = HotelListPost.getInstance();
	
	private CityListRS.CityItem selCityItem;
	
	private HotelsResponse hotelList;
	
	private OrderListResponse orderListResponse;
	private CouponRS couponRS;
	private CityPOIResponse cityPOIResponse;
	private  RotationHelper rotateHelper;
	/**
	 * Lets onResume skip its first call, because initData has already posted the first search.
	 */
	private boolean firstResume = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Injection has to run before initViews and initData, since both use the injected views
		// straight away.
		View v = inflater.inflate(R.layout.fragment_main, container, false);
		Injector.injectInto(this, v);
		initViews();
		initData();
		return v;
	}

	/**
	 * Wires up every tap on the header and the search panel; it has to run before initData, which
	 * writes dates into the DateBoxes created here.
	 */
	private void initViews() {

		topLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the panel: when hidden it slides in and posts a plain SearchLayoutEvent;
				// when shown it slides out and posts one built with true.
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
				seachLayoutFlag = !seachLayoutFlag ? true : false;
			}
		});

		// The panel's contents are inflated here, so every findViewById below looks inside
		// searchLayout and not inside the fragment root.
		searchLayout.addView(LayoutInflater.from(mContext).inflate(
				R.layout.search_layout, null));
		
		cancelView = (TextView) searchLayout.findViewById(R.id.cancel_btn);
		confirmView = (TextView) searchLayout.findViewById(R.id.confirm_btn);
		selectCityNameView = (TextView) searchLayout.findViewById(R.id.select_city_name);
		citySelectLayout = (RelativeLayout) searchLayout.findViewById(R.id.city_selected_layout);
		
		checkInDateLayout = (LinearLayout) searchLayout.findViewById(R.id.checkIn);
		checkInDateBox = new DateBox(checkInDateLayout);
		checkInDateBox.titleLabel.setText("入住日期");

		checkOutDateLayout = (LinearLayout) searchLayout
				.findViewById(R.id.checkOut);
		checkOutDateBox = new DateBox(checkOutDateLayout);
		checkOutDateBox.titleLabel.setText("离店日期");
		
		roomNumBox = (LinearLayout) searchLayout.findViewById(R.id.room_num_box);
		roomAmountView = (TextView) roomNumBox.findViewById(R.id.room_num);
		
		citySelectLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starting the city list is posted to the handler, so the activity is launched
				// after the click has been handled instead of from inside it.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						PAGE_NAME = getPageName();
						trackEvent(PAGE_NAME+"_Select_CityButton", 1);
						Intent i = new Intent(mContext, CityListActivity.class);
						startActivityForResult(i,
								CITY_LIST_REQUEST_CODE);
					}
				});
			}
		});

		checkInDateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PAGE_NAME = getPageName();
				trackEvent(PAGE_NAME+"_Select_CheckInDate", 1);
				Intent i = new Intent(mContext, CalendarActivity.class);
				// The calendar receives which end of the stay it edits and the date currently
				// saved in preferences, so it can highlight that date.
				i.putExtra("type", CKECK_IN_REQUEST_CODE);
				Log.i(TAG,"userPrefs.getCheckInDate()="+userPrefs.getCheckInDate());
				i.putExtra("clicked_date", userPrefs.getCheckInDate());
				startActivityForResult(i, CKECK_IN_REQUEST_CODE);
			}
		});

		checkOutDateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PAGE_NAME = getPageName();
				trackEvent(PAGE_NAME+"_Select_CheckOutDate", 1);
				Intent i = new Intent(mContext, CalendarActivity.class);
				i.putExtra("type", CKECK_OUT_REQUEST_CODE);
				i.putExtra("clicked_date", userPrefs.getCheckOutDate());
				startActivityForResult(i, CKECK_OUT_REQUEST_CODE);
			}
		});

		// Room count bounces between 1 and 3 on each tap
		roomNumBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PAGE_NAME = getPageName();
				trackEvent(PAGE_NAME+"_Room_NumButton", 1);
				// The label must hold a bare integer. Worked sequence from 1 with the flag true:
				// 1, 2, 3; a tap on 3 gives 2 and sets the flag false; then 1; a tap on 1 gives 2
				// and sets the flag true again.
				int roomNum = Integer.parseInt(roomAmountView.getText().toString());
				if (roomNumFlag) {
					if (roomNum == 3) {
						roomNum--;
						roomNumFlag = false;
						roomAmountView.setText(""+roomNum);
					} else {
						roomNum++;
						roomAmountView.setText(""+roomNum);
					}
				} else {
					if (roomNum == 1) {
						roomNum++;
						roomNumFlag = true;
						roomAmountView.setText(""+roomNum);
					} else {
						roomNum--;
						roomAmountView.setText(""+roomNum);
					}
				}

			}
		});

		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PAGE_NAME = getPageName();
				trackEvent(PAGE_NAME+"_CancelButton", 1);
				// Undoes the panel edits: the city text and room count come back from the activity
				// and filter, which only confirm changes.
				selectCityNameView.setText(((MainActivity)mContext).selectCityName);
				roomAmountView.setText(""+filter.scheduledNum);
				
				// Each saved date is restored only if a calendar pick recorded one, and
				// preferences, filter, request and header label are all updated together so they
				// match. An empty string means nothing to undo.
				if (!TextUtils.isEmpty(preBeginDateStr)) {
					userPrefs.setCheckInDate(preBeginDateStr);
					userPrefs.save();
					filter.beginDate = JodaUtils.parseDate(userPrefs.getCheckInDate());
					checkInDateBox.updateDate(filter.beginDate);
					hotelListPost.beginDate = userPrefs.getCheckInDate();
					arriveDateView.setText(JodaUtils.format(
							filter.beginDate, "MM/dd"));
				}
				if (!TextUtils.isEmpty(preEndDateStr)) {
					userPrefs.setCheckOutDate(preEndDateStr);
					userPrefs.save();
					filter.endDate = JodaUtils.parseDate(userPrefs.getCheckOutDate());
					checkOutDateBox.updateDate(filter.endDate);
					hotelListPost.endDate = userPrefs.getCheckOutDate();
					departDateView.setText(JodaUtils.format(
							filter.endDate, "MM/dd"));
				}
				hideSearchLayout();
			}
		});

		confirmView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm commits the panel: it copies the chosen city name into the activity,
				// resolves its id and item, and stores the room count in the filter before
				// searching.
				eventBus.post(new HideSortLayoutEvent());
				PAGE_NAME = getPageName();
				trackEvent(PAGE_NAME+"_ConfirmButton", 1);
				((MainActivity) mContext).selectCityName = selectCityNameView.getText().toString();
				((MainActivity) mContext).selectCityId = AppUtil.getCityId(((MainActivity) mContext).selectCityName);
				selCityItem = AppUtil.getCityItem(((MainActivity) mContext).selectCityId);
				filter.scheduledNum = Integer.parseInt(roomAmountView.getText().toString());
				// POI data and autocomplete are refreshed only when the chosen city differs from
				// the one in the last request.
				if (!hotelListPost.city.equals(((MainActivity) mContext).selectCityId)) {
					eventBus.post(new GetCityPOIEvent(((MainActivity) mContext).selectCityId));
					eventBus.post(new ClearAutoCompleteEvent());
				}
				eventBus.post(new SearchHotelEvent.EventBuilder().build());
				hideSearchLayout();
			}
		});
		
		// Enlarges the touch area of the small flip button before its listener is set.
		ViewUtils.increaseHitRectBy(1, flipBtn);
		flipBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each press rotates whichever fragment is in front and swaps the button icon to
				// show the other view; list turns by -90 degrees, map by +90.
				if (flag) {
					HotelListFragment hotelListFragment = (HotelListFragment) getFragmentManager().findFragmentById(R.id.list_fragment);
					rotateHelper = new RotationHelper(hotelListFragment, 1);
					rotateHelper.applyFirstRotation(hotelListFragment.root, 0, -90);
					flipBtn.setBackgroundResource(R.drawable.list_btn);
				} else {
					HotelListMapFragment hotelListMapFragment = (HotelListMapFragment) getFragmentManager().findFragmentById(R.id.map_fragment);
					rotateHelper = new RotationHelper(hotelListMapFragment, 4);
					rotateHelper.applyFirstRotation(hotelListMapFragment.root, 0, 90);
					flipBtn.setBackgroundResource(R.drawable.map_btn);
				}
				flag = flag?false:true;
			}
		});

	}

	/**
	 * Sets up the first search from the server date held in the session: check-in is that day and
	 * check-out the next day. Example: a server date of the 10th gives a 10th–11th stay, which is
	 * written to the filter, the DateBoxes, the preferences and the request.
	 */
	private void initData() {
		beginDate = JodaUtils.parseDate((String) app.session
				.get("server_date"));
		endDate = JodaUtils.addDay(beginDate, 1);
		filter = HotelFilter.getInstance();
		
		filter.beginDate = JodaUtils.parseDate((String) app.session.get("server_date"));
		filter.endDate = JodaUtils.addDay(filter.beginDate, 1);
		
		checkInDateBox.updateDate(filter.beginDate);
		checkOutDateBox.updateDate(filter.endDate);
		
		userPrefs = UserPrefs.get(mContext);
		userPrefs.setCheckInDate(JodaUtils.formatDate(filter.beginDate));
		userPrefs.setCheckOutDate(JodaUtils.formatDate(filter.endDate));
		userPrefs.save();
		
		appPrefs = AppPrefs.get(mContext);
		// Request defaults: first page of 100 hotels, small images, sorted by ascending price.
		hotelListPost.pageIndex = 1;
		hotelListPost.pageSize = 100;
		hotelListPost.imgSize = "S";
		hotelListPost.orderPrice = "asc";
		hotelListPost.beginDate = JodaUtils.formatDate(filter.beginDate);
		hotelListPost.endDate = JodaUtils.formatDate(filter.endDate);
		if (User.currentUser().isLoggedIn()) {
			hotelListPost.guestId = User.currentUser().GuestId;
		}
		
		roomNumView.setText(filter.scheduledNum + "间");
		arriveDateView.setText(JodaUtils.format(filter.beginDate, "MM/dd"));
		departDateView.setText(JodaUtils.format(filter.endDate, "MM/dd"));
		
		// With no saved city, the city list is opened in first-use mode and the search waits for
		// the FIRST_SELECT_CITY result; otherwise the saved city is restored and searched at once.
		if (TextUtils.isEmpty(userPrefs.getLastCityId())) {
			Intent i = new Intent(mContext, CityListActivity.class);
			i.putExtra("first_use_app", true);
			startActivityForResult(i,
					FIRST_SELECT_CITY);
		} else {
			((MainActivity) mContext).selectCityId = userPrefs.getLastCityId();
			selCityItem = AppUtil.getCityItem(((MainActivity) mContext).selectCityId);
			((MainActivity) mContext).selectCityName = selCityItem.CITY_NAME;
			selectCityNameView.setText(((MainActivity) mContext).selectCityName);
			cityNameView.setText(((MainActivity) mContext).selectCityName);
			eventBus.post(new SearchHotelEvent.EventBuilder().build());
			lastTimeStamp = appPrefs.getCityPOITimestamp(userPrefs.getLastCityId());
			// Cached POI data is reused only when the stored timestamp for this city equals the
			// one in the session and the cache is not empty; any other case fetches it again.
			if (lastTimeStamp != null && lastTimeStamp.equals(app.session.get(String.format(Constant.CITY_POI_TIMESTAMP_KEY, userPrefs.getLastCityId())))) {
				if (appPrefs.getCityPOI() != null) {
					app.session.put("city_poi", appPrefs.getCityPOI());
				} else {
					eventBus.post(new GetCityPOIEvent(userPrefs.getLastCityId()));
				}
			} else {
				eventBus.post(new GetCityPOIEvent(userPrefs.getLastCityId()));
			}
			if (User.currentUser().isLoggedIn()) {
				eventBus.post(new InitCacheEvent());
			}
		}
		// The current location from the session is sent to geocoding; onGeocodeCity ignores a null
		// location.
		mLocation = (BDLocation) app.session.get("gps_cur_location");
		eventBus.post(new GeocodeEvent(mLocation));
	}
	
	/**
	 * Closes the panel the same way the top bar does and resets the flag, so the next tap on the
	 * top bar opens it again.
	 */
	private void hideSearchLayout(){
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
	 * Linear search of the session's city list by exact name; the first match's id is returned, or
	 * null when no name matches. The list must already be in the session.
	 */
	public String getCurrentCityId(String cityName){
		String cityId = null;
		
		@SuppressWarnings("unchecked")
		List<CityListRS.CityItem> cityList = (List<CityListRS.CityItem>) app.session.get("city_list");
		for (CityListRS.CityItem item : cityList) {
			if (item.CITY_NAME.equals(cityName)) {
				cityId = item.CITY_ID;
				break;
			}
		}
		
		return cityId;
	}

	/**
	 * A session flag that is missing or false gives the map page prefix; only an explicit true
	 * gives the list page prefix.
	 */
	private String getPageName() {
		return (app.session
				.get("display_hotel_list_fragment") != null&&
				(Boolean) app.session
				.get("display_hotel_list_fragment")) ? "Android_HotelListPage_"
				: "Android_HotelListMapPage_";
	}

	/**
	 * Moves a stored stay forward when the server date has passed it. Example: for a stay of the
	 * 10th–12th, a server date of the 11th that counts as before the 12th moves only check-in to
	 * the 11th; a server date of the 12th gives 12th–13th.
	 */
	private void checkDate() {
		Date tempDate = JodaUtils.parseDate((String) app.session
				.get("server_date"));
		// Returns early when the server date is not past check-in by JodaUtils.compareIsBefore or
		// formats to the same day as check-in, so nothing changes.
		if(JodaUtils.compareIsBefore(tempDate, beginDate, 2) || JodaUtils.formatDate(tempDate).equals(JodaUtils.formatDate(beginDate))){
			return;
		}
		beginDate = tempDate;
		// If the new check-in is not before check-out, check-out is reset to the next day so the
		// stay is still at least one night.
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
			userPrefs.save();
		} else {
			
			filter.beginDate = beginDate;
			
			checkInDateBox.updateDate(filter.beginDate);
			arriveDateView.setText(JodaUtils.format(filter.beginDate, "MM/dd"));
			
			userPrefs.setCheckInDate(JodaUtils.formatDate(beginDate));
			userPrefs.save();
		}
	}
	
	/**
	 * The lookup is by the menu type's title used as the fragment tag; any fragment found under
	 * that tag counts.
	 */
	public boolean isFragmentExist(MenuManager.MenuType menuType) {
		Fragment fragment = getFragmentManager().findFragmentByTag(
				menuType.getTitle());
		if (fragment == null) {
			return false;
		}
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (firstResume) {
			firstResume = false;
		} else {
			// A silent refresh runs only when the session asks for one and none of the detail,
			// orders, promotions or profile fragments is showing. Calendar results set the flag
			// false first, so coming back from a date pick does not start one.
			if (app.session.get("refresh_status") != null && (Boolean) app.session.get("refresh_status") && !isFragmentExist(MenuManager.MenuType.HOTEL_DETAIL) && !isFragmentExist(MenuManager.MenuType.MY_ORDERS)
					&& !isFragmentExist(MenuManager.MenuType.PROMOTIONS) && !isFragmentExist(MenuManager.MenuType.MY)) {
				SearchHotelEvent event = new SearchHotelEvent.EventBuilder().status(BACKEND_REFRESH_STATUS).build();
				eventBus.post(event);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getHotelListTask != null) {
			getHotelListTask.cancel(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 is separate from RESULT_OK (-1): with OK the city comes back as a name and
		// its id is looked up, and with 1 it comes back as a serialized CityItem.
		if (requestCode == CITY_LIST_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// Only the panel text and the activity's city id change here; the header and the
				// search wait until confirm.
				selectCityNameView.setText(data
						.getStringExtra("select_city_name"));
				((MainActivity) mContext).selectCityId = AppUtil.getCityId(data
						.getStringExtra("select_city_name"));
				PAGE_NAME = getPageName();
				trackEvent(PAGE_NAME+((MainActivity) mContext).selectCityName+"_SelectCity", 1);
			}

		} else if (requestCode == CITY_LIST_REQUEST_CODE && resultCode == 1) {

			if (data != null) {
				selectCityNameView.setText(((CityListRS.CityItem) data
						.getSerializableExtra("select_city")).CITY_NAME);
				((MainActivity) mContext).selectCityId = ((CityListRS.CityItem) data
						.getSerializableExtra("select_city")).CITY_ID;
				PAGE_NAME = getPageName();
				trackEvent(PAGE_NAME+((MainActivity) mContext).selectCityName+"_SelectCity", 1);
			}

		} else if (requestCode == CKECK_IN_REQUEST_CODE) {
			if (data != null) {
				app.session.put("refresh_status", false);
				// The request's current dates are saved before being overwritten, so cancel can
				// put them back.
				preBeginDateStr = hotelListPost.beginDate;
				preEndDateStr = hotelListPost.endDate;
				filter.beginDate = JodaUtils.parseDate(userPrefs
						.getCheckInDate());
				filter.endDate = JodaUtils.parseDate(userPrefs.getCheckOutDate());
				checkInDateBox.updateDate(filter.beginDate);
				checkOutDateBox.updateDate(filter.endDate);
				hotelListPost.beginDate = userPrefs.getCheckInDate();
				hotelListPost.endDate = userPrefs.getCheckOutDate();
				PAGE_NAME = getPageName();
				trackEvent(PAGE_NAME+userPrefs.getCheckInDate()+"_BeginDate", 1);
				trackEvent(PAGE_NAME+userPrefs.getCheckOutDate()+"_EndDate", 1);
			}

		} else if (requestCode == CKECK_OUT_REQUEST_CODE) {
			if (data != null) {
				app.session.put("refresh_status", false);
				// Only check-out is saved for undo here, because only check-out changes.
				preEndDateStr = hotelListPost.endDate;
				filter.endDate = JodaUtils.parseDate(userPrefs
						.getCheckOutDate());
				checkOutDateBox.updateDate(filter.endDate);
				hotelListPost.endDate = userPrefs.getCheckOutDate();
				PAGE_NAME = getPageName();
				trackEvent(PAGE_NAME+userPrefs.getCheckOutDate()+"_EndDate", 1);
			}

		}else if (requestCode == FIRST_SELECT_CITY
				&& resultCode == Activity.RESULT_OK) {
			if (data != null) {
				((MainActivity) mContext).selectCityName = data.getStringExtra("select_city_name");
				cityNameView.setText(((MainActivity) mContext).selectCityName);
				((MainActivity) mContext).selectCityId = data.getStringExtra("select_city_id");
				selCityItem = AppUtil.getCityItem(((MainActivity) mContext).selectCityId);
				selectCityNameView.setText(((MainActivity) mContext).selectCityName);
				eventBus.post(new SearchHotelEvent.EventBuilder().build());
				eventBus.post(new GetCityPOIEvent(((MainActivity) mContext).selectCityId));
			}
		} else if (requestCode == FIRST_SELECT_CITY && resultCode == 1) {
			if (data != null) {
				selCityItem = (CityListRS.CityItem) data
						.getSerializableExtra("select_city");
				((MainActivity) mContext).selectCityName = selCityItem.CITY_NAME;
				cityNameView.setText(((MainActivity) mContext).selectCityName);
				((MainActivity) mContext).selectCityId = selCityItem.CITY_ID;
				selectCityNameView.setText(((MainActivity) mContext).selectCityName);
				eventBus.post(new SearchHotelEvent.EventBuilder().build());
				eventBus.post(new GetCityPOIEvent(((MainActivity) mContext).selectCityId));
			}
		} else if (requestCode == FIRST_SELECT_CITY && resultCode == FIRST_SELECT_CITY_RESULT_CODE){
			eventBus.post(new LogoutEvent());
		} else if (requestCode == FIRST_SELECT_CITY
				&& resultCode == Activity.RESULT_CANCELED) {
			((MainActivity) mContext).selectCityName = "上海市";
			cityNameView.setText(((MainActivity) mContext).selectCityName);
			((MainActivity) mContext).selectCityId = "3100";
			selCityItem = AppUtil.getCityItem(((MainActivity) mContext).selectCityId);
			selectCityNameView.setText(((MainActivity) mContext).selectCityName);
			eventBus.post(new SearchHotelEvent.EventBuilder().build());
			eventBus.post(new GetCityPOIEvent(((MainActivity) mContext).selectCityId));
		}
	}

	/**
	 * Builds and starts a list request from the event's status; each case writes into the shared
	 * request before starting a new task.
	 */
	@Subscribe
	public void onSearchHotel(SearchHotelEvent e) {
		PAGE_NAME = getPageName();
		// Case 0 is a full search with a dialog; it reads dates from the filter and city from the
		// activity, so confirmed panel values take effect.
		switch (e.getStatus()) {
		case 0:
			trackEvent(PAGE_NAME+((MainActivity) mContext).selectCityName+"_SelectHotels", 1);
			hotelListPost.city = ((MainActivity) mContext).selectCityId;
			hotelListPost.beginDate = JodaUtils
					.formatDate(filter.beginDate);
			hotelListPost.endDate = JodaUtils
					.formatDate(filter.endDate);
			// A search by map point clears district and keyword and uses a 20 radius only when a
			// place name is given; the task's constructor then sets the client coordinates to the
			// point.
			if (e.getLatlng() != null) {
				hotelListPost.district = null;
				if (!StringUtils.isBlank(e.getPlaceName())) {
					hotelListPost.keyWord = null;
					hotelListPost.radius = "20";
				} else {
					hotelListPost.keyWord = null;
					hotelListPost.radius = null;
				}
				getHotelListTask = new GetHotelListTask(hotelListPost, e
						.getPlaceName(), e.getLatlng(), showDialog(mContext));
			} else {
				// A search without a point clears the three filters first, so values from an
				// earlier search are not sent again unless the event sets them.
				hotelListPost.district = null;
				hotelListPost.keyWord = null;
				hotelListPost.radius = null;
				if (e.isNeedToPassKeyWord()) {
					hotelListPost.keyWord = e.getPlaceName();
					hotelListPost.radius = "20";
				} else {
					hotelListPost.keyWord = null;
				}
                // Client coordinates are updated only when the session has a location; otherwise
                // the earlier values stay in the request.
                mLocation = (BDLocation) app.session.get("gps_cur_location");
                if(mLocation != null) {
                	hotelListPost.clientLatitude = mLocation.getLatitude();
                	hotelListPost.clientLongitude = mLocation.getLongitude();
                }
                getHotelListTask = new GetHotelListTask(hotelListPost, e.getPlaceCode(), showDialog(mContext));
			}
			AsyncTaskExecutor.executeAsyncTask(getHotelListTask, new String[]{});
			app.session.put(
					"city_id", ((MainActivity) mContext).selectCityId);
			break;
		// A silent refresh changes only the city and reuses every other field of the last request,
		// with no dialog.
		case BACKEND_REFRESH_STATUS:
			hotelListPost.city = ((MainActivity) mContext).selectCityId;
        	getHotelListTask = new GetHotelListTask(hotelListPost, BACKEND_REFRESH_STATUS);
        	AsyncTaskExecutor.executeAsyncTask(getHotelListTask, new String[]{});
        	app.session.put(
					"city_id", ((MainActivity) mContext).selectCityId);
			break;
		// A reload sends the request exactly as it stands.
		case HOTEL_LIST_LOAD_STATUS:
			getHotelListTask = new GetHotelListTask(hotelListPost, HOTEL_LIST_LOAD_STATUS);
        	AsyncTaskExecutor.executeAsyncTask(getHotelListTask, new String[]{});
			break;
		}
	}
	
	/**
	 * Runs on a background thread of the event bus and only starts the POI task, passing the city
	 * id as its single parameter.
	 */
	@Subscribe(ThreadMode.BackgroundThread)
	public void onGetCityPOI(GetCityPOIEvent e) {
		AsyncTaskExecutor.executeAsyncTask(new GetCityPOITask(), e.cityId);
	}
	
	@Subscribe(ThreadMode.BackgroundThread)
	public void onInitCacheEvent(InitCacheEvent e) {
		// The member class is parsed from a string field of the user, so it must hold a plain
		// integer.
		if(User.currentUser().isLoggedIn()) {
			hotelListPost.guestId = User.currentUser().GuestId;
			hotelListPost.memberclass = Integer.parseInt(User.currentUser().MemberClass);
		}
		
		AsyncTaskExecutor.executeAsyncTask(new GetOrdersTask(), new String[]{});
		
		// Orders are loaded for every logged-in user; coupons only for users who are not
		// enterprise users.
		if (!User.currentUser().isEnterpriseUser()) {
			AsyncTaskExecutor.executeAsyncTask(new GetCouponsTask(), new String[]{});
		}
	}
	
	/**
	 * Reverse-geocodes the location into a city name and stores that name and its id in the
	 * session; the id is null when the name is not in the city list.
	 */
	@Subscribe(ThreadMode.BackgroundThread)
	public void onGeocodeCity(GeocodeEvent event) {
		if(event != null && event.location != null) {
            String curCity = AppUtil.getLocalCityFromBaidu(event.location.getLatitude()+"",event.location.getLongitude()+""); 
            Log.i(TAG,"curCity="+curCity);
            app.session.put("cur_cityname", curCity);
            app.session.put("cur_cityid", getCurrentCityId(curCity));
		}
	}
	
	/**
	 * Fetches the point-of-interest data for one city and caches it in the session and in the
	 * preferences.
	 */
	class GetCityPOITask extends BaseAsyncTask<String, String[], Integer> {

		private String city;
		
		@Override
		protected Integer onExecute(String... params) {
			city = params[0];
			try {
				UrlBuilder builder = new UrlBuilder(APIConstant.GET_CITY_POI);
				builder = AppUtil.getUrlBuilder(builder);
				builder.parameter("city", city);
				String urlString = builder.buildUrl();
				// The shared response is reset before the request, so a response left from an
				// earlier call cannot pass the null check below.
				cityPOIResponse = null;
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
				// A failed request or a parse error leaves the response null; it is then turned
				// into an exception and reported as -2.
				if (cityPOIResponse == null) {
					throw new IOException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result != null && result == 1 && cityPOIResponse.result != null) {
				app.session
						.put("city_poi", cityPOIResponse.result);
				// The stored version is the timestamp initData later compares with the session
				// value to decide whether this cache is still current.
				appPrefs.setCityPOITimestamp(city, cityPOIResponse.foot.version);
				appPrefs.setCityPOI(cityPOIResponse.result);
				appPrefs.save();
			}
		}
	}

	/**
	 * Loads the user's coupons with a body signed by an MD5 signKey and stores count, list and
	 * server date in the session.
	 */
	class GetCouponsTask extends BaseAsyncTask<String, String[], Integer> {

		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject postBody = new JSONObject();
				// The account id is sent as username when it is set; otherwise the mobile number
				// is used for both username and mobile.
				if (TextUtils.isEmpty(User.currentUser().UserID)) {
					postBody.put("username", User.currentUser().TelMobile);
				} else {
					postBody.put("username", User.currentUser().UserID);
				}
				postBody.put("mobile", User.currentUser().TelMobile);
				UrlBuilder builder = new UrlBuilder(
						APIConstant.GET_COUPONS_PATH);
				builder = AppUtil.getUrlBuilder(builder);
				builder.parameter("apiVersion", "2.0").parameter("signKey",
						Md5Encrypt.getInstance().getMd5(postBody));
				String urlString = builder.buildUrl();
				RestClient.post(urlString, postBody, new HttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						try {
							couponRS = RestUtil.parseAs(CouponRS.class, content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException exception) {

					}

				});
				if (couponRS == null) {
					throw new IOException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Nothing is stored unless the result reports status 1; the count is stored only when
			// above zero.
			if (result != null && result == 1 && couponRS.result != null
					&& couponRS.result.Stauts == 1) {

				if (couponRS.result.kcouponsv > 0) {
					app.session.put("coupon_num",
							couponRS.result.kcouponsv);
				}

				if (couponRS.result != null && couponRS.result.couponsDt != null) {
					app.session.put("coupon_list",
							couponRS.result.couponsDt);
					
					// The server date is refreshed only when a coupon list came back as well.
					app.session.put("server_date", couponRS.foot.operationTime);
				}
			}
		}
	}

	/**
	 * Posts the shared request to the hotel-list endpoint; its status and the chosen constructor
	 * decide how onPostExecute posts the list and map events.
	 */
	class GetHotelListTask extends BaseAsyncTask<String, String[], Integer> {
		
		private HotelListPost dataPost;
		
		/**
		 * True only when a dialog was passed in; it is forwarded in the map event.
		 */
		private boolean showDialogFlag = false;
		
		private LatLng center = null;
		
		/**
		 * 0 by default; the status constructor sets it to the refresh or reload value.
		 */
		private int status = 0;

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
		 * Setting the district here changes the shared request that the caller passed in, not a
		 * copy.
		 */
		public GetHotelListTask(HotelListPost dataPost, String placeCode, Dialog dialog) {
			super(dialog);
			this.dataPost = dataPost;
			this.placeCode = placeCode;
			if(dataPost != null) {
				this.dataPost.district = placeCode;
			}
			if(dialog != null) {
				showDialogFlag = true;
			}
		}
		
		/**
		 * Writes the center into the shared request's client coordinates, so the center must not
		 * be null whenever the request is not null.
		 */
		public GetHotelListTask(HotelListPost dataPost, String placeName, LatLng center, Dialog dialog) {
			super(dialog);
			this.dataPost = dataPost;
			this.placeName = placeName;
			this.center = center;
			if(dataPost != null) {
				this.dataPost.clientLatitude = center.latitude;
				this.dataPost.clientLongitude = center.longitude;
			}
			if(dialog != null) {
				showDialogFlag = true;
			}
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				UrlBuilder builder = new UrlBuilder(APIConstant.HOTEL_LIST_PATH);
				builder = AppUtil.getUrlBuilder(builder);
				builder.parameter("apiVersion", "2.0");
				// The signKey is the MD5 of the whole request object, encoded as a URI component;
				// the body is the same object converted to JSON.
				builder.parameter("signKey", Uri.encode(Md5Encrypt.getInstance().getMd5(dataPost)));
				String urlString = builder.buildUrl();
				// Reset so that a failed call cannot reuse a list left from an earlier task.
				hotelList = null;
				RestClient.post(urlString, 
						(JSONObject) JSONObject.toJSON(dataPost), new HttpResponseHandler() {

							@Override
							public void onSuccess(String content) {
								try {
									hotelList = RestUtil
											.parseAs(HotelsResponse.class, content);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(RestException exception) {

							}

						});
				if(hotelList == null) {
					throw new IOException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// All updates below happen only when the request succeeded and returned at least one
			// hotel; an empty result leaves the screen as it was.
			if (result != null && result == 1 && hotelList.result != null
					&& hotelList.result.size() > 0) {

				app.session.put("hotel_list", hotelList);
				// On a silent refresh the map event is built with true alone, and the place name
				// is taken from the list fragment's current POI.
				if(status == BACKEND_REFRESH_STATUS) {
					eventBus.post(new DisplayHotelListMapEvent(true));
					HotelListFragment hfragment = (HotelListFragment) getFragmentManager().findFragmentById(R.id.list_fragment);	
					SearchPOI poi = hfragment.getSearchPOI();
					if(poi != null) {
						placeName = poi.poiName;
					}
				} else {
					// With no district code the map is centered on the requested point; with one
					// it is centered on the first hotel's coordinates, which are parsed from
					// strings.
					if(TextUtils.isEmpty(placeCode)) {
						eventBus.post(new DisplayHotelListMapEvent(showDialogFlag, center, placeName));
					} else {
						center = new LatLng(Double.parseDouble(hotelList.result.get(0).HotelLatitude), 
								Double.parseDouble(hotelList.result.get(0).HotelLongitude));
						eventBus.post(new DisplayHotelListMapEvent(showDialogFlag, center));
					}
					// A search that succeeds commits the dates, so cancel no longer has anything
					// to undo.
					preBeginDateStr = null;
					preEndDateStr = null;
					if(status == HOTEL_LIST_LOAD_STATUS) {
						HotelListFragment hfragment = (HotelListFragment) getFragmentManager().findFragmentById(R.id.list_fragment);	
						SearchPOI poi = hfragment.getSearchPOI();
						if(poi != null) {
							placeName = poi.poiName;
						}
					}
				}
				// A set radius means a point-based search, so the list is sorted by distance from
				// the request's client coordinates under the place name.
				if (!StringUtils.isBlank(dataPost.radius)) {
                	DisplayHotelListEvent event = new DisplayHotelListEvent.EventBuilder().sortByPOI(true).poiName(placeName)
                			.Lat(dataPost.clientLatitude).Lng(dataPost.clientLongitude).build();
                	eventBus.post(event);
                } else {
                	eventBus.post(new DisplayHotelListEvent.EventBuilder().build());
                }
				
				// Header labels are updated only here and in cancel, so they always show the
				// values of the last successful search.
				cityNameView.setText(((MainActivity) mContext).selectCityName);
				roomNumView.setText(filter.scheduledNum + "间");
				arriveDateView.setText(JodaUtils.format(filter.beginDate, "MM/dd"));
				departDateView.setText(JodaUtils.format(filter.endDate, "MM/dd"));
				
				// The new server date has to be stored before checkDate, which reads it from the
				// session.
				app.session.put("server_date", hotelList.foot.operationTime);
				if (status == HOTEL_LIST_LOAD_STATUS) {
					eventBus.post(new LoadMoreEndEvent());
					checkDate();
				}
			}
		}
	}

	/**
	 * Loads the first ten orders of the current guest from a fixed early start date up to the
	 * server date's day.
	 */
	class GetOrdersTask extends BaseAsyncTask<String, String[], Integer> {

		@Override
		protected Integer onExecute(String... params) {
			try {
				String serverTime = (String) app.session.get("server_date");
				// Parsing and formatting the server time again reduces it to a plain date for the
				// endDate field.
				String endDate = JodaUtils.formatDate(JodaUtils.parseDate(serverTime));
				JSONObject postBody = new JSONObject();
				postBody.put("sort", "0");
				postBody.put("startDate", "1970-01-01");
				postBody.put("endDate", endDate);
				postBody.put("isDelete", "0");
				postBody.put("searchType", "0");
				postBody.put("guestId", User.currentUser().GuestId);
				postBody.put("pageIndex", "1");
				postBody.put("pageSize", "10");
				UrlBuilder builder = new UrlBuilder(APIConstant.ORDER_LIST_PATH);
				builder = AppUtil.getUrlBuilder(builder);
				builder.parameter("apiVersion", "2.0").parameter("signKey",
						Md5Encrypt.getInstance().getMd5(postBody));
				String urlString = builder.buildUrl();
				RestClient.post(urlString, postBody, new HttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						try {
							orderListResponse = RestUtil.parseAs(
									OrderListResponse.class, content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException exception) {

					}

				});
				if (orderListResponse == null) {
					throw new IOException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On success the server date is always refreshed, but the order list is stored only
			// when the response holds one.
			if (result != null && result == 1) {
				if (orderListResponse.result != null && orderListResponse.result.ResvList != null) {
					
					app.session.put("order_list",
							orderListResponse.result.ResvList);
				}
				app.session.put("server_date", orderListResponse.foot.operationTime);
			}
		}
	}
}
