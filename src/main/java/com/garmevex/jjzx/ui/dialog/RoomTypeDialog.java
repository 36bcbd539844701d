/*
 * Dialog that shows one room type of a hotel: its name, image, the price for the current user, a
 * struck-through rack price, and an order button that opens the booking screen. The constructor
 * inflates the layout, injects the annotated views and starts GetRoomTypeTask, which fetches the
 * room-type list for room.UnitID. When the task succeeds, the entry whose id matches room.RmTpId
 * fills the views and wires the button. Until then, the views keep their layout defaults and the
 * button has no listener.
 */
package com.garmevex.jjzx.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.salesuite.saf.http.rest.HttpResponseHandler;
import cn.salesuite.saf.http.rest.RestClient;
import cn.salesuite.saf.http.rest.RestException;
import cn.salesuite.saf.http.rest.RestUtil;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.utils.AsyncTaskExecutor;

import com.garmevex.jjzx.activity.HotelBookingActicity;
import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.app.BaseAsyncTask;
import com.garmevex.jjzx.app.JJZXApp;
import com.garmevex.jjzx.config.APIConstant;
import com.garmevex.jjzx.domain.HotelsResponse;
import com.garmevex.jjzx.domain.Room;
import com.garmevex.jjzx.domain.UnitRmtp;
import com.garmevex.jjzx.domain.UnitRmtpResponse;
import com.garmevex.jjzx.domain.User;
import com.garmevex.jjzx.ui.RoundedImageView;
import com.garmevex.jjzx.util.AppUtil;

import java.io.IOException;

public class RoomTypeDialog extends Dialog {
	
	/**
	 * Bundle keys under which the booking screen receives the selected room and the hotel.
	 */
	public static final String BundleSelectedRoomKey = "com.garmevex.jjzx.selectedRoom";
	public static final String BundleHotelKey = "com.garmevex.jjzx.currentHotelKey";
	public static final String BundleFilterKey = "com.garmevex.jjzx.filterkey";
	
	@InjectView(id = R.id.room_pic)
	private RoundedImageView roomPicView;
	
	@InjectView(id = R.id.room_name)
	private TextView roomNameView;
	
	@InjectView(id = R.id.price)
	private TextView priceView;
	
	@InjectView(id = R.id.retail_price)
	private TextView retailPriceView;
	
	@InjectView(id = R.id.order_btn)
	private Button orderBtn;
	
	private Context mContext;
	
	private Room room;
	private HotelsResponse.Hotel hotel;
	/**
	 * Set by the HTTP success callback, and read afterwards by onExecute and onPostExecute.
	 */
	private UnitRmtpResponse unitRmtpResponse;
	
	class GetRoomTypeTask extends BaseAsyncTask<String, String[], Integer>{

		@Override
		protected Integer onExecute(String... params) {
			try {
				UrlBuilder urlBuilder = new UrlBuilder(APIConstant.HOTEL_ROOM_TYPE_PATH);
				urlBuilder = AppUtil.getUrlBuilder(urlBuilder);
				urlBuilder.parameter("unitId", room.UnitID);
				String url = urlBuilder.buildUrl();
				// The null check below passes only if onSuccess has already stored a parsed
				// response by the time get returns.
				RestClient.get(url, new HttpResponseHandler() {
					@Override
					public void onSuccess(String content)
					{
						try {
							unitRmtpResponse = RestUtil.parseAs(UnitRmtpResponse.class, content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					// A failure leaves unitRmtpResponse null, so onExecute ends with -2.
					@Override
					public void onFail(RestException error)
					{
					}
				});
				// A missing response is raised as IOException so that it takes the same -2 return
				// as the other failures.
				if (unitRmtpResponse == null) {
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
			// Any result other than 1, or a response without a result body, leaves the dialog
			// untouched.
			if (result == null
					|| result.intValue() != 1
					|| unitRmtpResponse.result == null) {
				return;
			}
			UnitRmtp.Rmtp rmtp = null;
			// Linear search for the room type matching this room; if none matches, the views are
			// not updated.
			for (UnitRmtp.Rmtp rt : unitRmtpResponse.result.RmtpList) {
				if (room.RmTpId.equals(rt.RmtpId)) {
					rmtp = rt;
					break;
				}
			}
			if (rmtp != null) {
				updateRoomType(rmtp);
			}
		}
	}
	
	public RoomTypeDialog(Context context, Room room, HotelsResponse.Hotel hotel) {
		super(context, R.style.RoomTypeTheme);
		mContext = context;
		this.room = room;
		this.hotel = hotel;
		setContentView(R.layout.dialog_room_type);
		// Injection runs after setContentView so that the annotated ids can be found in the
		// inflated layout.
		Injector.injectInto(this);
		initData();
	}
	
	private void initData() {
		AsyncTaskExecutor.executeAsyncTask(new GetRoomTypeTask());
	}
	
	private void updateRoomType(UnitRmtp.Rmtp rmtp) {
		roomNameView.setText(room.RmTpName);
		JJZXApp.getInstance().imageLoader.displayImage(rmtp.RmtpImg,
				roomPicView);
		// "%.0f" rounds to whole yuan, for example 299.5 becomes "￥300".
		priceView.setText("￥" + String.format("%.0f", getPrice(room)));
		retailPriceView.setText("￥" + String.format("%.0f", room.RackPrice));
		// setFlags replaces every existing paint flag with strike-through plus anti-aliasing.
		retailPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		orderBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without both the room and the hotel there is nothing to pass to the booking
				// screen.
				if (room == null || hotel == null) {
					return;
				}
				Intent intent = new Intent(mContext, HotelBookingActicity.class);
				Bundle data = new Bundle();
				data.putSerializable(BundleSelectedRoomKey, room);
				data.putSerializable(BundleHotelKey, hotel);
				intent.putExtras(data);
				mContext.startActivity(intent);
				// The dialog closes once the booking screen has been started.
				RoomTypeDialog.this.dismiss();
			}
		});
	}
	
	private float getPrice(Room room) {
		// Logged-in users who are not web members get the member price; guests and web members get
		// the web price.
		if(User.currentUser().isLoggedIn() && !User.currentUser().isWebMember()) {
			return room.MemPrice;
		} else {
			return room.WebPrice;
		}
	}
}
