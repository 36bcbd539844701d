/*
 * Drives the hotel search form: it wires the city, place, check-in, check-out and room-count
 * controls and launches a picker for each with startActivityForResult. onActivityResult copies the
 * picker results into the objects from HotelFilter.getInstance() and HotelListPost.getInstance(),
 * into MainActivity's selected city and into the app session. onCreateView injects the views, then
 * runs initViews to attach listeners and build the date boxes, then initData to set default dates,
 * the last city, the first-run city picker and cache loading. Event-bus subscribers start four
 * async tasks. Each task fetches with RestClient in onExecute and stores its result in the
 * session, the preferences or the banner view in onPostExecute. The search button and the nearby
 * row pass the collected state to HotelListActivity.
 */
package com.garmevex.jjzx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.garmevex.jjzx.activity.CalendarActivity;
import com.garmevex.jjzx.activity.CityListActivity;
import com.garmevex.jjzx.activity.HotelListActivity;
import com.garmevex.jjzx.activity.MainActivity;
import com.garmevex.jjzx.activity.POISearchActivity;
import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.activity.WebViewActivity;
import com.garmevex.jjzx.app.BaseAsyncTask;
import com.garmevex.jjzx.app.BaseFragment;
import com.garmevex.jjzx.config.APIConstant;
import com.garmevex.jjzx.config.Constant;
import com.garmevex.jjzx.domain.CityListRS;
import com.garmevex.jjzx.domain.CityPOI;
import com.garmevex.jjzx.domain.CityPOIResponse;
import com.garmevex.jjzx.domain.CouponRS;
import com.garmevex.jjzx.domain.GetBannersResponse;
import com.garmevex.jjzx.domain.HotelFilter;
import com.garmevex.jjzx.domain.HotelListPost;
import com.garmevex.jjzx.domain.OrderListResponse;
import com.garmevex.jjzx.domain.User;
import com.garmevex.jjzx.domain.event.ClearAutoCompleteEvent;
import com.garmevex.jjzx.domain.event.GeocodeEvent;
import com.garmevex.jjzx.domain.event.GetCityPOIEvent;
import com.garmevex.jjzx.domain.event.InitCacheEvent;
import com.garmevex.jjzx.domain.event.LogoutEvent;
import com.garmevex.jjzx.prefs.UserPrefs;
import com.garmevex.jjzx.ui.DateBox;
import com.garmevex.jjzx.ui.ImageIndicatorView;
import com.garmevex.jjzx.ui.NetworkImageIndicatorView;
import com.garmevex.jjzx.util.AppUtil;
import com.garmevex.jjzx.util.Md5Encrypt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HotelSearchFragment extends BaseFragment {
	
	/**
	 * Prefix for trackEvent names. The calls append strings that begin with "_", so the city
	 * button event becomes "Android_HotelSearchPage__Select_CityButton".
	 */
	private static String PAGE_NAME = "Android_HotelSearchPage_";

	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult.
	 * FIRST_SELECT_CITY_RESULT_CODE is a result code instead: the first-run city picker returns it
	 * to trigger a logout.
	 */
	public static int CITY_LIST_REQUEST_CODE = 0;
	public static int CKECK_IN_REQUEST_CODE = 1;
	public static int CKECK_OUT_REQUEST_CODE = 2;
	public static int FIRST_SELECT_CITY = 3;
	public static int AUTOCOMPLETE_REQUEST_CODE = 4;
	public static int FIRST_SELECT_CITY_RESULT_CODE = 100;
	
	@InjectView
	TextView booking;
	
	@InjectView(id = R.id.checkIn)
	LinearLayout checkInDateLayout;

	@InjectView(id = R.id.checkOut)
	LinearLayout checkOutDateLayout;

	@InjectView(id = R.id.select_city_name)
	TextView selectCityNameView;

	@InjectView(id = R.id.select_region_name)
	TextView selectRegionNameView;
	
	@InjectView(id = R.id.room_num_box)
	LinearLayout roomNumBox;
	
	@InjectView(id = R.id.city_selected_layout)
	RelativeLayout citySelectLayout;
	
	@InjectView(id = R.id.search_layout)
	RelativeLayout searchLayout;
	
	@InjectView(id = R.id.nearby_hotel_layout)
	RelativeLayout nearbyLayout;
	
	@InjectView(id = R.id.network_indicate_view)
	NetworkImageIndicatorView imageIndicatorView;
	
	/**
	 * DateBox wrappers built in initViews around the check-in and check-out layouts. initData,
	 * onResume and onActivityResult repaint them through updateDate.
	 */
	private DateBox checkInDateBox, checkOutDateBox;
	private TextView roomAmountView;
	/**
	 * Fetched once from getInstance when the fragment is created. onResume fetches the filter
	 * again before repainting from it.
	 */
	private HotelListPost hotelListPost = HotelListPost.getInstance();
	private HotelFilter filter = HotelFilter.getInstance();
	private UserPrefs userPrefs;
	/**
	 * City sent to HotelListActivity on search. It is set from the saved last city, from picker
	 * results or in onResume. If it is still null when the search button is tapped, it is looked
	 * up from MainActivity.selectCityId.
	 */
	private CityListRS.CityItem selCityItem;
	private BDLocation mLocation;
	private CityPOIResponse cityPOIResponse;
	/**
	 * POI version stored for the last city. initData compares it with the session value to decide
	 * whether cached POI data can be reused.
	 */
	private String lastTimeStamp;
	private OrderListResponse orderListResponse;
	private CouponRS couponRS;
	
	private GetBannersResponse getBannersResponse;
	private CityPOI.POI poi;
	/**
	 * Direction of the room counter: true while counting up. It flips when the count reaches 3 and
	 * again when it reaches 1.
	 */
	private boolean roomNumFlag = true;
	/**
	 * Set from the POI search result's need_to_pass_keyword extra, false until then, and passed on
	 * to HotelListActivity.
	 */
	private boolean needToPassKeyWord;
	/**
	 * Banner image URLs in the same order as getBannersResponse.result, so one indicator position
	 * indexes both lists.
	 */
	private List<String> urlList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_hotel_search, container,
				false);
		// Injection must run first because initViews attaches listeners to the injected views.
		// initViews must run before initData, which calls updateDate on the DateBox objects that
		// initViews creates.
		Injector.injectInto(this, v);
		initViews();
		initData();
		return v;
	}
	
	private void initViews() {
		imageIndicatorView.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
			@Override
			public void OnItemClick(View view, int position) {
				// The indicator position is used directly as an index into the banner result list,
				// which is valid because GetBannersTask built the image list from that list in
				// order.
				if(getBannersResponse != null && getBannersResponse.result.get(position) != null) {
					Intent i = new Intent(mContext, WebViewActivity.class);
					i.putExtra("url", getBannersResponse.result.get(position).url);
					startActivity(i);
				}
			}
		});
		
		checkInDateBox = new DateBox(checkInDateLayout);
		checkInDateBox.titleLabel.setText("入住日期");
		
		checkOutDateBox = new DateBox(checkOutDateLayout);
		checkOutDateBox.titleLabel.setText("离店日期");
		
		roomAmountView = (TextView) roomNumBox.findViewById(R.id.room_num);
		nearbyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "cur_cityid" is filled in by onGeocodeCity. When it is missing or blank, the tap
				// only starts another geocode from the last GPS location, so a later tap can open
				// the nearby list.
				if(app.session.get("cur_cityid") != null && !StringUtils.isBlank(app.session.get("cur_cityid")) ) {
					Intent i = new Intent(mContext, HotelListActivity.class);
					i.putExtra("isNearBy", true);
					i.putExtra("needToPassKeyWord", false);
					startActivity(i);
				} else {
					mLocation = (BDLocation) app.session.get("gps_cur_location");
					eventBus.post(new GeocodeEvent(mLocation));
				}
			}
		});
		
		citySelectLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {						
						trackEvent(PAGE_NAME+"_Select_CityButton", 1);
						Intent i = new Intent(mContext, CityListActivity.class);
						startActivityForResult(i, CITY_LIST_REQUEST_CODE);	
					}
				});	
			}
		});
		
		checkInDateLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The calendar opens on the check-in date saved in userPrefs, which
						// initData wrote and the date branches of onActivityResult read back.
						trackEvent(PAGE_NAME+"_Select_CheckInDate", 1);
						Intent i = new Intent(mContext, CalendarActivity.class);
						i.putExtra("type", CKECK_IN_REQUEST_CODE);
						L.i("userPrefs.getCheckInDate()="+userPrefs.getCheckInDate());
						i.putExtra("clicked_date", userPrefs.getCheckInDate());
						startActivityForResult(i, CKECK_IN_REQUEST_CODE);
					}
				});
		
		checkOutDateLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				trackEvent(PAGE_NAME+"_Select_CheckOutDate", 1);
				Intent i = new Intent(mContext, CalendarActivity.class);
				i.putExtra("type", CKECK_OUT_REQUEST_CODE);
				i.putExtra("clicked_date", userPrefs.getCheckOutDate());
				startActivityForResult(i, CKECK_OUT_REQUEST_CODE);
			}
		});
		
		roomNumBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				trackEvent(PAGE_NAME+"_Room_NumButton", 1);
				// Parses the current label, so the label must always hold an integer. onResume
				// sets it from filter.scheduledNum.
				int roomNum = Integer.parseInt(roomAmountView.getText().toString());
				// Counts up to 3 and back down to 1, reversing at either end
				if(roomNumFlag) {
					// Starting at 1 with the flag true, taps give 2, then 3, then 2 with the flag
					// cleared, then 1, then 2 with the flag set again.
					if(roomNum == 3) {
						--roomNum;
						roomNumFlag = false;
						roomAmountView.setText(""+roomNum);
					} else {
						++roomNum;
						roomAmountView.setText(""+roomNum);
					}
				} else {
					if(roomNum == 1) {
						++roomNum;
						roomNumFlag = true;
						roomAmountView.setText(""+roomNum);
					} else {
						--roomNum;
						roomAmountView.setText(""+roomNum);
					}
				}
				
				// Only filter.scheduledNum receives the new count; hotelListPost is left unchanged
				// here.
				filter.scheduledNum = roomNum;
			}
		});
		
		searchLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, POISearchActivity.class);
				// The AUTOCOMPLETE branch of onActivityResult handles the result and sets poi and
				// needToPassKeyWord.
				startActivityForResult(i, AUTOCOMPLETE_REQUEST_CODE);
			}
		});
		
		booking.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no city chosen yet, the city item is looked up from the id held by
				// MainActivity.
				if(selCityItem == null) {
					selCityItem = AppUtil.getCityItem(((MainActivity)mContext).selectCityId);
				}
				Intent i = new Intent(mContext, HotelListActivity.class);
				i.putExtra("isNearBy", false);
				i.putExtra("selCityItem", selCityItem);
				// poi is null when no place was picked, or after ClearAutoCompleteEvent resets it.
				i.putExtra("poi", poi);
				i.putExtra("needToPassKeyWord", needToPassKeyWord);
				
				startActivity(i);
			}
		});
	}

	private void initData() {
		// Dates start from the server date in the session, not the device clock. Check-out is one
		// day later, so server date D gives a stay from D to D+1.
		filter.beginDate = JodaUtils.parseDate((String) app.session.get("server_date"));
		filter.endDate = JodaUtils.addDay(filter.beginDate, 1);
		checkInDateBox.updateDate(filter.beginDate);
		checkOutDateBox.updateDate(filter.endDate);
		
		userPrefs = UserPrefs.get(mContext);
		// The formatted dates are saved so the calendar pickers can preselect them and
		// onActivityResult can read the picked dates back.
		userPrefs.setCheckInDate(JodaUtils.formatDate(filter.beginDate));
		userPrefs.setCheckOutDate(JodaUtils.formatDate(filter.endDate));
		
		// A saved last city is restored into MainActivity, the filter and the label.
		// AppUtil.getCityItem must find it, because CITY_NAME is read from the result without a
		// null check.
		if(StringUtils.isNotBlank(userPrefs.getLastCityId())) {
			((MainActivity) mContext).selectCityId= userPrefs.getLastCityId();
			filter.city = userPrefs.getLastCityId();
			selCityItem = AppUtil.getCityItem(filter.city);
			selectCityNameView.setText(selCityItem.CITY_NAME);
		}
		
		// Requests the first page of up to 100 hotels with image size "S", sorted by ascending
		// price.
		hotelListPost.pageIndex = 1;
		hotelListPost.pageSize = 100;
		hotelListPost.imgSize = "S";
		hotelListPost.orderPrice = "asc";
		hotelListPost.beginDate = JodaUtils.formatDate(filter.beginDate);
		hotelListPost.endDate = JodaUtils.formatDate(filter.endDate);
		// The guest id is added only for a logged-in user; onInitCacheEvent fills in the member
		// fields later.
		if(User.currentUser().isLoggedIn()) {
			hotelListPost.guestId = User.currentUser().GuestId;
		}
		
		// 首次安装App获取城市列表
		if(TextUtils.isEmpty(userPrefs.getLastCityId())) {
			// With no saved city, the picker opens in first-use mode. Its result codes are handled
			// by the FIRST_SELECT_CITY branches of onActivityResult.
			Intent i = new Intent(mContext, CityListActivity.class);
			i.putExtra("first_use_app", true);
			startActivityForResult(i, FIRST_SELECT_CITY);
		} else {
			lastTimeStamp = appPrefs.getCityPOITimestamp(userPrefs.getLastCityId());
			// Cached POI data is reused only when two things hold: the version stored for this
			// city equals the session value under CITY_POI_TIMESTAMP_KEY, and a cached copy
			// exists. Otherwise GetCityPOIEvent fetches it again.
			if(lastTimeStamp != null && lastTimeStamp.equals(app.session.get(String.format(Constant.CITY_POI_TIMESTAMP_KEY, userPrefs.getLastCityId())))) {
				if(appPrefs.getCityPOI() != null) {
					app.session.put("city_poi", appPrefs.getCityPOI());
				} else {
					eventBus.post(new GetCityPOIEvent(userPrefs.getLastCityId()));
				}
			} else {
				eventBus.post(new GetCityPOIEvent(userPrefs.getLastCityId()));
			}
		    // Orders and coupons are loaded only when a city was already saved, so the first-use
		    // path skips them.
		    eventBus.post(new InitCacheEvent());
		}
		
		// Geocoding and the banner fetch run on every view creation, whether or not a city is
		// saved.
		mLocation = (BDLocation) app.session.get("gps_cur_location");
		eventBus.post(new GeocodeEvent(mLocation));
		AsyncTaskExecutor.executeAsyncTask(new GetBannersTask(), new String[0]);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume is skipped because initData has just painted the form. Later resumes
		// repaint dates, room count and city from the current filter values and copy the city id
		// into MainActivity.
		if(firstResume) {
			firstResume = false;
		} else {
			filter = HotelFilter.getInstance();
			checkInDateBox.updateDate(filter.beginDate);
			checkOutDateBox.updateDate(filter.endDate);
			roomAmountView.setText(filter.scheduledNum+"");
			selCityItem = AppUtil.getCityItem(filter.city);
			selectCityNameView.setText(selCityItem.CITY_NAME);
			((MainActivity) mContext).selectCityId = selCityItem.CITY_ID;
		} 
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from the city list carries only a city name, which AppUtil.getCityId maps to
		// an id. Every city change fetches POI data for the new id and posts
		// ClearAutoCompleteEvent, which drops the chosen place.
		if(requestCode == CITY_LIST_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			if(data != null) {
				selectCityNameView.setText(data.getStringExtra("select_city_name"));
				((MainActivity) mContext).selectCityId = AppUtil.getCityId(data.getStringExtra("select_city_name"));
				hotelListPost.city = ((MainActivity) mContext).selectCityId;
				filter.city = ((MainActivity) mContext).selectCityId;
				selCityItem = AppUtil.getCityItem(hotelListPost.city);
				eventBus.post(new GetCityPOIEvent(((MainActivity) mContext).selectCityId));
				eventBus.post(new ClearAutoCompleteEvent());
				// The event name uses MainActivity.selectCityName, which this branch does not
				// update.
				trackEvent(PAGE_NAME+((MainActivity) mContext).selectCityName+"_SelectCity", 1);
			}
		} else if(requestCode == CITY_LIST_REQUEST_CODE && resultCode == 1) {
			if(data != null) {
				selCityItem = (CityListRS.CityItem) data.getSerializableExtra("select_city");
				selectCityNameView.setText(selCityItem.CITY_NAME);
				((MainActivity) mContext).selectCityId = selCityItem.CITY_ID;
				hotelListPost.city = ((MainActivity) mContext).selectCityId;
				filter.city = ((MainActivity) mContext).selectCityId;
				eventBus.post(new GetCityPOIEvent(((MainActivity) mContext).selectCityId));
				eventBus.post(new ClearAutoCompleteEvent());
				trackEvent(PAGE_NAME+((MainActivity) mContext).selectCityName+"_SelectCity", 1);
			}
		} else if(requestCode == CKECK_IN_REQUEST_CODE) {
			if(data != null) {
				app.session.put("refresh_status", false);
				filter.beginDate = JodaUtils.parseDate(userPrefs.getCheckInDate());
				filter.endDate = JodaUtils.parseDate(userPrefs.getCheckOutDate());
				checkInDateBox.updateDate(filter.beginDate);
				checkOutDateBox.updateDate(filter.endDate);
				hotelListPost.beginDate = userPrefs.getCheckInDate();
				hotelListPost.endDate = userPrefs.getCheckOutDate();
				trackEvent(PAGE_NAME+userPrefs.getCheckInDate()+"_BeginDate", 1);
				trackEvent(PAGE_NAME+userPrefs.getCheckOutDate()+"_EndDate", 1);
			}
		} else if(requestCode == CKECK_OUT_REQUEST_CODE) {
			// A check-out pick changes only the end date; the begin date stays as it was.
			if(data != null) {
				app.session.put("refresh_status", false);
				filter.endDate = JodaUtils.parseDate(userPrefs.getCheckOutDate());
				checkOutDateBox.updateDate(filter.endDate);
				hotelListPost.endDate = userPrefs.getCheckOutDate();
				trackEvent(PAGE_NAME+userPrefs.getCheckOutDate()+"_EndDate", 1);
			}
		} else if(requestCode == FIRST_SELECT_CITY && resultCode == Activity.RESULT_OK) {
			// RESULT_OK from the first-run picker carries both the name and the id as extras, so
			// no lookup is needed.
			if(data != null) {
				((MainActivity) mContext).selectCityName = data.getStringExtra("select_city_name");
				((MainActivity) mContext).selectCityId = data.getStringExtra( "select_city_id");
				selectCityNameView.setText(((MainActivity) mContext).selectCityName);
				hotelListPost.city = ((MainActivity) mContext).selectCityId;
				filter.city = ((MainActivity) mContext).selectCityId;
				selCityItem = AppUtil.getCityItem(hotelListPost.city);
				eventBus.post(new GetCityPOIEvent(((MainActivity) mContext).selectCityId));
			}
		} else if(requestCode == FIRST_SELECT_CITY && resultCode == 1) {
			if(data != null) {
				selCityItem = (CityListRS.CityItem) data.getSerializableExtra("select_city");
				((MainActivity) mContext).selectCityName = selCityItem.CITY_NAME;
				((MainActivity) mContext).selectCityId = selCityItem.CITY_ID;
				selectCityNameView.setText(((MainActivity) mContext).selectCityName);
				hotelListPost.city = ((MainActivity) mContext).selectCityId;
				filter.city = ((MainActivity) mContext).selectCityId;
				eventBus.post(new GetCityPOIEvent(((MainActivity) mContext).selectCityId));
			}
		} else if(requestCode == FIRST_SELECT_CITY && resultCode == FIRST_SELECT_CITY_RESULT_CODE) {
			// Result code 100 from the first-run picker posts a logout and does not set a city.
			eventBus.post(new LogoutEvent());
		}  else if(requestCode == FIRST_SELECT_CITY && resultCode == Activity.RESULT_CANCELED) {
			((MainActivity) mContext).selectCityId = "3100";
			// Cancelling the first-run picker falls back to a fixed city id. The form then
			// proceeds as if that city had been chosen, including the POI fetch.
			hotelListPost.city = ((MainActivity) mContext).selectCityId;
			filter.city = ((MainActivity) mContext).selectCityId;
			selCityItem = AppUtil.getCityItem(hotelListPost.city);
			selectCityNameView.setText(selCityItem.CITY_NAME);
			eventBus.post(new GetCityPOIEvent(hotelListPost.city));
		}  else if(requestCode == AUTOCOMPLETE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// The label changes only when a POI came back. With a null poi, the previous label
			// text stays while the field is cleared.
			poi = (CityPOI.POI) data.getSerializableExtra("POI");
			needToPassKeyWord = data.getBooleanExtra("need_to_pass_keyword", false);
			if(poi != null) {
				selectRegionNameView.setText(poi.PlaceName);
			}
		} 
	}
	
	@Subscribe(ThreadMode.BackgroundThread)  
	public void onGetCityPOI(GetCityPOIEvent e) {
		// Runs on a background thread as the annotation declares, and only starts GetCityPOITask
		// for the event's city id.
		AsyncTaskExecutor.executeAsyncTask(new GetCityPOITask(), e.cityId);
    } 
	
	@Subscribe(ThreadMode.BackgroundThread)  
	public void onGeocodeCity(GeocodeEvent event) {
		// A null event or location is ignored and the session keys stay as they were, so the
		// nearby row keeps taking its geocode path.
		if(event != null && event.location != null) {
			String curCity = AppUtil.getLocalCityFromBaidu(event.location.getLatitude()+"", event.location.getLongitude()+"");
			L.i("curCity="+curCity);
			app.session.put("cur_cityname", curCity);
			app.session.put("cur_cityid", AppUtil.getCityId(curCity));
		}
	} 
	
	@Subscribe(ThreadMode.BackgroundThread)  
	public void onInitCacheEvent(InitCacheEvent e) {
		// Logged-in users get their member fields copied into the request and a fetch of recent
		// orders. Coupons are fetched for every user who is not an enterprise user, whether logged
		// in or not.
		if(User.currentUser().isLoggedIn()) {
			hotelListPost.guestId = User.currentUser().GuestId;
			// MemberClass must hold a decimal integer string; Integer.parseInt throws otherwise.
			hotelListPost.memberclass = Integer.parseInt(User.currentUser().MemberClass);
			hotelListPost.memberCardClass = User.currentUser().MemberCardClass;
			AsyncTaskExecutor.executeAsyncTask(new GetOrdersTask(), new String[0]);
		}
		if(!User.currentUser().isEnterpriseUser()) {
			AsyncTaskExecutor.executeAsyncTask(new GetCouponsTask(), new String[0]);
		}
	} 
	
	@Subscribe
	public void onClearAutoCompleteEvent(ClearAutoCompleteEvent event) {
		// Unlike the other subscribers it names no thread mode; it resets the placeholder label
		// and forgets the chosen place, so the next search sends no POI.
		selectRegionNameView.setText("商圈、行政区、地铁等");
		poi = null;
	}
	
	class GetCityPOITask extends BaseAsyncTask<String, String[], Integer> {
		/**
		 * city is kept so onPostExecute can store the version under the id that was requested.
		 */
		private String city;
		private CityPOIResponse cityPOIResponse;

		@Override
		protected Integer onExecute(String... params) {
			// Only the first parameter is read, and it is the city id passed in by onGetCityPOI.
			city = params[0];
			try {
				UrlBuilder builder = new UrlBuilder(APIConstant.GET_CITY_POI);
				builder = AppUtil.getUrlBuilder(builder);
				builder.parameter("city", city);
				String urlString = builder.buildUrl();
				RestClient.get(urlString, new HttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						try {
							cityPOIResponse = RestUtil.parseAs(CityPOIResponse.class, content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException error) {

					}
				});

				// The response field is checked right after RestClient.get returns. While it is
				// still null, because no success callback ran or parsing failed, the task returns
				// -2 and onPostExecute stores nothing.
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
			// On success the POI list goes into the session and the preferences together with
			// foot.version. initData later compares that version to decide whether to reuse the
			// cache.
			if (result != null && result.intValue() == 1) {
				if(cityPOIResponse.result != null) {
					app.session.put("city_poi", cityPOIResponse.result);
					appPrefs.setCityPOITimestamp(city, cityPOIResponse.foot.version);
					appPrefs.setCityPOI(cityPOIResponse.result);
				}
			} 
		}
	}
	
	class GetOrdersTask extends BaseAsyncTask<String, String[], Integer> {

		@Override
		protected Integer onExecute(String... params) {
			try {
				// Asks for the first 10 orders from 1970-01-01 up to the session's server date,
				// reformatted through parse and format.
				String serverTime = (String) app.session.get("server_date");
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

				// Uses API version "2.0" and adds a signKey parameter computed as the MD5 of the
				// JSON body that is posted.
				UrlBuilder builder = AppUtil.getUrlBuilder(new UrlBuilder(APIConstant.ORDER_LIST_PATH), "2.0");
				builder.parameter("signKey", Md5Encrypt.getInstance().getMd5(postBody));

				String urlString = builder.buildUrl();
				RestClient.post(urlString, postBody, new HttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						try {
							orderListResponse = RestUtil.parseAs(OrderListResponse.class, content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException error) {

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
			if (result != null && result.intValue() == 1) {
				// The order list is stored only when it is non-empty, but server_date is replaced
				// by foot.operationTime on every successful parse.
				if(orderListResponse.result != null) {
					if(Lists.isNoBlank(orderListResponse.result.ResvList)) {
						app.session.put("order_list", orderListResponse.result.ResvList);
					}
				}
				app.session.put("server_date", orderListResponse.foot.operationTime);
			} 
		}
	}
	
	class GetCouponsTask extends BaseAsyncTask<String, String[], Integer> {

		@Override
		protected Integer onExecute(String... args) {
			try {
				JSONObject postBody = new JSONObject();
				// The username is UserID, or the mobile number when UserID is empty. The mobile
				// number is always sent as well.
				if(TextUtils.isEmpty(User.currentUser().UserID)) {
					postBody.put("username", User.currentUser().TelMobile);
				} else {
					postBody.put("username", User.currentUser().UserID);
				}
				postBody.put("mobile", User.currentUser().TelMobile);
				
				UrlBuilder builder = AppUtil.getUrlBuilder(new UrlBuilder(APIConstant.GET_COUPONS_PATH), "2.0");
				builder.parameter("signKey", Md5Encrypt.getInstance().getMd5(postBody));
				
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
					public void onFail(RestException error) {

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
			// Results are used only when Stauts is 1. coupon_num is set only for a positive count,
			// and the coupon list and server_date are updated only when the list is non-empty.
			if (result != null && result.intValue() == 1 && couponRS.result != null && couponRS.result.Stauts == 1) {
				if(couponRS.result.kcouponsv > 0) {
					app.session.put("coupon_num", couponRS.result.kcouponsv);
				} 
				if(Lists.isNoBlank(couponRS.result.couponsDt)) {
					app.session.put("coupon_list", couponRS.result.couponsDt);
					app.session.put("server_date", couponRS.foot.operationTime);
				}
			}  
		}
	}
	
	class GetBannersTask extends BaseAsyncTask<String, String[], Integer> {

		@Override
		protected Integer onExecute(String... args) {

			try {
				UrlBuilder builder = new UrlBuilder(APIConstant.GET_BANNERS);
				builder = AppUtil.getUrlBuilder(builder);
				String urlString = builder.buildUrl();
				RestClient.get(urlString, new HttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						try {
							getBannersResponse = RestUtil
									.parseAs(GetBannersResponse.class,
											content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException error) {

					}
				});

				if (getBannersResponse == null) {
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
			if (result != null && result.intValue() == 1) {
				// Image URLs are collected in result order and handed to the indicator, which is
				// shown only when at least one banner came back.
				if(getBannersResponse!=null&&Lists.isNoBlank(getBannersResponse.result)) {
					urlList = new ArrayList<String>();
					for(GetBannersResponse.Banner banner : getBannersResponse.result) {
						urlList.add(banner.imageUrl);
					}
					imageIndicatorView.setupLayoutByImageUrl(urlList);
					imageIndicatorView.show();
				}
			} 
		}
	}
}
