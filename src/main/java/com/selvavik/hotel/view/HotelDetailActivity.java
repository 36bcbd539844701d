/*
 * Shows one hotel's detail page: photos, name, service icons, stay dates, the room list and
 * favorite, share and corporate-rate actions. onCreate reads the Hotel and dates from the intent,
 * builds the views, then starts two HotelDetailTask requests, type "1" for hotel info and type "2"
 * for rooms. Results arrive through EventBus onEventMainThread handlers, which accept updates only
 * for this hotel's id (rooms also only for the current dates) and write them into the shared hotel
 * object before redrawing. The in/out date fields are shared by the date row, every room request,
 * order creation and the nearby-search option. Favorite changes update the hotel at once and are
 * reverted if the server call fails, and the hotel is returned to the caller when the page closes.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.data.HotelDetailDBUtil;
import com.selvavik.hotel.event.CropListEvent;
import com.selvavik.hotel.event.UpdateDateEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.StarHotelCropList;
import com.selvavik.hotel.order.HotelOrderHelper;
import com.selvavik.hotel.order.OrderCreateEvent;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.task.AddFavHotelTask;
import com.selvavik.hotel.task.BaseTask;
import com.selvavik.hotel.task.CancelFavoriteTask;
import com.selvavik.hotel.task.HotelDetailTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.StarHotel;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.utility.ShareHelper;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.adapters.HotelDetailSloganAdapter;
import com.selvavik.hotel.view.adapters.RoomAdapter;
import com.selvavik.hotel.view.adapters.StarRoomAdapter;
import com.selvavik.hotel.webhacker.LoginHelper;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.HackyViewPager;
import com.selvavik.hotel.widget.HotelDetailTitleBar;
import com.selvavik.hotel.widget.InnScrollView;
import com.selvavik.hotel.widget.InnTextItem;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;

import de.greenrobot.event.EventBus;

/**
 * 酒店详情页面
 * 
 */
public class HotelDetailActivity extends InnActivity implements View.OnClickListener, RoomAdapter.OrderClickEvent {
	/**
	 * Passed as the "from" extra by the launch overloads only when the caller is a
	 * HotelSearchActivity; initUI then hides the "search nearby" footer button.
	 */
	public final static int FROM_HOTELSEARCH = 1;// 从酒店搜索页面跳转过来的
	@ViewInject(id = R.id.titlebar)
	HotelDetailTitleBar titlebar;
	@ViewInject(id = R.id.infoview)
	HotelDetailInfoView infoview;
	@ViewInject(id = R.id.hotelname_tv)
	TextView hotelname_tv;
	@ViewInject(id = R.id.waitingTv)
	TextView waitingTv;
	@ViewInject(id = R.id.roomloadingTv)
	TextView roomloadingTv;
	@ViewInject(id = R.id.hotelimgview)
	HackyViewPager hotelimgview;
	@ViewInject(id = R.id.hotelimg_tip)
	TextView hotelimg_tip;
	@ViewInject(id = R.id.scrollbg)
	InnScrollView scrollbg;

	@ViewInject(id = R.id.fastRoomlistview)
	ListView fastRoomlistview;
	// 星级产品
	@ViewInject(id = R.id.starRoomlistview)
	ExpandableListView starRoomlistview;
	/**
	 * Request code for CalendarActivity; onActivityResult handles a result only when its code
	 * matches this.
	 */
	private static final int ACTIVITY_RESULT_DATE = 1;
	/**
	 * Updated in place by info and room events and by favorite toggles, and handed back to the
	 * caller in mFinish.
	 */
	Hotel hotel;
	/**
	 * Latest hotel info received from a HotelInfoUpdateEvent; the same data is also merged into
	 * hotel.
	 */
	public HotelDetailResult.HotelInfo hotelInfo;
	/**
	 * Check-in and check-out dates as "yyyy-MM-dd" strings, the pattern the defaults and
	 * daysBetween use; room update events are accepted only when their dates equal these two.
	 */
	String in;
	String out;
	// 日期选择区域
	@ViewInject(id = R.id.begintime_date)
	TextView begintime_date;
	@ViewInject(id = R.id.begintime_tv)
	TextView begintime_tv;
	@ViewInject(id = R.id.endtime_date)
	TextView endtime_date;
	@ViewInject(id = R.id.endtime_tv)
	TextView endtime_tv;
	@ViewInject(id = R.id.days_between)
	TextView days_between;
	@ViewInject(id = R.id.seldateline)
	View seldateline;
	/**
	 * Message codes for handler, which fades roomloadingTv in or out.
	 */
	private static final int HANDLER_ROOMSTATUS_SHOW = 1;
	private static final int HANDLER_ROOMSTATUS_DISMISS = 2;
	/**
	 * Inflated once in initUI and added as a footer to the star room list at most once.
	 */
	View footview;
	TextView roomfoottip;
	TextView searchnear;
	/**
	 * 0 unless the caller set FROM_HOTELSEARCH; decides whether the "search nearby" button shows.
	 */
	private int from;// 记录是从哪里进入该页面的

