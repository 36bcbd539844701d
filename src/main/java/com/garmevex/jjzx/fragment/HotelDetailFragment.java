/*
 * Shows a hotel's detail screen. The selected hotel comes from the fragment arguments. Name,
 * address and distance from the session GPS fix are shown at once, and room rows, description,
 * phone and images arrive from a signed REST request run as an async task. Requests start through
 * UpdateHotelDetailEvent: once at creation and again on each later resume. On success the server's
 * operation date is stored in the session and used to push stale check-in and check-out dates
 * forward in UserPrefs and HotelFilter. Room rows open the booking screen with the room and hotel
 * as extras.
 */
package com.garmevex.jjzx.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.eventbus.Subscribe;
import cn.salesuite.saf.http.rest.HttpResponseHandler;
import cn.salesuite.saf.http.rest.RestClient;
import cn.salesuite.saf.http.rest.RestException;
import cn.salesuite.saf.http.rest.RestUtil;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.utils.AsyncTaskExecutor;
import cn.salesuite.saf.utils.JodaUtils;
import cn.salesuite.saf.utils.Lists;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.garmevex.jjzx.activity.DisplayHotelActivity;
import com.garmevex.jjzx.activity.HotelBookingActicity;
import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.adapter.HotelImagePagerAdapter;
import com.garmevex.jjzx.app.BaseAsyncTask;
import com.garmevex.jjzx.app.BaseFragment;
import com.garmevex.jjzx.config.APIConstant;
import com.garmevex.jjzx.config.Constant;
import com.garmevex.jjzx.domain.HotelDetailPost;
import com.garmevex.jjzx.domain.HotelDetailResponse;
import com.garmevex.jjzx.domain.HotelFilter;
import com.garmevex.jjzx.domain.HotelsResponse;
import com.garmevex.jjzx.domain.Room;
import com.garmevex.jjzx.domain.User;
import com.garmevex.jjzx.domain.event.RemoveHotelDetailFragmentEvent;
import com.garmevex.jjzx.domain.event.UpdateHotelDetailEvent;
import com.garmevex.jjzx.menu.MenuManager;
import com.garmevex.jjzx.prefs.UserPrefs;
import com.garmevex.jjzx.ui.ImageViewPager;
import com.garmevex.jjzx.ui.SAutoBgButton;
import com.garmevex.jjzx.ui.dialog.RoomTypeDialog;
import com.garmevex.jjzx.util.AppUtil;
import com.garmevex.jjzx.util.Md5Encrypt;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class HotelDetailFragment extends BaseFragment {
	public static final String SELECT_HOTEL = "select_hotel";
	public static final String BundleHotelKey = "com.garmevex.jjzx.currentHotelKey";
	public static final String BundleSelectedRoomKey = "com.garmevex.jjzx.selectedRoom";
	/**
	 * Room.Type codes that choose the row badges in setRoom.
	 */
	private static final String HUNDRED_YUAN_ROOM = "1";
	private static final String SPECIAL_ROOM = "0";
	private static final String HALF_THE_ROOM = "DISG41";
	private LayoutInflater mInflater;
	private static final String PAGE_NAME = "Android_HotelDetailPage_";

	@InjectView(id = R.id.address)
	private TextView addressView;

	@InjectView(id = R.id.distance)
	private TextView distanceView;

	@InjectView(id = R.id.image_pager)
	private ImageViewPager viewPager;

	@InjectView(id = R.id.btn_right)
	private SAutoBgButton customerServiceView;

	@InjectView(id = R.id.title_logo)
	private ImageView titleLogoView;

	@InjectView(id = R.id.hotel_name)
	private TextView hotelNameView;

	@InjectView(id = R.id.hotel_tel)
	private TextView hotelTelView;

	@InjectView(id = R.id.hotel_desc)
	private TextView hotelDescView;

	@InjectView(id = R.id.room_info_part)
	private LinearLayout roomInfo;

	@InjectView(id=R.id.room_location)
	private RelativeLayout roomlocationLayout;

	/**
	 * Latest detail request; each update event replaces it.
	 */
	private GetHotelDetailTask hotelDetailsTask;

	private HotelDetailPost dataPost;
	/**
	 * Written by the background task, then read in onPostExecute and by the hotel phone click
	 * listener.
	 */
	private HotelDetailResponse hotelDetailResponse;
	private HotelsResponse.Hotel currentHotel;
	/**
	 * Static copy of the bundle passed to newInstance last; each instance reads its own
	 * fragment arguments.
	 */
	private static Bundle bundle;
	private RoomTypeDialog roomTypeDialog;
	private HotelFilter filter;
	private UserPrefs userPrefs;

	private BDLocation mLocation;

	public static HotelDetailFragment newInstance(Bundle b) {
		HotelDetailFragment fragment = new HotelDetailFragment();
		bundle = b;
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		View v = inflater.inflate(R.layout.fragment_hotel_detail, container, false);
		Injector.injectInto(this, v);

		// The hotel must be under SELECT_HOTEL in the arguments; initViews dereferences it without
		// a null check.
		currentHotel = (HotelsResponse.Hotel) getArguments().get(HotelDetailFragment.SELECT_HOTEL);
		filter = HotelFilter.getInstance();
		initViews();
		initData();
		return v;
	}

	private void initViews() {
		userPrefs = UserPrefs.get(mContext);
		hotelNameView.setText(currentHotel.Name);
		addressView.setText(currentHotel.Addr);
		// 设置距离
		mLocation = (BDLocation) app.session.get("gps_cur_location");
		// A 0,0 fix is treated as no location.
		if (mLocation != null && (mLocation.getLatitude()!=0.00 || mLocation.getLongitude()!=0.00)) {
			// Example: 2345 m gives "2.3 km", 150000 m gives "150 km", and 850 m gives "850 m".
			// Hotel coordinates are strings, so a non-numeric value throws NumberFormatException
			// here.
			float result = AppUtil.distanceBetween(Double.parseDouble(currentHotel.HotelLatitude),
					Double.parseDouble(currentHotel.HotelLongitude), mLocation.getLatitude(), mLocation.getLongitude());
			if (result >= 1000) {
				float kmDistance = result / 1000;
				if (kmDistance < 100) {
					distanceView.setText("距我"+String.format("%.1f km", kmDistance));
				} else {
					distanceView.setText("距我"+String.format("%.0f km", kmDistance));
				}

			} else {
				distanceView.setText("距我"+String.format("%.0f m", result));
			}
		} else {
			distanceView.setText("距离未知");
		}
		
		roomlocationLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(mContext,DisplayHotelActivity.class);
				i.putExtra(SELECT_HOTEL, currentHotel);
				startActivity(i);	
			}
		});

		// Brands without a case keep the layout's default logo.
		switch (currentHotel.Brand) {
		case Constant.HotelBrandBaiYuLan:
			titleLogoView.setBackgroundResource(R.drawable.logo_baiyulan);
			break;
		case Constant.HotelBrandBaiShi:
			titleLogoView.setBackgroundResource(R.drawable.logo_baishikuaijie);
			break;
		case Constant.HotelBrandJinGuang:
			titleLogoView.setBackgroundResource(R.drawable.logo_jinguang);
			break;
		case Constant.HotelBrandBrareNia:
			titleLogoView.setBackgroundResource(R.drawable.logo_jinjiangjiudian);
			break;
		case Constant.HotelBrandShiShangLv:
			titleLogoView.setBackgroundResource(R.drawable.logo_shishanglv);
			break;
		case Constant.HotelBrandDuCheng:
			titleLogoView.setBackgroundResource(R.drawable.logo_ducheng);
			break;
		default:
			break;
		}

		customerServiceView.setVisibility(View.VISIBLE);
		customerServiceView.setText(R.string.customer_service);
		customerServiceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:4000000000"));
				startActivity(phoneIntent);
			}
		});
		Drawable phoneImg = getResources().getDrawable(R.drawable.phone);
		phoneImg.setBounds(0, 0, phoneImg.getMinimumWidth(), phoneImg.getMinimumHeight());
		customerServiceView.setCompoundDrawables(phoneImg, null, null, null);
		
		hotelTelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the phone does nothing until a detail response with at least one result
				// and a UnitSingle has arrived.
				if (hotelDetailResponse != null && Lists.isNoBlank(hotelDetailResponse.result)) {
					HotelDetailResponse.HotelDetailResult hotelDetail = hotelDetailResponse.result.get(0);
					if (hotelDetail.UnitSingle != null) {
						Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri
								.parse("tel:" + hotelDetail.UnitSingle.Tel));
						startActivity(phoneIntent);
					}
				}
			}
		});
	}

	private void initData() {
		// Posts the first refresh; onResume skips its first call, so the data is not requested
		// twice on creation.
		app.session.put("display_hotel_detail_fragment", true);
		eventBus.post(new UpdateHotelDetailEvent());
	}

	@Subscribe
	public void onRemoveHotelDetailFragmentEvent(RemoveHotelDetailFragmentEvent event) {
		// Removes the fragment tagged with the hotel-detail menu title, which is not necessarily
		// this instance, using slide animations.
		Fragment fragment = getFragmentManager().findFragmentByTag(MenuManager.MenuType.HOTEL_DETAIL.getTitle());
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out,
				R.anim.slide_right_in, R.anim.slide_left_out);
		ft.remove(fragment);
		ft.commit();
	}

	@Subscribe
	public void onUpdateHotelDetailEvent(UpdateHotelDetailEvent event) {
		// A new post object is built each time, so login state, dates and location are read fresh
		// on every refresh.
		dataPost = new HotelDetailPost();
		dataPost.unitId = currentHotel.Id;
		// Without a GPS fix the client coordinates keep their defaults.
		if (mLocation != null) {
			dataPost.clientLatitude = mLocation.getLatitude();
			dataPost.clientLongitude = mLocation.getLongitude();
		}
		if (User.currentUser().isLoggedIn()) {
			dataPost.loginId = User.currentUser().GuestId;
			// MemberClass is a string; a non-integer value throws NumberFormatException.
			dataPost.memberclass = Integer.parseInt(User.currentUser().MemberClass);
		}
		dataPost.beginDate = filter.getBeginDateString();
		dataPost.endDate = filter.getEndDateString();
		// Screens with density 3.0 or more request the "M" image size instead of "S".
		if (Constant.density >= 3.0) {
			dataPost.imgSize = "X,M";
		} else {
			dataPost.imgSize = "X,S";
		}
		dataPost.scheduledNum = filter.scheduledNum;

		if (event.showDialog) {
			hotelDetailsTask = new GetHotelDetailTask(dataPost, showDialog(mContext));
		} else {
			hotelDetailsTask = new GetHotelDetailTask(dataPost);
		}
		AsyncTaskExecutor.executeAsyncTask(hotelDetailsTask);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (firstResume) {
			firstResume = false;
		} else {
			// Later resumes refresh with an event built from false; the handler then uses the
			// dialog-less task whenever event.showDialog is false.
			eventBus.post(new UpdateHotelDetailEvent(false));
		}
	}

	public void setRoom(List<Room> roomSingleList) {
		// Clears previous rows so a refresh replaces the list instead of appending to it.
		roomInfo.removeAllViews();
		int i = 0;
		for (final Room room : roomSingleList) {
			View v = mInflater.inflate(R.layout.row_room, roomInfo, false);
			ImageView roomImage = (ImageView) v.findViewById(R.id.room_image);
			app.imageLoader.displayImage(room.RoomImg, roomImage, R.drawable.room_default_image);

			ImageView specailIcon = (ImageView) v.findViewById(R.id.specail_icon);
			// IsFullRoom equal to 0 shows the special icon; any other value hides it.
			if (room.IsFullRoom == 0) {
				specailIcon.setVisibility(View.VISIBLE);
			} else {
				specailIcon.setVisibility(View.GONE);
			}
			TextView roomtype = (TextView) v.findViewById(R.id.room_type);
			roomtype.setText(room.RmTpName);
			TextView retailPrice = (TextView) v.findViewById(R.id.retail_price);
			retailPrice.setText("门市价:" + String.format("%.0f", room.RackPrice) + "元/晚");
			TextView price = (TextView) v.findViewById(R.id.price);
			// Shown price comes from getPrice, rounded to whole yuan with %.0f, e.g. 199.6 shows
			// "200元/晚".
			price.setText(String.format("%.0f", getPrice(room)) + "元/晚");

			// Alternates backgrounds: the first row (i = 0) gets cell1, the second gets cell0, and
			// so on.
			v.setBackgroundResource(i % 2 == 1 ? R.drawable.selector_hotel_cell0 : R.drawable.selector_hotel_cell1);

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					trackEvent(PAGE_NAME + "_SelectRoomId_" + room.RmTpId, 1);
					Intent bookingIntent = new Intent(mContext, HotelBookingActicity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(BundleSelectedRoomKey, room);
					bundle.putSerializable(BundleHotelKey, currentHotel);
					bookingIntent.putExtras(bundle);
					startActivity(bookingIntent);
				}
			});

			// 加入一些标志
			ImageView roomIcon = (ImageView) v.findViewById(R.id.room_icon);
			ImageView payIcon = (ImageView) v.findViewById(R.id.pay_icon);
			// SPECIAL_ROOM shows both icons, HUNDRED_YUAN_ROOM only the room icon, HALF_THE_ROOM
			// only the pay icon, and any other type neither.
			if (SPECIAL_ROOM.equals(room.Type)) {
				roomIcon.setVisibility(View.VISIBLE);
				roomIcon.setBackgroundResource(R.drawable.special_price_room_icon);
				payIcon.setVisibility(View.VISIBLE);
			} else if (HUNDRED_YUAN_ROOM.equals(room.Type)) {
				roomIcon.setVisibility(View.VISIBLE);
				roomIcon.setBackgroundResource(R.drawable.hundred_yuan_room_icon);
				payIcon.setVisibility(View.GONE);
			} else if (HALF_THE_ROOM.equals(room.Type)) {
				roomIcon.setVisibility(View.GONE);
				payIcon.setVisibility(View.VISIBLE);
			} else {
				roomIcon.setVisibility(View.GONE);
				payIcon.setVisibility(View.GONE);
			}
			roomInfo.addView(v);
			i++;
		}
	}

	private float getPrice(Room room) {
		// Logged-in users who are not web members see MemPrice; guests and web members see
		// WebPrice.
		if (User.currentUser().isLoggedIn() && !User.currentUser().isWebMember()) {
			return room.MemPrice;
		} else {
			return room.WebPrice;
		}
	}

	/**
	 * Fetches hotel details in the background. Success fills the outer hotelDetailResponse and
	 * result 1; any failure returns -2 and leaves the screen unchanged.
	 */
	class GetHotelDetailTask extends BaseAsyncTask<String, String[], Integer> {

		private HotelDetailPost dataPost;
		private HotelDetailResponse receivedResponse;

		private GetHotelDetailTask(HotelDetailPost dataPost) {
			this.dataPost = dataPost;
		}

		private GetHotelDetailTask(HotelDetailPost dataPost, Dialog dialog) {
			super(dialog);
			this.dataPost = dataPost;
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				UrlBuilder builder = AppUtil.getUrlBuilder(new UrlBuilder(APIConstant.HOTEL_DETAIL_PATH), "2.1");
				// The signKey is the MD5 of the post object, URL-encoded before it is added as a
				// query parameter.
				String md5Str = Uri.encode(Md5Encrypt.getInstance().getMd5(dataPost));
				builder.parameter("signKey", md5Str);
				final String urlString = builder.buildUrl();
				RestClient.post(urlString, (JSONObject) JSONObject.toJSON(dataPost), new HttpResponseHandler() {

					@Override
					public void onSuccess(String content) {

						try {
							// 把返回的数据封装成类似字典的类
							receivedResponse = RestUtil.parseAs(HotelDetailResponse.class, content);
						} catch (IOException e) {

							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException error) {

					}
				});
				// receivedResponse is non-null only if onSuccess ran and parsed the body before
				// post returned. A failed request, a parse error or a callback that has not run
				// yet all end here as -2.
				if (receivedResponse == null) {
					throw new IOException();
				}
				hotelDetailResponse = receivedResponse;
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Anything other than 1 leaves the views untouched.
			if (result == null || result.intValue() != 1) {
				return;
			}
			// Only the first result is shown; an empty or missing list leaves the views and dates
			// untouched.
			if (Lists.isNoBlank(hotelDetailResponse.result)) {
				HotelDetailResponse.HotelDetailResult hotelDetail = hotelDetailResponse.result.get(0);

				// set desc.
				if (hotelDetail.UnitSingle != null) {
					hotelDescView.setText(hotelDetail.UnitSingle.APPAbout);
				}

				// set hotel tel
				if (hotelDetail.UnitSingle != null) {
					hotelTelView.setText(hotelDetail.UnitSingle.Tel);
					hotelTelView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				}

				// set rooms and hotel images
				setRoom(hotelDetail.RoomSingleList);
				HotelImagePagerAdapter adapter = new HotelImagePagerAdapter(hotelDetail.HotelImgList);
				viewPager.setAdapter(adapter);
				// checkDate reads this session value, so it must be stored first.
				app.session.put("server_date", hotelDetailResponse.foot.operationTime);
				checkDate();
			}

		}
	}

	private void checkDate() {
		// Server date, stored check-in and stored check-out are parsed with the same JodaUtils
		// helpers.
		Date tempDate = JodaUtils.parseDate((String) app.session.get("server_date"));
		Date beginDate = JodaUtils.parseDate(userPrefs.getCheckInDate());
		Date endDate = JodaUtils.parseDate(userPrefs.getCheckOutDate());

		if (JodaUtils.compareIsBefore(tempDate, beginDate, 2)//系统中的时间比默认入住时间小
				|| JodaUtils.formatDate(tempDate).equals(JodaUtils.formatDate(beginDate))) {//或者系统时间和默认入住时间相同
		} else {
			beginDate = tempDate;
			if (JodaUtils.compareIsBefore(tempDate, endDate, 2)) {//系统时间，比默认的离店时间早
				userPrefs.setCheckInDate(JodaUtils.formatDate(beginDate));
			} else {
				endDate = JodaUtils.addDay(beginDate, 1);
				userPrefs.setCheckInDate(JodaUtils.formatDate(beginDate));
				userPrefs.setCheckOutDate(JodaUtils.formatDate(endDate));
			}
			// The shared filter gets the adjusted dates too, so later requests use them.
			HotelFilter filter = HotelFilter.getInstance();
			filter.beginDate = beginDate;
			filter.endDate = endDate;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the room type dialog if one was created, so it is not left showing once the
		// fragment is destroyed.
		if (roomTypeDialog != null) {
			roomTypeDialog.dismiss();
		}
	}

}
