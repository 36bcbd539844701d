/*
 * Full-screen dialog that shows an order's total, an optional "original minus discount" line, and
 * a list of per-night prices with room counts. The constructor builds the layout through
 * setupDialog, so the views exist before either setOrder overload is called. Each setOrder fills
 * the total and discount line, replaces the shared datePricesList, then tells the adapter to
 * redraw. The adapter reads that field directly, and the confirm button simply cancels the dialog.
 */
package com.garmevex.jjzx.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.salesuite.saf.utils.JodaUtils;
import cn.salesuite.saf.utils.Lists;
import cn.salesuite.saf.utils.StringUtils;

import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.domain.OrderDetail;

import java.util.Date;
import java.util.List;

public class OrderRoomDetailDialog extends Dialog {

	RoomDetailAdapter roomDetailAdapter;
	TextView amountView;
	TextView priceCalculateView;
	Button confirmButton;
	ListView listView;

	List<OrderDetail._DatePrices> datePricesList;

	public OrderRoomDetailDialog(Context context) {
		super(context);
		setupDialog();
	}

	public OrderRoomDetailDialog(Context context, int theme) {
		super(context, theme);
		setupDialog();
	}

	protected OrderRoomDetailDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setupDialog();
	}

	private OrderDetail order;

	/**
	 * The discount line is derived from the order's coupon list rather than passed in.
	 */
	public void setOrder(OrderDetail anOrder) {
		order = anOrder;
		updateAmount(anOrder);
		datePricesList = order.DatePrices;
		roomDetailAdapter.notifyDataSetChanged();
	}
	
	public void setOrder(int amount, List<OrderDetail._DatePrices> DatePrices, int originAmount) {
		// The breakdown shows only when the original price is higher; for example, amount 280 with
		// origin 300 shows "= 300-20".
		if(originAmount > amount) {
			priceCalculateView.setVisibility(View.VISIBLE);
			updateAmount(amount, originAmount);
		} else {
			priceCalculateView.setVisibility(View.GONE);
			updateAmount(amount);
		}
		datePricesList = DatePrices;
		roomDetailAdapter.notifyDataSetChanged();
	}

	void updateAmount(int amount) {
		amountView.setText("￥" + amount + "元");
	}
	
	void updateAmount(int amount, int originAmount) {
		amountView.setText("￥" + amount + "元");
		priceCalculateView.setText("= " + originAmount + "-" + (originAmount - amount));
	}

	void updateAmount(OrderDetail order) {
		amountView.setText("￥" + order.Amount + "元");
		// Only the first coupon's name decides whether the breakdown shows, but the discount sums
		// CouponAmount times CouponCount over every coupon.
		if(Lists.isNoBlank(order.couponInfo)) {
			if(!StringUtils.isBlank(order.couponInfo.get(0).CouponName)) {
				priceCalculateView.setVisibility(View.VISIBLE);
				int temp = 0;
				for(OrderDetail._CouponInfo info : order.couponInfo) {
					// Compound assignment casts each running float sum back to int, so fractions
					// are truncated; for example, two coupons of 15 give 30, and an amount of 270
					// then shows "= 300-30".
					temp += Float.parseFloat(info.CouponAmount) * Float.parseFloat(info.CouponCount);
				}
				// Amount is a string here, and a value that is not a plain integer throws
				// NumberFormatException.
				int amount = Integer.parseInt(order.Amount);
				priceCalculateView.setText("= " + (amount + temp) + "-" + temp);
			} else {
				priceCalculateView.setVisibility(View.GONE);
			}
		} else {
			priceCalculateView.setVisibility(View.GONE);
		}
	}

	void setupDialog() {
		setContentView(R.layout.dialog_order_room_detail);
		amountView = (TextView) findViewById(R.id.price_amount);
		priceCalculateView = (TextView) findViewById(R.id.price_calculate);
		confirmButton = (Button) findViewById(R.id.confirm);
		listView = (ListView) findViewById(R.id.listView);
		roomDetailAdapter = new RoomDetailAdapter();
		listView.setAdapter(roomDetailAdapter);
		// Stretches the dialog window to fill the screen in both directions.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderRoomDetailDialog.this.cancel();
			}
		});
	}

	class RoomDetailAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list gives zero rows, so the list is empty until setOrder supplies data.
			return datePricesList != null ? datePricesList.size() : 0;
		}

		@Override
		public Object getItem(int i) {
			return datePricesList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the holder stored in their tag; only new rows are inflated and
			// bound.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(R.layout.item_order_room, parent, false);
				holder = new ViewHolder();
				holder.bind(convertView);
				convertView.setTag(holder);
			}
			holder.update((OrderDetail._DatePrices) getItem(position));
			return convertView;
		}
	}

	class ViewHolder {

		public TextView priceView;
		public TextView roomCountView;
		public TextView dayView;
		public TextView monthView;

		void bind(View convertView) {
			dayView = (TextView) convertView.findViewById(R.id.day);
			monthView = (TextView) convertView.findViewById(R.id.month);
			priceView = (TextView) convertView.findViewById(R.id.price_amount);
			roomCountView = (TextView) convertView.findViewById(R.id.room_count);
		}

		void update(OrderDetail._DatePrices datePrices) {
			if (datePrices != null) {
				String price = "";
				String roomCount = "";
				String priceInfo = datePrices.DayPrice;
				// DayPrice is expected in the form "price×count", for example "288×2"; any other
				// number of parts leaves both blank, so the row shows only "间".
				String[] prices = priceInfo.split("×");
				if(prices.length == 2) {
					price = prices[0];
					roomCount = prices[1];
				}
				// Date is parsed as yyyyMMdd.
				Date date = JodaUtils.parseDate(datePrices.Date, "yyyyMMdd");
				int day = date.getDate();
				// Date.getMonth is zero-based, hence the +1 below: a March date gives 2 and is
				// shown as "3月".
				int month = date.getMonth();
				priceView.setText( price +"");
				roomCountView.setText(roomCount + "间");
				dayView.setText(day + "");
				monthView.setText((month + 1) + "月");
			}
		}
	}

}
