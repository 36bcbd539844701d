/*
 * Drives the booking form for one room of one hotel: it shows the room, stay dates and price, lets
 * the user change dates, room count (1 to 3), coupon and guest details, and submits the order.
 * Most changes follow one sequence: drop or reset the coupon, raise the updatingRoomStatus and
 * updatingCouponStatus flags, refresh the price and submit button, then restart the coupon and
 * room-status requests. RequestRoomStatusTask fills livingRooms and roomStatus, which
 * updatePriceAmount and updateOrderButton read, while RequestAvailableCouponTask fills the coupons
 * list handed to the coupon picker. Stay dates and room count live in the shared HotelFilter
 * instance and the stored check-in and check-out strings, so other screens see the same values.
 * Logged-out users get a login prompt and, on submit, a member check that either places a guest
 * order or sends them to log in.
 */
package com.garmevex.jjzx.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.http.CommHttpClient;
import cn.salesuite.saf.http.HttpJsonPost;
import cn.salesuite.saf.http.rest.HttpResponseHandler;
import cn.salesuite.saf.http.rest.RestClient;
import cn.salesuite.saf.http.rest.RestException;
import cn.salesuite.saf.http.rest.RestUtil;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.log.L;
import cn.salesuite.saf.utils.AsyncTaskExecutor;
import cn.salesuite.saf.utils.JodaUtils;
import cn.salesuite.saf.utils.SAFUtils;
import cn.salesuite.saf.utils.StringUtils;
import cn.salesuite.saf.utils.ViewUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.garmevex.jjzx.R;
import com.garmevex.jjzx.app.BaseActivity;
import com.garmevex.jjzx.app.BaseAsyncTask;
import com.garmevex.jjzx.config.APIConstant;
import com.garmevex.jjzx.config.Constant;
import com.garmevex.jjzx.domain.AvailableCouponGroup;
import com.garmevex.jjzx.domain.AvailableCouponsResponse;
import com.garmevex.jjzx.domain.AvailableCouponsResponse2;
import com.garmevex.jjzx.domain.HashResultHttpResponse;
import com.garmevex.jjzx.domain.HotelDetailPost;
import com.garmevex.jjzx.domain.HotelDetailResponse;
import com.garmevex.jjzx.domain.HotelFilter;
import com.garmevex.jjzx.domain.HotelsResponse;
import com.garmevex.jjzx.domain.Order;
import com.garmevex.jjzx.domain.OrderDetail;
import com.garmevex.jjzx.domain.Room;
import com.garmevex.jjzx.domain.RoomStatusResponse;
import com.garmevex.jjzx.domain.SubmitOrderResponse;
import com.garmevex.jjzx.domain.User;
import com.garmevex.jjzx.domain.event.SearchHotelEvent;
import com.garmevex.jjzx.prefs.UserPrefs;
import com.garmevex.jjzx.task.UserActionTask;
import com.garmevex.jjzx.ui.DateBox;
import com.garmevex.jjzx.ui.dialog.LoginTipDialog;
import com.garmevex.jjzx.ui.dialog.OrderRoomDetailDialog;
import com.garmevex.jjzx.util.AppUtil;
import com.garmevex.jjzx.util.Md5Encrypt;
import com.garmevex.jjzx.util.ServerURIBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HotelBookingActicity extends BaseActivity{
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the returning screen
	 * apart only by these values (1, 2, 3, 11, 12, 101), so each must stay distinct from the
	 * others.
	 */
	public static int CHECK_IN_REQUEST_CODE = 1;
	public static int CHECK_OUT_REQUEST_CODE = 2;
	public static int CONTACT_REQUEST_CODE = 3;
	private static final int RegisterRequestCode = 11;
	private static final int LoginRequestCode = 12;
	private static final int CouponListRequestCode = 101;
	/**
	 * Bundle key under which the coupons list is serialized for the coupon picker.
	 */
	public static final String CurrentHotelCouponsKey = "com.garmevex.jjzx.currentHotelCoupon";
	/**
	 * Extra set to true on the order-detail intent opened after a successful submit.
	 */
	public static final String IS_FROM_BOOKING_ACTIVITY = "is_from_booking_activity";
	/**
	 * Passed to every requestRoomStatus call except the one in onResume, which passes true; only a
	 * true flag makes the finished room-status task call checkDate.
	 */
	private boolean isBackendFlag = false;
	/**
	 * 特价房
	 */
	private static final String SPECIAL_ROOM = "0";
	/**
	 * 一百元房
	 */
	private static final String HUNDRED_YUAN_ROOM = "1";
	/**
	 * 半价房
	 */
	private static final String HALF_THE_ROOM = "DISG41";
	/**
	 * Discounted and list totals of the last computed stay, written by updatePriceAmount and shown
	 * by the price-detail dialog.
	 */
	private int amount ;
	private int originAmount;
	private DateBox checkInDateBox;
	private DateBox checkOutDateBox;
	private LinearLayout checkInDateLayout;
	private LinearLayout checkOutDateLayout;
	/**
	 * 选中的优惠券组合
	 */
	private AvailableCouponGroup selectedCouponGroup;
	private TextView orderPriceCalculateLabel;
	private ImageView hotelImageView;
	private TextView hotelNameLabel;
	private TextView roomTypeLabel;
	/**
	 * 优惠券状态更新中
	 */
	private boolean updatingCouponStatus;
	/**
	 * 是否正在更新房价
	 */
	private boolean updatingRoomStatus;
	private TextView orderPriceAmount;
	private ImageView orderPriceInfoBtn;
	private RelativeLayout couponHolderLayout;
	private RelativeLayout couponChoosingLayout;
	private TextView availableCouponLabel;
	private RelativeLayout couponChosenLayout;
	private TextView couponTitleLabel;
	private EditText checkInPersonNameLabel;
	private EditText contactPhoneLabel;
	private ImageView couponDeselectButton;
	private ImageView titleLogoView;
	/**
	 *联系人 
	 */
	private ImageView contactView;
	private Button submitButton;
	private TextView remarkView;
	/**
	 * 选择的房间
	 */
	private Room selectedRoom;
	/**
	 * 满房相关信息
	 */
	private Room roomStatus;
	
	/**
	 * Latest room-status request; requestRoomStatus cancels it before starting another.
	 */
	private RequestRoomStatusTask roomStatusTask;
	/**
	 * 优惠券请求任务
	 */
	private RequestAvailableCouponTask couponTask;
	/**
	 * 所有优惠券初始信息
	 */
	private ArrayList<AvailableCouponGroup> coupons;
	
	/**
	 * The second shape is parsed only when the first parse fails or yields null, so usually just
	 * one of these two is non-null after a request.
	 */
	private AvailableCouponsResponse couponsResponse;
	private AvailableCouponsResponse2 couponsResponse2;
	/**
	 * Last room-status reply; its result entries each carry a date and that day's prices and feed
	 * the price-detail dialog.
	 */
	private RoomStatusResponse roomStatusResponse;
	/**
	 * Shared HotelFilter instance: the dates and scheduledNum changed here are seen by every other
	 * caller of getInstance().
	 */
	private HotelFilter filter;
	/**
	 * 当前酒店
	 */
	private HotelsResponse.Hotel currentHotel;
	/**
	 * 当前房间预订数量
	 */
	private int currentRoomNum;
	private SubmitOrderResponse submitOrderResponse;
	private HashResultHttpResponse memberStatusResponse;
	/**
	 * 是否正在提交订单
	 */
	private Boolean submittingOrder;
	private LoginTipDialog loginTipDialog;
	private ProgressDialog progressDialog;
	/**
	 * Entries of the last room-status reply; updatePriceAmount sums them and returns early while
	 * this is null or empty.
	 */
	private List<Room> livingRooms;
	private boolean isFirstRequest = true;
	LinearLayout roomNumBox;
	private TextView roomAmountLabel;
	private BDLocation mLocation;
	private HotelDetailResponse hotelDetailResponse;
	private HotelDetailPost dataPost;
	private GetHotelDetailTask hotelDetailsTask;
	private static final String PAGE_NAME = "Android_HotelBookingPage_";
	private UserPrefs userPrefs;
	
	/**
	 * setupViews must run before setupData, because setupData writes into the views it looks up;
	 * the 1 given to currentRoomNum here is overwritten there with the filter's count.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_booking);
		currentRoomNum = 1;
		setupViews();
		setupData();
		trackPageView(PAGE_NAME);
	}

	/**
	 * Looks up each view once; the two DateBox wrappers take over their layouts and get their own
	 * title text.
	 */
	private void setupViews()  {
		hotelImageView = (ImageView) findViewById(R.id.hotel_image);
		hotelNameLabel = (TextView) findViewById(R.id.hotel_name);
		roomTypeLabel = (TextView) findViewById(R.id.room_type);
		
		checkInDateLayout = (LinearLayout) findViewById(R.id.checkIn);
		checkInDateBox = new DateBox(checkInDateLayout);
		checkInDateBox.titleLabel.setText("入住日期"	);
		
		checkOutDateLayout = (LinearLayout) findViewById(R.id.checkOut);
		checkOutDateBox = new DateBox(checkOutDateLayout);
		checkOutDateBox.titleLabel.setText("离店日期");

		roomNumBox = (LinearLayout) findViewById(R.id.room_num_box);
		roomAmountLabel = (TextView) roomNumBox.findViewById(R.id.room_num);
		
		couponHolderLayout = (RelativeLayout) findViewById(R.id.coupon_row_holder);
		
		couponChoosingLayout = (RelativeLayout) findViewById(R.id.coupon_chosing);
		availableCouponLabel = (TextView) couponChoosingLayout.findViewById(R.id.coupon_amount);
		
		couponChosenLayout = (RelativeLayout) findViewById(R.id.coupon_chosen);
		couponTitleLabel = (TextView) couponChosenLayout.findViewById(R.id.coupon_title);
		couponDeselectButton = (ImageView) couponChosenLayout.findViewById(R.id.coupon_deselect);
		checkInPersonNameLabel = (EditText) findViewById(R.id.edit_name);
		checkInPersonNameLabel.setSelection(checkInPersonNameLabel.getText().length());
		contactPhoneLabel = (EditText) findViewById(R.id.edit_mobile);
		contactPhoneLabel.setSelection(contactPhoneLabel.getText().length());
		orderPriceAmount = (TextView) findViewById(R.id.order_amount);
		orderPriceCalculateLabel = (TextView) findViewById(R.id.order_price_calculate);
		orderPriceInfoBtn = (ImageView) findViewById(R.id.order_price_info);
		submitButton = (Button) findViewById(R.id.btn_submit_order);
		contactView = (ImageView) findViewById(R.id.contact);
		titleLogoView = (ImageView) findViewById(R.id.title_logo);
		remarkView = (TextView) findViewById(R.id.remark);
	}
	
	/**
	 * Requires the starting intent to carry the selected room and current hotel extras. Room
	 * status is marked pending before anything else so the first updateOrderButton call leaves
	 * submit disabled; all listeners are wired, then the first room-status request starts and the
	 * guest fields are filled.
	 */
	private void setupData() {
		updatingRoomStatus = true;
		final Bundle bundle = getIntent().getExtras();
		selectedRoom = (Room) bundle.get("com.garmevex.jjzx.selectedRoom");
		
		filter = HotelFilter.getInstance();
		currentHotel = (HotelsResponse.Hotel) bundle.get("com.garmevex.jjzx.currentHotelKey");
		app.imageLoader.displayImage(selectedRoom.RoomImg, hotelImageView, R.drawable.hotellist_default_image);
		hotelNameLabel.setText(currentHotel.Name);
		roomTypeLabel.setText(selectedRoom.RmTpName);
		
		roomAmountLabel.setText(filter.scheduledNum + "");
		currentRoomNum = filter.scheduledNum;
		userPrefs = UserPrefs.get(this);
		// Stay dates come from the stored strings rather than the filter, so the calendar screen's
		// saved choice is what is shown.
		filter.beginDate = JodaUtils.parseDate(userPrefs.getCheckInDate());
		filter.endDate = JodaUtils.parseDate(userPrefs.getCheckOutDate());
		
		checkInDateBox.updateDate(filter.beginDate);
		checkOutDateBox.updateDate(filter.endDate);
		
		// Picks the title logo by brand; any other brand keeps the layout's default background.
		switch(currentHotel.Brand) {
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
		
		// The calendar gets the stored date to start from; onActivityResult later rereads the
		// stored dates instead of reading the returned data.
		checkInDateLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				trackEvent(PAGE_NAME + "_Select_CheckInDate", 1);
				final Intent i = new Intent(HotelBookingActicity.this, CalendarActivity.class); 
				i.putExtra("type", CHECK_IN_REQUEST_CODE);
				Log.i(TAG,"userPrefs.getCheckInDate()="+userPrefs.getCheckInDate());
				i.putExtra("clicked_date", userPrefs.getCheckInDate());
				startActivityForResult(i, CHECK_IN_REQUEST_CODE);
				
			}
		});
		checkOutDateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				trackEvent(PAGE_NAME + "_Select_CheckOutDate", 1);
				final Intent i = new Intent(HotelBookingActicity.this, CalendarActivity.class); 
				i.putExtra("type", CHECK_OUT_REQUEST_CODE);
				Log.i(TAG,"userPrefs.getCheckOutDate()=" + userPrefs.getCheckOutDate());
				i.putExtra("clicked_date", userPrefs.getCheckOutDate());
				startActivityForResult(i, CHECK_OUT_REQUEST_CODE);
			}
		});

		// Opens the picker only once coupons have loaded and at least one exists.
		couponChoosingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (updatingCouponStatus || coupons == null || coupons.size() == 0) {
					return;
				}
				final Intent i = new Intent(HotelBookingActicity.this, AvailableCouponActivity.class);
				final Bundle bundle = new Bundle();
				bundle.putSerializable(CurrentHotelCouponsKey, coupons);
				i.putExtras(bundle);
				startActivityForResult(i, CouponListRequestCode);
			}
		});
		
		// Clearing the coupon reverts the price to coupon-free room status. deselectCoupon already
		// starts a request, and the one here replaces it through the cancel in requestRoomStatus.
		couponDeselectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deselectCoupon();
				updatePriceAmount();
				updateOrderButton();
				requestRoomStatus(isBackendFlag);
			}
			
		});
		
		// Rough total shown before room status arrives: price per night × nights × rooms, e.g. 199
		// × 2 × 2 → "796元"; %.0f rounds, so 199.5 for one night and one room shows "200元".
		// updatePriceAmount later overwrites it with server prices.
		orderPriceAmount.setText(String.format("%.0f", 
				(getPrice(selectedRoom) * subtract(filter.endDate, filter.beginDate) * currentRoomNum)) + "元");
		
		roomNumBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap cycles the count 1 → 2 → 3 → 1 and writes it into the shared filter.
				filter.scheduledNum ++;
				if (filter.scheduledNum > 3) {
					filter.scheduledNum = 1;
				}
				currentRoomNum = filter.scheduledNum;
				roomAmountLabel.setText(filter.scheduledNum + "");
				
				orderPriceAmount.setText(String.format("%.0f", 
						(getPrice(selectedRoom) * subtract(filter.endDate, filter.beginDate) * filter.scheduledNum)) + "元");
				// A new count invalidates any chosen coupon. Guests only need new room status;
				// logged-in users also refetch coupons, with both flags raised first so the submit
				// button and coupon row stay locked until the replies arrive.
				if (!User.currentUser().isLoggedIn()) {
					deselectCoupon();
					updatingRoomStatus = true;
					updatePriceAmount();
					updateOrderButton();
					requestRoomStatus(isBackendFlag);
					return;
				} else {
					updatingCouponStatus = true;
					updatingRoomStatus = true;
					deselectCoupon();
					updateOrderButton();
					requestCouponState();
					requestRoomStatus(isBackendFlag);
				}
			}
		});

		
		// Logged-in users fetch coupons; guests get the coupon rows hidden and a login prompt.
		if (User.currentUser().isLoggedIn()) {
			requestCouponState();
		} else {
			couponHolderLayout.setVisibility(View.GONE);
			couponChoosingLayout.setVisibility(View.GONE);
			loginTipDialog = new LoginTipDialog(HotelBookingActicity.this, R.style.GoodDialog);
			loginTipDialog.show();
			// For these room types a guest cannot book: the prompt loses its cancel button, the
			// confirm button is centred across the row, and submit is disabled. Confirm in either
			// case opens registration with the old-user login option.
			if (SPECIAL_ROOM.equals(selectedRoom.Type) || HUNDRED_YUAN_ROOM.equals(selectedRoom.Type)
					|| selectedRoom.Type.contains(HALF_THE_ROOM)) {
				loginTipDialog.cancelButton.setVisibility(View.GONE);
				RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				
				loginTipDialog.confirmButton.setLayoutParams(layoutParams);
				loginTipDialog.confirmButton.setGravity(Gravity.CENTER);
				
						
				submitButton.setEnabled(false);
			} else {
				loginTipDialog.cancelButton.setVisibility(View.VISIBLE);
				loginTipDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loginTipDialog.cancel();
					}
				});
			}
			loginTipDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loginTipDialog.cancel();
					final Intent registerIntent = new Intent(HotelBookingActicity.this, RegisterActivity.class);
					registerIntent.putExtra("WithOldUserLoginKey", true);
					startActivityForResult(registerIntent, RegisterRequestCode);
				}
			});
		}
		
		
        // Enlarges the small info icon's touch area before wiring it.
        ViewUtils.increaseHitRectBy(2, 	orderPriceInfoBtn);
        orderPriceInfoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until a room-status reply with results has arrived.
				if (roomStatusResponse == null || roomStatusResponse.result == null) {
					return;
				}
				
				final OrderRoomDetailDialog dialog = new OrderRoomDetailDialog(HotelBookingActicity.this, R.style.GoodDialog);
				List<OrderDetail._DatePrices> datePrices = new ArrayList<OrderDetail._DatePrices>();
				for (Room room : roomStatusResponse.result) {
					OrderDetail._DatePrices datePrice = new OrderDetail._DatePrices();
					// Each row shows the date without dashes and the day price truncated to whole
					// units times the room-count label, e.g. aPrice 219.5 with label "2" gives
					// "219×2".
					datePrice.Date = room.Date.replace("-", "");
					datePrice.DayPrice = ((int) room.aPrice) + "×" + roomAmountLabel.getText().toString();
					datePrices.add(datePrice);
				}
				dialog.setOrder(amount, datePrices, originAmount);
				dialog.show();
			}
		});
        contactView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lets the user pick a contact; the CONTACT_REQUEST_CODE branch of
				// onActivityResult copies its name and number into the form.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("vnd.android.cursor.dir/contact");
				startActivityForResult(intent , CONTACT_REQUEST_CODE);
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String checkInPersonName = checkInPersonNameLabel.getText().toString();
				String phoneNum = contactPhoneLabel.getText().toString();
				// A name made only of spaces is rejected by the trim check; the phone must then be
				// non-empty and pass checkMobile, in that order.
				if (checkInPersonName == null || checkInPersonName.length() == 0 || checkInPersonName.trim().length() == 0) {
					toast("入住人姓名不能为空");
					return;
				}
				if (TextUtils.isEmpty(phoneNum) ) {
					toast("联系人电话不能为空");
					return;
				}
				if (!StringUtils.checkMobile(phoneNum)) {
					toast("请输入正确联系电话");
					return;
				}
				trackCustomVariable(2,phoneNum);
				// Logged-in users order directly and their entries become the defaults for next
				// time; guests first go through the member check, whose result is handled in
				// memberStatusCheckFinished.
				if (User.currentUser().isLoggedIn()) {
					User.currentUser().setLastCheckInMobilePhone(contactPhoneLabel.getText().toString());
					User.currentUser().setLastCheckInName(checkInPersonNameLabel.getText().toString());
					AsyncTaskExecutor.executeAsyncTask(new SubmitOrderTask(showDialog(HotelBookingActicity.this)));
				} else {
					AsyncTaskExecutor.executeAsyncTask(new CheckMemberStatus(showDialog(HotelBookingActicity.this)));
					return;
				}
			}
		});
        
		updateOrderButton();
		requestRoomStatus(isBackendFlag);
		updateLoggedInInfo();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (firstResume) {
			firstResume = false;
		} else if (!SAFUtils.checkNetworkStatus(this)) {
			toast(R.string.network_error);
		} else {
			if (!updatingRoomStatus) {
				requestRoomStatus(true);
			}
			updatePriceAmount();
			AsyncTaskExecutor.executeAsyncTask(new UserActionTask("4"));
		}
	}
	
	/**
	 * Member price applies only to logged-in users who are not web members; everyone else, guests
	 * included, sees WebPrice.
	 */
	private float getPrice(final Room selectedRoom) {
		return User.currentUser().isLoggedIn() && !User.currentUser().isWebMember()? selectedRoom.MemPrice : selectedRoom.WebPrice;
	}

	/**
	 * Prefills name and phone from the last booking, using the member or the guest history
	 * depending on login, and falls back to the user's GuestName and TelMobile when no history is
	 * stored. For guests it also hides the coupon row and drops any chosen coupon.
	 */
	private void updateLoggedInInfo() {
		String lastCheckInName;
		String lastPhone;
		if (User.currentUser().isLoggedIn()) {
			lastCheckInName = User.currentUser().getLastCheckInName();
			lastPhone = User.currentUser().getLastCheckInMobilePhone();
			
		} else {
			lastCheckInName = User.currentUser().getLastCheckInGuest();
			lastPhone = User.currentUser().getLastCheckInGuestPhone();
		}
	    contactPhoneLabel.setText(lastPhone == null ? User.currentUser().TelMobile : lastPhone);
	    checkInPersonNameLabel.setText(lastCheckInName == null ? User.currentUser().GuestName : lastCheckInName);
		if (!User.currentUser().isLoggedIn()) {
			couponHolderLayout.setVisibility(View.GONE);
			couponChoosingLayout.setVisibility(View.VISIBLE);
			couponChosenLayout.setVisibility(View.INVISIBLE);
			orderPriceCalculateLabel.setText("");
			selectedCouponGroup = null;
		}
	}
	
	/**
	 * Starts a fresh coupon request and cancels the previous one; updatingCouponStatus stays true
	 * until RequestAvailableCouponTask.onPostExecute clears it.
	 */
	private void requestCouponState() {
		// "0" and "1" must match Type exactly, while the half-price marker may appear anywhere in
		// it; these rooms hide the coupon rows and skip the request. If a caller already set
		// updatingCouponStatus, it stays set for these rooms and the coupon row ignores taps.
		if (SPECIAL_ROOM.equals(selectedRoom.Type) || HUNDRED_YUAN_ROOM.equals(selectedRoom.Type) ||
				selectedRoom.Type.contains(HALF_THE_ROOM)) {
			couponHolderLayout.setVisibility(View.GONE);
			couponChoosingLayout.setVisibility(View.GONE);
			return;
		}
		updatingCouponStatus = true;
		if (couponTask != null && !couponTask.isCancelled()) {
			couponTask.cancel(true);
		}
		couponTask = new RequestAvailableCouponTask();
		AsyncTaskExecutor.executeAsyncTask(couponTask);
	}
	/**
	 * Called after registration returns: rebuilds the hotel-detail query with the current dates,
	 * room count and, when logged in, member id and class, so GetHotelDetailTask can swap in the
	 * matching room and then refetch coupons. Coupons are marked as updating so the picker ignores
	 * taps meanwhile.
	 */
	private void requestHotelDetail() {
		updatingCouponStatus = true;
		dataPost = new HotelDetailPost();
		dataPost.unitId = currentHotel.Id;
		if (mLocation != null) {
			dataPost.clientLatitude = mLocation.getLatitude();
			dataPost.clientLongitude = mLocation.getLongitude();
		}
		if (User.currentUser().isLoggedIn()) {
			dataPost.loginId = User.currentUser().GuestId;
			// MemberClass is sent as an integer here but as the raw string in the room-status
			// request.
			dataPost.memberclass = Integer.parseInt(User.currentUser().MemberClass);
		} 
		dataPost.beginDate = filter.getBeginDateString();
		dataPost.endDate = filter.getEndDateString();
		// Screens with density 3.0 or more ask for the "X,M" image sizes, others for "X,S".
		if (Constant.density >= 3.0f) {
			dataPost.imgSize = "X,M"; 
		} else {
			dataPost.imgSize = "X,S"; 
		}	
		dataPost.scheduledNum = filter.scheduledNum;
		hotelDetailsTask = new GetHotelDetailTask(dataPost);
		AsyncTaskExecutor.executeAsyncTask(hotelDetailsTask);
	}

	/**
	 * Each caller replaces whatever room-status request was running, and the new task keeps the
	 * given flag for its checkDate decision.
	 */
	private void requestRoomStatus(boolean isBackend) {
		if (roomStatusTask != null && !roomStatusTask.isCancelled()) {
			roomStatusTask.cancel(true);
		}
		roomStatusTask = new RequestRoomStatusTask(isBackend);
		AsyncTaskExecutor.executeAsyncTask(roomStatusTask);
	}

	/**
	 * Swaps the choosing row for the chosen row, titled with the group's title and count, e.g.
	 * Title "A" with num 2 gives "A 2张".
	 */
	private void selectCoupon(final AvailableCouponGroup coupon) {
		selectedCouponGroup = coupon;
		couponChoosingLayout.setVisibility(View.INVISIBLE);
		couponChosenLayout.setVisibility(View.VISIBLE);
		couponTitleLabel.setText(selectedCouponGroup.Title + " " + selectedCouponGroup.num + "张");
	}

	/**
	 * Logged-in users get the choosing row back, while for guests the whole coupon row stays
	 * hidden. The savings line is cleared and a room-status request without a coupon starts.
	 */
	private void deselectCoupon() {
		if (User.currentUser().isLoggedIn()) {
			couponChoosingLayout.setVisibility(View.VISIBLE);
			couponChosenLayout.setVisibility(View.INVISIBLE);
		} else {
			couponHolderLayout.setVisibility(View.GONE);
		}
		orderPriceCalculateLabel.setText("");
		selectedCouponGroup = null;
		requestRoomStatus(isBackendFlag);
	}
	
	/**
	 * Hides the whole coupon row and clears the selection without starting a request; on date
	 * changes the caller then refetches coupons and room status, and updateCouponChoosingSection
	 * shows the row again if a coupon is worth more than zero.
	 */
	private void forceDeselectCoupon() {
		couponHolderLayout.setVisibility(View.GONE);
		orderPriceCalculateLabel.setText("");
		selectedCouponGroup = null;
	}

	/**
	 * Shows the coupon row only when the best available group is worth more than zero, labelled
	 * with that amount truncated, e.g. 20.0 → "20元优惠券"; otherwise the row is hidden.
	 */
	private void updateCouponChoosingSection(final float maxCouponAmount) {
		if (maxCouponAmount > 0) {
			couponHolderLayout.setVisibility(View.VISIBLE);
			couponChoosingLayout.setVisibility(View.VISIBLE);
			couponChosenLayout.setVisibility(View.INVISIBLE);
			availableCouponLabel.setText((int) maxCouponAmount + "元优惠券");
		} else {
			couponHolderLayout.setVisibility(View.GONE);
			couponChoosingLayout.setVisibility(View.VISIBLE);
			couponChosenLayout.setVisibility(View.INVISIBLE);
			couponChosenLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Totals the last room-status entries for the current room count. Compound assignment casts
	 * each step to int, dropping fractions as it goes. With Price 300 and aPrice 250 for two
	 * nights and two rooms, originAmount is 1200 and amount 1000, shown as "= 1200-200" and
	 * "1000元". The savings line is cleared when there is no discount.
	 */
	private void updatePriceAmount() {
		if (livingRooms == null || livingRooms.size() == 0) {
			return;
		}
		int originAmount = 0;
		int amount = 0;
		for (Room room : livingRooms) {
			amount += room.aPrice * filter.scheduledNum;
			originAmount += room.Price * filter.scheduledNum;
		}
		if (originAmount > amount) {
			orderPriceCalculateLabel.setText("= " + originAmount + "-" + (originAmount - amount));
		} else {
			orderPriceCalculateLabel.setText("");
		}
		this.amount = amount;
		this.originAmount = originAmount;
		orderPriceAmount.setText(amount + "元");
	}

	/**
	 * Rules are applied in order, and a later rule overrides an earlier one. The button is off
	 * while room status is pending. Once a room status has arrived and no newer request is
	 * running, it decides: IsFullRoom 1 enables the button. The guest rule for special room
	 * types comes last so that nothing can re-enable those rooms.
	 */
	private void updateOrderButton() {
		// First rule: a pending room-status request disables the button, otherwise it starts
		// enabled.
		submitButton.setEnabled(!updatingRoomStatus);
		if (roomStatus != null && !updatingRoomStatus) {
			submitButton.setEnabled(roomStatus.IsFullRoom == 1);
		}
		//PUT IT IN THE END!
		if (!User.currentUser().isLoggedIn() && (SPECIAL_ROOM.equals(selectedRoom.Type)
			|| HUNDRED_YUAN_ROOM.equals(selectedRoom.Type) || selectedRoom.Type.contains(HALF_THE_ROOM))) {
			submitButton.setEnabled(false);
		}
	}

	/**
	 * Status 1 lets a guest order: the phone is checked again, the entries saved as guest defaults
	 * and the order submitted. Any other status shows a prompt to log in, and confirming passes
	 * the typed phone to the login screen.
	 */
	private void memberStatusCheckFinished(int status) {
		if (status == 1) {
			if (StringUtils.checkMobile(contactPhoneLabel.getText().toString())) {
				User.currentUser().setLastCheckInGuestPhone(contactPhoneLabel.getText().toString());
				User.currentUser().setLastCheckInGuest(checkInPersonNameLabel.getText().toString());
				AsyncTaskExecutor.executeAsyncTask(new SubmitOrderTask(showDialog(this)));
			} else {
				toast(R.string.wrong_phone_number);
				return;
			}
		} else {
			loginTipDialog = new LoginTipDialog(HotelBookingActicity.this, R.style.GoodDialog);
			loginTipDialog.show();
			loginTipDialog.textView.setText("您已经是锦江之星会员，请登录，以享受会员优惠");
			loginTipDialog.cancelButton.setText("取消");
			loginTipDialog.confirmButton.setText("登录");
			loginTipDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loginTipDialog.cancel();
				}
			});
			
			loginTipDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loginTipDialog.cancel();
					final Intent loginIntent = new Intent(HotelBookingActicity.this, LoginActivity.class);
					String phoneNum = contactPhoneLabel.getText().toString();
					loginIntent.putExtra("mobile", phoneNum);
					startActivityForResult(loginIntent, LoginRequestCode);
				}
			});
			return;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Branches on the request code, and most branches return after their work. Registration
		// ignores resultCode: the submit button is re-enabled, the guest fields refilled and hotel
		// detail refetched.
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == RegisterRequestCode) {
			submitButton.setEnabled(true);
			updateLoggedInInfo();
			requestHotelDetail();
			return;
		}
		
		// No data or no extras counts as clearing the coupon. Either way room status is refetched
		// with the new choice, so the price and submit button follow the reply.
		if (requestCode == CouponListRequestCode) {
			
			if (data != null) {
				Bundle bundle = data.getExtras();
		        if (bundle != null) {
		        	AvailableCouponGroup selectedCoupon = (AvailableCouponGroup)bundle.get("com.garmevex.jjzx.selected_coupon");
		        	selectCoupon(selectedCoupon);
		        }else {
		        	deselectCoupon();
		        }
			} else {
				deselectCoupon();
			}
			updatingRoomStatus = true;
			updatePriceAmount();
			updateOrderButton();
			requestRoomStatus(isBackendFlag);
			return;
		}
		
		// Both stored dates are reread, because picking a check-in may also move the check-out.
		// The coupon is dropped, both requests restart, and a SearchHotelEvent is posted so
		// event-bus listeners can refresh for the new dates.
		if (requestCode == CHECK_IN_REQUEST_CODE) {
			
			if (data != null) {
				filter.beginDate = JodaUtils.parseDate(userPrefs.getCheckInDate());
				filter.endDate = JodaUtils.parseDate(userPrefs.getCheckOutDate());
				checkInDateBox.updateDate(filter.beginDate);
				checkOutDateBox.updateDate(filter.endDate);
			}
			
			forceDeselectCoupon();
			updatingCouponStatus = true;
			updatingRoomStatus = true;
			updatePriceAmount();
			updateOrderButton();
			requestCouponState();
			requestRoomStatus(isBackendFlag);
			
			eventBus.post(new SearchHotelEvent.EventBuilder().build());
			return;
		}
		
		// Same steps as the check-in branch, but only the check-out date is reread.
		if (requestCode == CHECK_OUT_REQUEST_CODE) {
			if (data != null) {
				filter.endDate = JodaUtils.parseDate(userPrefs.getCheckOutDate());
				checkOutDateBox.updateDate(filter.endDate);
			}
			
			forceDeselectCoupon();
			updatingCouponStatus = true;
			updatingRoomStatus = true;
			updatePriceAmount();
			updateOrderButton();
			requestCouponState();
			requestRoomStatus(isBackendFlag);
			
			eventBus.post(new SearchHotelEvent.EventBuilder().build());
			
			return;
		}
		
		
		// Only a successful login refreshes the coupons, price and room status; the branch then
		// falls through to the contact check, which does not match this code.
		if (requestCode == LoginRequestCode) {
			updateLoggedInInfo();
			if (resultCode == RESULT_OK) {
				submitButton.setEnabled(true);
				updatingCouponStatus = true;
				updatingRoomStatus = true;
				updatePriceAmount();
				updateOrderButton();
				requestCouponState();
				requestRoomStatus(isBackendFlag);
			} else {
				return;
			}
		}
		// Reads the picked contact's phone rows. Each row overwrites the name and number fields,
		// so with several numbers the last one wins; dashes are stripped, e.g. "12-34-56" →
		// "123456".
		if (requestCode == CONTACT_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Uri contactData = data.getData();
				Cursor c = managedQuery(contactData, null, null, null, null);
				if (c.moveToFirst()) {
					String hasNumber = c.getString(c
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));

					// HAS_PHONE_NUMBER "1" becomes "true" so parseBoolean below can test it; any
					// other value counts as no number.
					if (hasNumber.equalsIgnoreCase("1")) {
						hasNumber = "true";
					} else {
						hasNumber = "false";
					}
					// 联系人 id 为空时查询不到号码
					if (Boolean.parseBoolean(hasNumber) && id != null) {
						Cursor phones = getContentResolver().query(
								Phone.CONTENT_URI, null,
								Phone.CONTACT_ID + " = ?", new String[] { id }, null);
						while (phones.moveToNext()) {
							checkInPersonNameLabel
									.setText(phones
											.getString(phones
													.getColumnIndex(Phone.DISPLAY_NAME)));
							String number = phones.getString(phones
									.getColumnIndex(Phone.NUMBER));// 取联系方式
							if (number != null) {
								number = number.replaceAll("-", "");
								contactPhoneLabel.setText(number);
							}
						}
						phones.close();
					}
				}
			}
			
		}
		return;
	}
	
	/**
	 * Marks this screen's result OK, opens the order detail for the new reservation id and brand,
	 * flagged as coming from booking, and finishes this screen.
	 */
	private void submitSuccess(String resultId, int brand) {
		final Intent resultData = new Intent();
		setResult(RESULT_OK);

		Order selectedOrder = new Order();
		selectedOrder.ResvId = resultId;
		selectedOrder.Brand = brand;

		final Intent detailOrderIntent = new Intent(this, OrderDetailActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putSerializable("com.garmevex.jjzx.order", selectedOrder);
		bundle.putBoolean(HotelBookingActicity.IS_FROM_BOOKING_ACTIVITY, true);
		detailOrderIntent.putExtras(bundle);
		startActivity(detailOrderIntent);	
		finish();
	}
	
	/**
	 * 服务器日期晚于入住日期时,按服务器日期调整入住日期,必要时同时调整离店日期
	 */
	private void checkDate(){
		// server_date is the operation time stored from the last room-status reply. Nothing
		// changes when compareIsBefore reports the server date before check-in, or when both dates
		// format to the same string.
		Date tempDate = JodaUtils.parseDate(((String) app.session.get("server_date")));
		Date beginDate = JodaUtils.parseDate(userPrefs.getCheckInDate());
		Date endDate =  JodaUtils.parseDate(userPrefs.getCheckOutDate());
		if(JodaUtils.compareIsBefore(tempDate, beginDate, 2) || JodaUtils.formatDate( tempDate).equals( JodaUtils.formatDate(beginDate))){
			return ;
		}
		// Otherwise check-in moves to the server date. If compareIsBefore does not report the
		// server date before check-out, check-out becomes the next day: stored check-in D,
		// check-out D+1 and server date D+1 give check-in D+1 and check-out D+2. Else only
		// check-in changes.
		beginDate = tempDate;
		if(!JodaUtils.compareIsBefore(tempDate, endDate, 2)){
			endDate = JodaUtils.addDay(beginDate,1);
			filter.beginDate = beginDate;
			filter.endDate = endDate;
			checkInDateBox.updateDate(filter.beginDate);
			checkOutDateBox.updateDate(filter.endDate);
			userPrefs.setCheckInDate(JodaUtils.formatDate(beginDate));
			userPrefs.setCheckOutDate(JodaUtils.formatDate(endDate));
			return ;
		}
		filter.beginDate = beginDate;
		checkInDateBox.updateDate(filter.beginDate);
		userPrefs.setCheckInDate(JodaUtils.formatDate(beginDate));
	}
	/**
	 * 计算两个日期相差的天数
	 * @param date1
	 * @param date2
	 * @return 天数
	 */
	public static long subtract(Date date1, Date date2) {  
        // Counts whole days by integer division of the millisecond gap, so a gap of 2 days 23
        // hours gives 2, and a reversed pair gives a negative count.
        long day = (date1.getTime() - date2.getTime()) / (24 * 60 * 60 * 1000);  
        return day;  
    }  

	//返回键时重置刷新状态
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stores refresh_status false in the session before normal back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			app.session.put("refresh_status", false);
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Asks the server whether the typed phone belongs to a member. onExecute returns 1 when a
	 * response was parsed and -2 otherwise; onPostExecute passes the numeric "Stauts" value to
	 * memberStatusCheckFinished, or shows an error toast on failure.
	 */
	private class CheckMemberStatus extends BaseAsyncTask<String, String[], Integer> {

        public CheckMemberStatus(Dialog dialog) {
            super(dialog);
        }

        @Override
        protected Integer onExecute(String... params) {

            try {
            	final HttpJsonPost client = new HttpJsonPost();
            	JSONObject parameters = new JSONObject();
            	String phoneNum = contactPhoneLabel.getText().toString();
            	parameters.put("mobile", phoneNum);
            	String uriString = ServerURIBuilder.UriBuild("/user/isMember.json", parameters, true);
            	memberStatusResponse = null;
				// The null check after this call sees a result only if the listener ran before
				// makeHTTPRequest returned.
				client.makeHTTPRequest(uriString, null, new CommHttpClient.OnResponseReceivedListener() {
					@Override
					public void onResponseReceived(InputStream response) {
						try {
							memberStatusResponse = client.parseAs(
									HashResultHttpResponse.class, response);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
                if (memberStatusResponse == null) {
                    L.d("No memberStatusResponse");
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
            if (result != null && result == 1) {
            	
            	// Without a result map nothing further happens; the status string is parsed as an
            	// int.
            	if (memberStatusResponse.result != null) {
            		String status = memberStatusResponse.result.get("Stauts");
            		int s = Integer.parseInt(status); 
                	memberStatusCheckFinished(s);
            	} 
            } else {
            		toast("手机号状态无法确定");
            }
        }
    }
	
	/**
	 * Posts the hotel-detail query built by requestHotelDetail, then replaces selectedRoom with
	 * the room of the same type from the reply and requests coupons for it.
	 */
	class GetHotelDetailTask extends BaseAsyncTask<String, String[], Integer> {
		private HotelDetailPost dataPost;

		private GetHotelDetailTask(HotelDetailPost dataPost) {
			this.dataPost = dataPost;
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				UrlBuilder builder = AppUtil.getUrlBuilder(new UrlBuilder(
						APIConstant.HOTEL_DETAIL_PATH), "2.0");
				// The signature is the MD5 helper's value for the whole post object, URL-encoded
				// into signKey; the same object is then sent as the JSON body.
				builder.parameter("signKey", Uri.encode(Md5Encrypt.getInstance().getMd5(dataPost)));
				String uriString = builder.buildUrl();
				RestClient.post(uriString, (JSONObject) JSONObject.toJSON(dataPost),
						new HttpResponseHandler() {

							@Override
							public void onSuccess(String content) {
								try {
									hotelDetailResponse = RestUtil.parseAs(
											HotelDetailResponse.class, content);
								} catch (IOException e) {
									e.printStackTrace();
								}

							}
							@Override
							public void onFail(RestException exception) {
							}
						});
				if (hotelDetailResponse == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == null || result != 1)
				return;
			//根据获取的房间信息，更新到下单界面
			if(hotelDetailResponse.result != null && hotelDetailResponse.result.size() >0){
				HotelDetailResponse.HotelDetailResult hotelDetail = hotelDetailResponse.result.get(0);
				// Takes the first room with the same room type. If none matches, selectedRoom is
				// unchanged and coupons are still requested.
				for (Room room : hotelDetail.RoomSingleList) {
					if (String.valueOf(room.RmTpId).equals(String.valueOf(selectedRoom.RmTpId))) {
						selectedRoom = room;
						break;
					}
				}
			}
			L.i("selectedRoom="+SAFUtils.printObject(selectedRoom));
			requestCouponState();
		}
	}
	
	/**
	 * Queries coupons for this room, stay and count, naming the guest by the last booking name or,
	 * failing that, GuestName.
	 */
	private class RequestAvailableCouponTask extends BaseAsyncTask<String, String[], Integer> {
        @Override
        protected Integer onExecute(String... params) {
            try {
            	JSONObject parameters = new JSONObject();
            	parameters.put("unitId", selectedRoom.UnitID);
            	parameters.put("rmtpId", selectedRoom.RmTpId);
            	parameters.put("arrD", filter.getBeginDateString());
            	parameters.put("depD", filter.getEndDateString());
            	parameters.put("resvRoomNum", String.valueOf(filter.scheduledNum));
            	String name = User.currentUser().getLastCheckInName();
	 	        if (name == null) {
	 	        	name = User.currentUser().GuestName;
	 	        }
            	parameters.put("name", name);
            	parameters.put("guestId", User.currentUser().GuestId);
            	String uriString = ServerURIBuilder.UriBuild("/order/getAvailableCoupons.json", parameters, true);
            	couponsResponse = null;
            	couponsResponse2 = null;
            	// The body is tried against the first response shape; if that parse throws or
            	// yields null the second shape is tried, and the task fails with -2 only when both
            	// give null.
            	String json = RestClient.get(uriString).body();
            	try {
            		couponsResponse = RestUtil.parseAs(AvailableCouponsResponse.class, json);
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            	if (couponsResponse == null) {
            		couponsResponse2 = RestUtil.parseAs(AvailableCouponsResponse2.class, json);
            	}
                if (couponsResponse == null && couponsResponse2 == null) {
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
            // The flag clears on success and failure alike, so the coupon row accepts taps again
            // either way.
            updatingCouponStatus = false;
            if (result != null && result == 1) {
            	if (coupons == null) {
            		coupons = new ArrayList<AvailableCouponGroup>();
            	}
            	// The list is refilled in place, so the same object is what the picker receives
            	// next.
            	if (couponsResponse != null && couponsResponse.result != null && couponsResponse.result.CouponList != null) {
            		coupons.clear();
            		coupons.addAll(couponsResponse.result.CouponList);
            		final float maxCouponAmount = AvailableCouponGroup.findMaxAvailableAmount(couponsResponse.result.CouponList);
            		L.d("maxCouponAmount: " + maxCouponAmount);
            		L.d("coupons count : " + coupons.size());
            		updateCouponChoosingSection(maxCouponAmount);
            	} else if (couponsResponse2 != null) {
            		couponHolderLayout.setVisibility(View.GONE);
            	}
            } else {
                L.d("couponStatus Pull Fail");
                toast("获取优惠券状态失败");
            }
        }
    }
	
	/**
	 * Fetches per-day availability and prices for the current room, stay, count, guest name and
	 * coupon. Its own isBackendFlag decides whether a successful reply also triggers checkDate.
	 */
	private class RequestRoomStatusTask extends BaseAsyncTask<String, String[], Integer> {
		private boolean isBackendFlag = false;
		public RequestRoomStatusTask(boolean isBackendFlag) {
        	this.isBackendFlag = isBackendFlag;
        }
		
		@Override
        protected Integer onExecute(String... params) {
            try {
            	JSONObject parameters = new JSONObject();
            	parameters.put("unitId", selectedRoom.UnitID);
            	parameters.put("rmTpId", selectedRoom.RmTpId);
            	parameters.put("beginDate", filter.getBeginDateString());
            	parameters.put("endDate", filter.getEndDateString());
            	parameters.put("scheduledNum", "" + filter.scheduledNum);
            	parameters.put("loginId", User.currentUser().GuestId);
            	if (User.currentUser().isLoggedIn()) {
            		parameters.put("memberclass", User.currentUser().MemberClass);
            	} 
            	L.i("type="+selectedRoom.Type);
            	parameters.put("type", selectedRoom.Type);
            	
            	String checkInPersonName = checkInPersonNameLabel.getText().toString();
    			if (checkInPersonName != null && checkInPersonName.length() > 0) {
    				parameters.put("RName", checkInPersonName);
    			} 
            	
            	// A chosen coupon's count and amount go with the request; without one neither key
            	// is present.
            	if (selectedCouponGroup != null) {
            		parameters.put("CNum", "" + selectedCouponGroup.num);
            		parameters.put("CAmount", "" + selectedCouponGroup.Amount);
            	}
            	// Unlike the hotel-detail request, signKey here is the MD5 helper's value for the
            	// parameter object itself, not URL-encoded, under API version 2.1.
            	UrlBuilder builder = AppUtil.getUrlBuilder(new UrlBuilder(APIConstant.URL_HOST + "/content/getRoomStatus.json"), "2.1");
				builder.parameter("signKey", Md5Encrypt.getInstance().getMd5(parameters));
				String uriString = builder.buildUrl();
            	// Cleared before the call, so a failed reply leaves null and the task returns -2
            	// instead of reusing the previous reply.
            	roomStatusResponse = null;
            	RestClient.post(uriString, parameters, new HttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						try {
							roomStatusResponse = RestUtil.parseAs(RoomStatusResponse.class, content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFail(RestException exception) {
						
					}
					
				});
                if (roomStatusResponse == null) {
                    L.d("No roomStatusResponse");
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
            // The pending flag clears first so the updateOrderButton call below can enable the
            // button. On success the first entry decides availability: IsFullRoom 0 shows a
            // full-room toast, otherwise a non-blank header becomes the remark. The reply's
            // operation time is stored as server_date for checkDate.
            updatingRoomStatus = false;
            if (result != null && result == 1) {
            	if (roomStatusResponse != null && roomStatusResponse.result != null && roomStatusResponse.result.size() > 0) {
            		livingRooms = roomStatusResponse.result;
            		roomStatus = roomStatusResponse.result.get(0);
            		if (roomStatus.IsFullRoom == 0) {
            			toast("房间已满");
            		} else {
            			if (!StringUtils.isBlank(roomStatusResponse.header)) {
            				remarkView.setText(roomStatusResponse.header);
            			}
            		}
            		app.session.put("server_date",roomStatusResponse.foot.operationTime);
            		if (isBackendFlag) {
            			checkDate();
            		}
            	}

            	L.d("GOOD, REQUEST DONE");
            } else {
            	L.d("RoomStatus Pull Fail");
            }
            // Both refreshes also run on failure, and then use whatever earlier reply is still
            // stored.
            updateOrderButton();
            updatePriceAmount();
        }
	
    }
	
	/**
	 * Builds the order body from the filter, form fields, room, member data, any coupon, the
	 * session location and the enterprise flag, signs its JSON text and posts it. A reply without
	 * a result shows the server's message; otherwise submitSuccess opens the new order.
	 */
	private class SubmitOrderTask extends BaseAsyncTask<String, String[], Integer> {
        public SubmitOrderTask(Dialog dialog) {
            super(dialog);
        }

        @Override
        protected Integer onExecute(String... params) {
            try {
            	JSONObject postBody = new JSONObject();
	        	postBody.put("arrD", filter.getBeginDateString());
	        	postBody.put("depD", filter.getEndDateString());
	        	postBody.put("resvRoomNum", String.valueOf(filter.scheduledNum));
	        	String checkInPersonName = checkInPersonNameLabel.getText().toString();
	        	postBody.put("name", checkInPersonName);
	        	postBody.put("guestId", User.currentUser().GuestId);
	        	postBody.put("rmtpId", selectedRoom.RmTpId);
	        	postBody.put("unitId", selectedRoom.UnitID);
	        	postBody.put("type", selectedRoom.Type);
	        	if (User.currentUser().isLoggedIn()) {
	        		postBody.put("guestId", User.currentUser().GuestId);
	        		postBody.put("mobile", contactPhoneLabel.getText().toString());
	        		postBody.put("tel", User.currentUser().TelMobile);
	        		postBody.put("memberclass", User.currentUser().MemberClass);
	        	} else {
	        		// Guests give the typed phone as both mobile and tel, while members send their
	        		// stored TelMobile as tel.
	        		postBody.put("mobile", contactPhoneLabel.getText().toString());
	        		postBody.put("tel", contactPhoneLabel.getText().toString());
	        	}
	        	if (selectedCouponGroup != null) {
	        		postBody.put("couponNum", selectedCouponGroup.num);
	        		postBody.put("couponId", selectedCouponGroup.CouponID);
	        	}
	 	       mLocation = (BDLocation)app.session.get("gps_cur_location");
	 	       if(mLocation!=null){
	 	    	   postBody.put("clientLongitude", mLocation.getLongitude());
	 	    	   postBody.put("clientLatitude", mLocation.getLatitude());
	 	       }
	 	       if (User.currentUser().isEnterpriseUser()) {
	 	    	   postBody.put("isEnterprise", "1");
	 	       }
	        	L.d(postBody.toJSONString());
            	String fastJson = JSON.toJSONString(postBody);
            	// The signature covers the exact JSON text and travels as a query parameter, while
            	// the body object goes in the POST.
            	String signKey = Md5Encrypt.getInstance().sign(fastJson);
            	JSONObject parameters = new JSONObject();
    			parameters.put("signKey", signKey);
    			String uriString = ServerURIBuilder.UriBuild("/order/createOrder.json",parameters, true);
    			submitOrderResponse = null;
        		RestClient.post(uriString, postBody, new HttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						try {
							submitOrderResponse = RestUtil.parseAs(SubmitOrderResponse.class, content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFail(RestException exception) {
						
					}
					
				});
                if (submitOrderResponse == null) {
                    L.d("No submitOrderResponse");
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
            submittingOrder = false;
            if (result != null && result == 1) {
            	if (submitOrderResponse == null) {
            		toast("订单提交失败");
            	} else {
            		// A reply without a result carries the failure reason in message.
            		if (submitOrderResponse.result == null) {
            			toast(submitOrderResponse.message);
            			return;
            		}
            		submitSuccess(submitOrderResponse.result.ResvId, currentHotel.Brand);
            	}
            } else {
            	toast("订单提交失败");
            }
        }
    }
}