	// 服务图标
	@ViewInject(id = R.id.service_wifi)
	ImageView service_wifi;
	@ViewInject(id = R.id.service_inner)
	ImageView service_inner;
	@ViewInject(id = R.id.service_foreign)
	ImageView service_foreign;
	@ViewInject(id = R.id.service_park)
	ImageView service_park;
	@ViewInject(id = R.id.service_hys)
	ImageView service_hys;
	@ViewInject(id = R.id.service_ct)
	ImageView service_ct;

	// 开业时间
	@ViewInject(id = R.id.ll_opentime)
	View ll_opentime;
	@ViewInject(id = R.id.opentime_tv)
	TextView opentime_tv;
	// 活动标签View
	@ViewInject(id = R.id.ll_activitytag)
	LinearLayout ll_activitytag;
	@ViewInject(id = R.id.info_views)
	LinearLayout info_views;

	@Override
	protected String getPageName() {
		// Also used as the log tag when building the activity tags fails.
		return "hoteldetail";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		hotel = (Hotel) getIntent().getSerializableExtra("hotel");
		in = getIntent().getStringExtra("in");
		out = getIntent().getStringExtra("out");
		searchPlace = getIntent().getStringExtra("searchPlace");
		// When no check-in date was passed, both dates are reset to today and tomorrow, replacing
		// any check-out value that did come in.
		if (TextUtils.isEmpty(in)) {
			in = TimeUtil.getTodayStr("yyyy-MM-dd");
			out = TimeUtil.getTomorowStr("yyyy-MM-dd");
		}
		from = getIntent().getIntExtra("from", 0);

		// initUI sets the layout, and loadRoomInfo changes waitingTv and both room lists, so the
		// UI has to be built before the loads start.
		initUI();
		loadHotelInfo();// 加载更详细的酒店信息
		loadRoomInfo();// 加载房型
		// Registering lets the onEventMainThread methods below receive hotel, room, login, order
		// and corp-list events.
		EventBus.getDefault().register(this);
	}

	private void initUI() {
		setContentView(R.layout.hoteldetail_activity);// 加载布局
		titlebar.leftReturnButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFinish();
			}
		});
		// Without an account, login is opened and LOGINACTION_FAV is remembered so a successful
		// LoginFinishEvent can finish the favorite.
		titlebar.collectButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constants.haveAccount()) {
					favClick();
				} else {
					PhoneLoginCommitActivity.launch(HotelDetailActivity.this);
					loginAction = LOGINACTION_FAV;
					MyToast.makeText(InnmallApp.getInstance(), "请先登录~", MyToast.LENGTH_SHORT).show();
				}
			}
		});
		scrollbg.setmOnScrollChangedListener(new InnScrollView.OnScrollChangedListener() {

			@Override
			public void onMyScrollChanged(int l, int t, int oldl, int oldt) {
				// Fades the title bar in as the page scrolls past the header image. With a 600 px
				// image and a 100 px bar, bottomy is 500: scrolling 250 px gives alpha 127,
				// scrolling 600 px gives 306, which is clamped to 255.
				int titlebarHeight = titlebar.getHeight();
				float bottomy = 0.0f;
				float scrolly = 0.0f;
				bottomy = getResources().getDimensionPixelSize(R.dimen.hoteldetail_topimg_height) - titlebarHeight;
				scrolly = t;
				int alpha = (int) (scrolly * 255 / bottomy);
				alpha = Math.max(0, alpha);
				alpha = Math.min(255, alpha);
				int color = getResources().getColor(R.color.titlebar_start_color);
				titlebar.setBackgroundColor(ViewUtility.alphaColor(color, alpha));
				// Below 250 the bar still sits over the photo, so it shows no title and the white
				// return icon; from 250 on it shows the hotel name and the dark icon (at 491 px
				// scroll in the example above).
				if (alpha < 250) {
					titlebar.centerContent("");
					titlebar.leftButtonImg(R.drawable.titlebar_return_white_img);
				} else {
					titlebar.centerContent(hotel.getName());
					titlebar.leftButtonImg(R.drawable.titlebar_return_img);
				}
			}

		});
		// Draws the hotel as passed in the intent; setHotelDetailData repeats these steps when
		// fuller info arrives.
		infoview.setHotel(hotel, searchPlace);
		setHotel(hotel);
		hotelimgview.setAdapter(new HotelDetailSloganAdapter(getActivity(), hotel));
		HotelDetailResult.HotelImg img = hotel.getHotelImg();
		if (img != null && Util.getListSize(img.getHotelImgs()) > 0) {
			HotelDetailResult.HotelImgItem item = img.getHotelImgs().get(0);
			hotelimg_tip.setVisibility(View.VISIBLE);
			// Shows the photo count, for example "5张" for five images.
			hotelimg_tip.setText(img.getHotelImgs().size() + "张");
		} else {
			hotelimg_tip.setVisibility(View.GONE);
		}
		setFavView();
		seldateline.setOnClickListener(this);
		setDateView();
		footview = LayoutInflater.from(this).inflate(R.layout.hoteldetail_room_footview, null);
		roomfoottip = (TextView) footview.findViewById(R.id.roomfoottip);
		searchnear = (TextView) footview.findViewById(R.id.searchnear);
		searchnear.setBackgroundDrawable(ThemeUtility.getDrawable(getSelfContext(),
				"inn_union_round_btn_fillstyle_selector", R.drawable.inn_union_round_btn_fillstyle_selector));
		searchnear.setOnClickListener(this);
		// Any entry point other than hotel search gets the "search nearby" button.
		if (from != FROM_HOTELSEARCH) {
			searchnear.setVisibility(View.VISIBLE);
		} else {
			searchnear.setVisibility(View.GONE);
		}
	}

	private void setHotel(Hotel hotel) {
		// Each service icon is switched by a substring test on sv. When sv is empty, no icon's
		// visibility is changed.
		String sv = hotel.getSv();
		if (!TextUtils.isEmpty(sv)) {
			if (sv.contains("wf")) {
				service_wifi.setImageDrawable(ThemeUtility.getDrawable(getActivity(), "hoteldetail_wifi",
						R.drawable.hoteldetail_wifi));
				service_wifi.setVisibility(View.VISIBLE);
			} else
				service_wifi.setVisibility(View.GONE);
			if (sv.contains("pk")) {
				service_park.setImageDrawable(ThemeUtility.getDrawable(getActivity(), "hoteldetail_park",
						R.drawable.hoteldetail_park));
				service_park.setVisibility(View.VISIBLE);
			} else {
				service_park.setVisibility(View.GONE);
			}
			// Exactly one of the domestic and foreign icons is visible whenever sv is non-empty.
			if (sv.contains("foreign")) {
				service_inner.setVisibility(View.GONE);
				service_foreign.setVisibility(View.VISIBLE);
			} else {
				service_foreign.setVisibility(View.GONE);
				service_inner.setVisibility(View.VISIBLE);
			}
			if (sv.contains("hys")) {
				service_hys.setVisibility(View.VISIBLE);
			} else {
				service_hys.setVisibility(View.GONE);
			}
			if (sv.contains("ct")) {
				service_ct.setVisibility(View.VISIBLE);
			} else {
				service_ct.setVisibility(View.GONE);
			}
		}
		String name = hotel.getName();
		if (!TextUtils.isEmpty(name)) {
			SpannableString ss = new SpannableString(name);
			hotelname_tv.setText(ss);
		}

		String buildTime = hotel.getBuildTime();
		if (!TextUtils.isEmpty(buildTime)) {
			ll_opentime.setVisibility(View.VISIBLE);
			opentime_tv.setText(buildTime);
		} else {
			ll_opentime.setVisibility(View.GONE);
		}
		// A non-empty special-vouchers value shows the badge and makes a tap on the whole title
		// bar open the VAT invoice notice.
		if (!TextUtils.isEmpty(hotel.getSpecialVouchers())) {
			titlebar.zhuanpiaoVisibility(View.VISIBLE);
			titlebar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
					dialog.setTitle("该店支持开具增值税专用发票");
					dialog.setPositiveButton("好哒，我知道了~", new CustomAlertDialog.MDialogClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
		} else {
			titlebar.zhuanpiaoVisibility(View.GONE);
		}
	}

	/**
	 * 设置是否收藏状态
	 */
	private void setFavView() {
		if (hotel != null) {
			// 0 means not collected; any other value marks it collected.
			if (hotel.getIsFavorite() == 0)
				titlebar.setCollected(false);
			else
				titlebar.setCollected(true);
		}
	}

	/**
	 * 显示酒店详细信息
	 */
	private void setHotelDetailData() {
		// Redraws the info section from the updated hotel. A new photo adapter is built each time
		// so the pager picks up the new image list.
		if (hotel != null) {
			infoview.setHotel(hotel, searchPlace);
			setHotel(hotel);
			hotelimgview.setAdapter(new HotelDetailSloganAdapter(getActivity(), hotel));
			HotelDetailResult.HotelImg img = hotel.getHotelImg();
			if (img != null && Util.getListSize(img.getHotelImgs()) > 0) {
				HotelDetailResult.HotelImgItem item = img.getHotelImgs().get(0);
				hotelimg_tip.setVisibility(View.VISIBLE);
				hotelimg_tip.setText(img.getHotelImgs().size() + "张");
			} else {
				hotelimg_tip.setVisibility(View.GONE);
			}
			setFavView();
		}
	}

	/**
	 * 设置房型数据
	 */
	private void setRoomData() {
		if (hotel != null) {
			// Picks one of three layouts: the plain room list when hdRooms has entries, otherwise
			// the expandable star room list when starHdRooms has entries, otherwise a "call the
			// front desk" message.
			if (hotel.getRoomGroup() != null && Util.getListSize(hotel.getRoomGroup().getHdRooms()) > 0) {
				RoomAdapter roomAdapter = new RoomAdapter(this, hotel.getRoomGroup(), hotel,this);
				fastRoomlistview.setAdapter(roomAdapter);
				fastRoomlistview.setVisibility(View.VISIBLE);
				waitingTv.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(hotel.getBrand())) {

				}
			} else if (hotel.getRoomGroup() != null && Util.getListSize(hotel.getRoomGroup().getStarHdRooms()) > 0) {
				starRoomlistview.setOnGroupClickListener(null);
				// Room updates can arrive many times, so the footer and header are added only when
				// none exist yet.
				if (starRoomlistview.getFooterViewsCount() <= 0) {
					starRoomlistview.addFooterView(footview, null, false);
				}
				if (starRoomlistview.getHeaderViewsCount() <= 0) {
					headerCompanyview = new InnTextItem(getActivity());
					headerCompanyview.setId(R.id.headerCompanyview);
					headerCompanyview.setIconShow(false);
					headerCompanyview.setText("协议公司");
					headerCompanyview.setOnClickListener(this);
					headerCompanyview.setRightTextColor(getResources().getColor(R.color.greytext));
					starRoomlistview.addHeaderView(headerCompanyview, null, false);
					starRoomlistview.addHeaderView(ViewUtility.getSepLine(getActivity()), null, false);
					// The corporate-rate list is fetched once, together with the header; a header
					// tap while it still runs attaches a listener to this same task.
					croplistTask = new StarHotel.CropLitTask(getActivity(), hotel.getGroupId());
					TaskManager.getInstance().executeTask(croplistTask);
				}
				// A fresh adapter is set on each update; it also serves as the child click
				// listener for room rows.
				StarRoomAdapter roomAdapter = new StarRoomAdapter(this, starRoomlistview, hotel.getRoomGroup(),this);
				starRoomlistview.setAdapter(roomAdapter);
				starRoomlistview.setVisibility(View.VISIBLE);
				starRoomlistview.setOnChildClickListener(roomAdapter);
				waitingTv.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(hotel.getBrand())) {
					roomfoottip.setText(Util.linkString("房型及评分数据来自", hotel.getHotelGroupName(), "官网"));
				}
			} else {
				starRoomlistview.setVisibility(View.GONE);
				fastRoomlistview.setVisibility(View.GONE);
				waitingTv.setVisibility(View.VISIBLE);
				waitingTv.setText("没有获取到房型信息,您可以直接致电酒店前台预订");
			}
			// When the room data carries its own stay dates, they replace the page's dates and the
			// date row is redrawn.
			if (hotel.getRoomGroup() != null && !TextUtils.isEmpty(hotel.getRoomGroup().getCheckIn())
					&& !TextUtils.isEmpty(hotel.getRoomGroup().getCheckOut())) {
				in = hotel.getRoomGroup().getCheckIn();
				out = hotel.getRoomGroup().getCheckOut();
				setDateView();
			}
		}
	}

	private void setDateView() {
		// With either date missing the date row is left as it is.
		if (TextUtils.isEmpty(in) || TextUtils.isEmpty(out)) {
			return;
		}
		try {
			String inDate = TimeUtil.getSimpleDate(in, "MM月dd日");
			String outDate = TimeUtil.getSimpleDate(out, "MM月dd日");
			String inDate_tv = TimeUtil.parseDate(in);
			String outDate_tv = TimeUtil.parseDate(out);
			int days = TimeUtil.daysBetween(in, out, "yyyy-MM-dd");
			if (!TextUtils.isEmpty(inDate) && !TextUtils.isEmpty(outDate)) {
				seldateline.setVisibility(View.VISIBLE);
				begintime_date.setText(inDate);
				begintime_tv.setText(inDate_tv);
				endtime_date.setText(outDate);
				endtime_tv.setText(outDate_tv);
				// For a two-night stay this gives "共2晚"; the span runs from index 1 to length-1,
				// so only the number is styled, e.g. "12" in "共12晚".
				SpannableString ss = new SpannableString("共" + days + "晚");
				ss.setSpan(new TextAppearanceSpan(getActivity(), R.style.daysbetween_text), 1, ss.length() - 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				days_between.setText(ss);
			} else {
				seldateline.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any parse failure is printed and the row keeps whatever it showed before.
			e.printStackTrace();
		}

	}

	/**
	 * Type "1" asks only for hotel info; the reply comes back as a HotelInfoUpdateEvent for this
	 * hotel id.
	 */
	private void loadHotelInfo() {
		// 类型 "1" 请求酒店信息
		HotelDetailTask task = new HotelDetailTask(this, "", hotel.getHid(), in, out, "1", "",
				false);
		task.setShowDialog(false);
		task.setCareActivityDestroy(true);
		TaskManager.getInstance().executeTask(task);
	}

	private void loadRoomInfo() {
		loadRoomInfo(true);
	}

	/**
	 * dismissrooms true hides both room lists behind "加载中"; false keeps the current rooms on
	 * screen while they refresh.
	 */
	private void loadRoomInfo(boolean dismissrooms) {
		loadRoomInfo(dismissrooms, false);
	}

	HotelDetailTask roomDetailTask;

	/**
	 * clientGrab is passed straight to HotelDetailTask; all callers here pass false.
	 */
	private void loadRoomInfo(boolean dismissrooms, boolean clientGrab) {
		// Only one room request is kept in flight. A previous task that has not finished is
		// cancelled before the replacement starts.
		if (roomDetailTask != null && roomDetailTask.getStatus() != BaseTask.STATUS_FINISHED) {
			roomDetailTask.cancel();
		}
		// 类型 "2" 请求房型信息
		roomDetailTask = new HotelDetailTask(this, "", hotel.getHid(), in, out, "2", "",
				clientGrab);
		roomDetailTask.setShowDialog(false);
		roomDetailTask.setCareActivityDestroy(true);
		TaskManager.getInstance().executeTask(roomDetailTask);
		if (dismissrooms) {
			waitingTv.setVisibility(View.VISIBLE);
			waitingTv.setText("加载中");
			// The retry listener is removed while loading; the room update handler sets it again
			// when a request fails, so a tap on the message retries.
			waitingTv.setOnClickListener(null);
			setListViewGone();
		}
	}

	private void setListViewGone() {
		fastRoomlistview.setVisibility(View.GONE);
		starRoomlistview.setVisibility(View.GONE);
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(final LoginHelper.HotelUILoginEvent event) {
		// A login event reloads rooms only when its brand type equals this hotel's group id; the
		// rooms stay visible during the reload.
		if (event != null && event.brandtype != null && TextUtils.equals(event.brandtype, HotelUtil.getGroupId(hotel))) {
			loadRoomInfo(false);
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(final OrderCreateEvent event) {
		// After an order for this hotel is created, rooms are reloaded in place so availability
		// and prices refresh.
		if (event != null && TextUtils.equals(event.hotelid, hotel.getHid())) {
			loadRoomInfo(false);
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(final HotelDetailTask.HotelInfoUpdateEvent event) {
		if (event != null && TextUtils.equals(hotel.getHid(), event.hid)) {
			if (event.info != null) {
				hotelInfo = event.info;
				// info2Hotel merges the info into the shared hotel before the view is redrawn from
				// it.
				HotelDetailTask.info2Hotel(hotel, event.info);
				setHotelDetailData();
			}
		}
	}

	// 设置活动标签
	private void setDetaiInfoView(HotelDetailResult.RoomGroup roomGroup) {
		try {
			if (Util.getListSize(roomGroup.getActivityTag()) > 0) {
				ll_activitytag.setVisibility(View.VISIBLE);
				// Old tags are cleared because room updates can arrive more than once.
				ll_activitytag.removeAllViews();
				// Width 0 with weight 1 splits the row evenly among the tag cells.
				LinearLayout.LayoutParams Linearparams = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				Linearparams.weight = 1f;
				LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				tvparams.setMargins(ViewUtility.dip2pixel(this, 6), 0, 0, 0);
				LinearLayout.LayoutParams imgparams = new LinearLayout.LayoutParams(ViewUtility.dip2pixel(this, 18),
						ViewUtility.dip2pixel(this, 18));

				LinearLayout.LayoutParams viewparams = new LinearLayout.LayoutParams(ViewUtility.dip2pixel(this, 1),
						ViewUtility.dip2pixel(this, 20));
				viewparams.gravity = Gravity.CENTER_VERTICAL;
				int index = 0;
				for (final HotelDetailResult.ActivityTag tags : roomGroup.getActivityTag()) {
					TextView textView = new TextView(getActivity());
					textView.setTextColor(getResources().getColor(R.color.inn_tag_actions_coupon_textcolor));
					textView.setTextSize(14.0f);
					RemoteImageView img = new RemoteImageView(getActivity());
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					LinearLayout tagView = new LinearLayout(this);
					tagView.setOrientation(LinearLayout.HORIZONTAL);
					tagView.setGravity(Gravity.CENTER);
					tagView.setPadding(ViewUtility.dip2pixel(getActivity(), 6),
							ViewUtility.dip2pixel(getActivity(), 14), ViewUtility.dip2pixel(getActivity(), 6),
							ViewUtility.dip2pixel(getActivity(), 14));

					img.setImageUrl(tags.activityLogo);
					textView.setText(tags.tag);
					tagView.addView(img, imgparams);
					tagView.addView(textView, tvparams);
					// Each cell holds its tag; a tap opens that tag's detail popup.
					tagView.setTag(tags);
					tagView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							HoteldetailActivityTagPopupView.create(getActivity(), tags).show();
						}
					});
					ll_activitytag.addView(tagView, Linearparams);
					index++;
					if (index < roomGroup.getActivityTag().size()) {
						View view = new View(this);
						view.setBackgroundColor(getResources().getColor(R.color.borderline_ee));
						ll_activitytag.addView(view, viewparams);
					}
				}

			} else {
				ll_activitytag.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Debug.error(getPageName(), e.toString());
			ll_activitytag.setVisibility(View.GONE);
		}

	}

	@SuppressWarnings("unused")
	public void onEventMainThread(final HotelDetailTask.HotelRoomUpdateEvent event) {
		// Room results for other dates are dropped, so an older request that finishes after a date
		// change can't overwrite the newer rooms.
		if (event != null && TextUtils.equals(hotel.getHid(), event.hid)) {
			if (event.roomGroup != null) {
				if (TextUtils.equals(event.in, in) && TextUtils.equals(event.out, out)) {
					if (hotel == null)
						hotel = new Hotel();
					hotel.setRoomGroup(event.roomGroup);
					// Tags and room tags are copied to the hotel before the views are built from
					// it.
					hotel.setActivityTags(event.roomGroup.getActivityTag());
					hotel.setRoomTag(event.roomGroup.getRoomTag());
					setDetaiInfoView(event.roomGroup);
					setRoomData();
				}
			} else {
				String msg = event.msg;
				if (TextUtils.isEmpty(msg)) {
					// With no message from the server, the exception is turned into display text.
					msg = ExceptionHandler.MyToastException(this, event.exception, R.string.unknow_exception, false);
				}
				waitingTv.setText(msg);
				waitingTv.setOnClickListener(this);
			}
		}
	}

	// 更新房型状态
	@SuppressWarnings("unused")
	public void onEventMainThread(final HotelDetailTask.HotelRoomStatusEent event) {
		if (event != null && TextUtils.equals(hotel.getHid(), event.hid)) {
			// Drives the "latest room status" strip. A refresh cancels any pending hide so the
			// text stays up; success or failure shows the result and hides it 2000 ms later.
			switch (event.status) {
			case HotelDetailTask.HotelRoomStatusEent.STATUS_REFRESH:// 正在获取
				roomloadingTv.setText("正在获取最新房态");
				handler.removeMessages(HANDLER_ROOMSTATUS_DISMISS);
				handler.sendEmptyMessage(HANDLER_ROOMSTATUS_SHOW);
				break;
			case HotelDetailTask.HotelRoomStatusEent.STATUS_REFRESHED:// 获取完成
				roomloadingTv.setText("已为您呈上实时精准报价");
				handler.sendEmptyMessage(HANDLER_ROOMSTATUS_SHOW);
				handler.sendEmptyMessageDelayed(HANDLER_ROOMSTATUS_DISMISS, 2000);
				break;
			case HotelDetailTask.HotelRoomStatusEent.STATUS_REFRESHED_FAIL:// 获取失败
				roomloadingTv.setText("获取最新房态失败");
				handler.sendEmptyMessage(HANDLER_ROOMSTATUS_SHOW);
				handler.sendEmptyMessageDelayed(HANDLER_ROOMSTATUS_DISMISS, 2000);
				break;
			}
		}
	}

	/**
	 * Runs on the main thread; the fade animation plays only when the visibility actually changes.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_ROOMSTATUS_SHOW:
				if (roomloadingTv.getVisibility() != View.VISIBLE)
					roomloadingTv.startAnimation(AnimationUtils.loadAnimation(getSelfContext(), R.anim.alpha_show));
				roomloadingTv.setVisibility(View.VISIBLE);
				break;
			case HANDLER_ROOMSTATUS_DISMISS:
				if (roomloadingTv.getVisibility() == View.VISIBLE)
					roomloadingTv.startAnimation(AnimationUtils.loadAnimation(getSelfContext(), R.anim.alpha_dismiss));
				roomloadingTv.setVisibility(View.GONE);
				break;
			}
		};
	};

	@Override
	protected void mFinish() {
		Intent intent = new Intent();
		intent.putExtra("hotel", hotel);
		setResult(RESULT_OK, intent);
		super.mFinish();
		ActivityAnimate.finishActivity(this);
	}

	/**
	 * Only callers that are a HotelSearchActivity get the "from" flag. Overloads that don't pass
	 * in/out leave the dates to onCreate's today/tomorrow default.
	 */
	public static void launch(Activity context, Hotel hotel, String in, String out, int requestCode) {
		Intent intent = new Intent(context, HotelDetailActivity.class);
		intent.putExtra("hotel", hotel);
		intent.putExtra("in", in);
		intent.putExtra("out", out);
		if (context instanceof HotelSearchActivity) {
			intent.putExtra("from", FROM_HOTELSEARCH);
		}
		context.startActivityForResult(intent, requestCode);
		ActivityAnimate.showActivity(context);
	}

	String searchPlace = "";

	/**
	 * Same as the overload above, plus the search place that the info view shows.
	 */
	public static void launch(Activity context, Hotel hotel, String in, String out, String searchPlace, int requestCode) {
		Intent intent = new Intent(context, HotelDetailActivity.class);
		intent.putExtra("hotel", hotel);
		intent.putExtra("in", in);
		intent.putExtra("out", out);
		intent.putExtra("searchPlace", searchPlace);
		if (context instanceof HotelSearchActivity) {
			intent.putExtra("from", FROM_HOTELSEARCH);
		}
		context.startActivityForResult(intent, requestCode);
		ActivityAnimate.showActivity(context);
	}

	/**
	 * Works from any Context, not only an Activity, because no result is requested.
	 */
	public static void launch(Context context, Hotel hotel) {
		Intent intent = new Intent(context, HotelDetailActivity.class);
		intent.putExtra("hotel", hotel);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}

	public static void launch(Context context, Hotel hotel, String in, String out) {
		Intent intent = new Intent(context, HotelDetailActivity.class);
		intent.putExtra("hotel", hotel);
		intent.putExtra("in", in);
		intent.putExtra("out", out);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}

	public static void launch(Activity context, Hotel hotel, int reuestCode) {
		Intent intent = new Intent(context, HotelDetailActivity.class);
		intent.putExtra("hotel", hotel);
		context.startActivityForResult(intent, reuestCode);
		ActivityAnimate.showActivity(context);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The calendar returns dates in a ContentValues under "beginDate" and "endDate"; both must
		// be non-empty to be used.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_RESULT_DATE:
				if (data != null) {
					ContentValues contentValues = data.getParcelableExtra("contentValues");
					String in = contentValues.getAsString("beginDate");
					String out = contentValues.getAsString("endDate");
					if (!TextUtils.isEmpty(in) && !TextUtils.isEmpty(out)) {
						this.in = in;
						this.out = out;
						setDateView();
						// Other pages are told the new dates, then rooms are reloaded for them
						// with the old list hidden.
						EventBus.getDefault().post(new UpdateDateEvent(in, out, false));
						loadRoomInfo();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerCompanyview:
			// While a corp list task is running, a listener is attached to it
			// instead of starting a second request. Otherwise the list cached in the header's tag
			// is shown, and a new request with a dialog is made only when nothing is cached.
			if (croplistTask != null && croplistTask.getStatus() == BaseTask.STATUS_RUNNING) {
				croplistTask.updateCustomMessage("正在加载");
				croplistTask.addOnTaskFinishedListener(new OnCropTaskListFinish());
			} else {
				if (headerCompanyview != null && headerCompanyview.getTag() != null) {
					showCropDialog((StarHotelCropList) headerCompanyview.getTag());
				} else {
					croplistTask = new StarHotel.CropLitTask(getActivity(), hotel.getGroupId());
					croplistTask.setShowDialog(true);
					croplistTask.addOnTaskFinishedListener(new OnCropTaskListFinish());
					TaskManager.getInstance().executeTask(croplistTask);
				}
			}
			break;
		case R.id.seldateline:
			CalendarActivity.launch(this, ACTIVITY_RESULT_DATE, in, out);
			break;
		case R.id.waitingTv:
			loadRoomInfo();
			break;
		case R.id.searchnear:
			// Starts a hotel search around this hotel's coordinates and city for the same dates,
			// showing favorites when this hotel is one.
			HotelSearchActivity.SearchOption option = new HotelSearchActivity.SearchOption();
			InnLocation loc = new InnLocation();
			loc.setLatitude(hotel.getLat());
			loc.setLongitude(hotel.getLnt());
			loc.setCity(hotel.getRegion());
			if (hotel.getIsFavorite() == 1) {
				option.showFavorite = true;
			} else {
				option.showFavorite = false;
			}
			option.loc = loc;
			option.in = in;
			option.out = out;
			HotelSearchActivity.launch(this, option);
			break;
		case R.id.share_btn:
			shareClick();
			break;
		case R.id.left_img:
			mFinish();
			break;
		}
	}

	private void showCropDialog(StarHotelCropList cl) {
		new HotelDetailCropDialog(getActivity(), cl).show();
	}

	/**
	 * The action to resume after login; loginAction holds it until the next LoginFinishEvent.
	 */
	private static final int LOGINACTION_FAV = 1;
	int loginAction;

	@SuppressWarnings("unused")
	public void onEventMainThread(final PhoneLoginCommitActivity.LoginFinishEvent event) {
		// On a successful login the pending favorite is completed. The action is cleared whatever
		// the outcome, so a later login doesn't trigger it again.
		if (event != null && event.success) {
			if (loginAction == LOGINACTION_FAV) {
				favClick();
			}
		}
		loginAction = -1;
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(final CropListEvent event) {
		// The header shows the binding text and keeps the list in its tag for later taps, but only
		// when the list's brand matches this hotel's group.
		if (headerCompanyview != null && event.croplist != null && hotel != null
				&& TextUtils.equals(hotel.getGroupId(), event.croplist.brand_type)) {
			headerCompanyview.setRightText(event.croplist.createBindingText());
			headerCompanyview.setTag(event.croplist);
		}
		// Rooms are reloaded with the list hidden on every corp-list event, whether or not it
		// matched this hotel.
		loadRoomInfo(true);
	}

	/**
	 * 收藏
	 */
	private void favClick() {
		// 收藏
		if (hotel.getIsFavorite() == 0) {
			hotel.setIsFavorite(1);
			setFavView();
			AddFavHotelTask task = new AddFavHotelTask(getSelfContext(), "正在收藏酒店", hotel);
			task.setShowDialog(false);
			// Not tied to the activity's lifetime, so the request runs on if the page closes.
			task.setCareActivityDestroy(false);
			task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {

				@Override
				public void onTaskFinish(BaseModel baseModel, InnmallTask task, Exception exception) {
					if (baseModel != null) {
						if (baseModel.getStat() == 1) {
							hotel.setIsFavorite(1);
							MyToast.makeText(getActivity(), "收藏成功~", Toast.LENGTH_SHORT).show();
							setFavView();
							HotelDetailDBUtil.updateHotelFav(hotel.getHid(), true);

						} else {
							MyToast.makeText(getActivity(), "收藏失败~", Toast.LENGTH_SHORT).show();
							hotel.setIsFavorite(0);
							setFavView();
							MyToast.showLoadFailText(getSelfContext(), baseModel.getMsg());
						}
					} else {
						MyToast.makeText(getActivity(), "收藏失败~", Toast.LENGTH_SHORT).show();
						hotel.setIsFavorite(0);
						setFavView();
						ExceptionHandler.MyToastException(getSelfContext(), exception, R.string.unknow_exception);
					}
				}
			});
			TaskManager.getInstance().executeTask(task);
		} else {
			// Cancelling works the same way: the icon clears first and is set again if the server
			// doesn't report stat 1.
			hotel.setIsFavorite(0);
			setFavView();
			CancelFavoriteTask.CancelTask task = new CancelFavoriteTask.CancelTask(getSelfContext(), "正在取消收藏",
					hotel.getHid());
			task.setShowDialog(false);
			task.setCareActivityDestroy(false);
			task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {

				@Override
				public void onTaskFinish(BaseModel baseModel, InnmallTask task, Exception exception) {
					if (baseModel != null) {
						if (baseModel.getStat() == 1) {
							MyToast.makeText(getActivity(), "取消收藏~", Toast.LENGTH_SHORT).show();
							hotel.setIsFavorite(0);
							setFavView();
							HotelDetailDBUtil.updateHotelFav(hotel.getHid(), false);

						} else {
							MyToast.makeText(getActivity(), "取消失败~", Toast.LENGTH_SHORT).show();
							hotel.setIsFavorite(1);
							setFavView();
							MyToast.showLoadFailText(getSelfContext(), baseModel.getMsg());
						}
					} else {
						MyToast.makeText(getActivity(), "取消失败~", Toast.LENGTH_SHORT).show();
						hotel.setIsFavorite(1);
						setFavView();
						ExceptionHandler.MyToastException(getSelfContext(), exception, R.string.unknow_exception);
					}
				}
			});
			TaskManager.getInstance().executeTask(task);
		}

	}

	private void shareClick() {
		// Nothing happens when the hotel has no share data.
		if (hotel.getHotelShare() != null) {
			HotelDetailResult.HotelShare share = hotel.getHotelShare();
			ShareHelper mShareHelper = new ShareHelper(this);
			mShareHelper.setItemShows(new String[] { "微信好友", "微信朋友圈", "新浪微博", "短信" });
			mShareHelper.SMSContent = share.getWeiboMessage();
			mShareHelper.WXContent = share.getWeixin();
			mShareHelper.WXTitle = share.getWeixintitle();
			mShareHelper.WXTYPE = 0;
			mShareHelper.WXURl = share.getWeixinurl();
			mShareHelper.SINAContent = share.getWeiboMessage();
			Bitmap bm = null;
			// The thumbnail is the first hotel photo read from the image file cache at 90×90; the
			// app logo is used when there is no photo or it isn't cached.
			if (hotel.getHotelImg() != null && Util.getListSize(hotel.getHotelImg().getHotelImgs()) > 0) {
				HotelDetailResult.HotelImgItem img = hotel.getHotelImg().getHotelImgs().get(0);
				bm = InnmallApp.getInstance().getmImageManager().getImgFromFile(img.getUrl(), 90, 90);
			}
			if (bm == null) {
				bm = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
			}
			mShareHelper.buildThumbData(bm);
			mShareHelper.popupChooser(true);

		}

	}

	/**
	 * 组织订单
	 * 
	 * @param room
	 */
	@Override
	public void verifyOrder(HotelDetailResult.Room room) {
		Order order = new Order();
		order.setCheckIn(in);
		order.setCheckOut(out);
		new HotelOrderHelper(order, hotel, this).verifyOrder(room);
	}

	/**
	 * Corp-list task; onClick checks its status to reuse a running request instead of starting
	 * another.
	 */
	StarHotel.CropLitTask croplistTask;
	/**
	 * Header row of the star room list; its tag caches the loaded StarHotelCropList.
	 */
	InnTextItem headerCompanyview;

	/**
	 * Shows the corporate-rate dialog when the list loads with stat 1, the server message for
	 * other stats, and the exception text when no list came back.
	 */
	class OnCropTaskListFinish implements InnmallTask.OnTaskFinishedListener<StarHotelCropList> {

		@Override
		public void onTaskFinish(StarHotelCropList cl, InnmallTask task, Exception exception) {
			if (cl != null) {
				if (cl.getStat() == 1) {
					showCropDialog(cl);
				} else {
					MyToast.showLoadFailText(getActivity(), cl.getMsg());
				}
			} else {
				ExceptionHandler.MyToastException(getActivity(), exception, R.string.unknow_exception);
			}
		}

	};

}
