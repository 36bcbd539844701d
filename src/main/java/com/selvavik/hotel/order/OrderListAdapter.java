/*
 * Feeds a ListView with one row per Order. setOrders only swaps the list reference and does not
 * notify, so the caller must call notifyDataSetChanged for the list to redraw. Each inflated row
 * gets a ViewHolder filled once by InjectHelper, and reused rows take it back from the tag.
 */
package com.selvavik.hotel.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.R;

import java.util.ArrayList;

/**
 * 订单列表的行：hotel, room type and count, stay dates, total price and status of each order,
 * server orders and local web orders alike.
 */
public class OrderListAdapter extends BaseAdapter {
    Context context;
    ArrayList<Order> orders;

    public OrderListAdapter(Context context) {
        this.context = context;
    }

    public void setOrders(ArrayList<Order> orders) {
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return Util.getListSize(orders);
    }

    @Override
    public Order getItem(int position) {
        // Throws when orders is null or position is out of range. BaseAdapter only asks for
        // positions below getCount.
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids don't stay with an order when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.orderlist_item, parent, false);
            holder = new ViewHolder();
            InjectHelper.inject(holder, convertView, 1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Order order = getItem(position);
        holder.hotelName_tv.setText(order.getHotelName());
        holder.roomType_tv.setText(order.getRoomTypeName());
        // The count is joined with the 间 suffix, e.g. 2 shows as "2间".
        holder.roomTypeNum.setText(order.getRoomNum() + "间");
        // Server orders carry display dates; local web orders only the yyyy-MM-dd dates.
        String in = order.getCheckInDesc();
        String out = order.getCheckOutDesc();
        // If either description is missing, both raw dates are used, so the two ends never mix
        // formats. For example, a check-in description with an empty check-out shows
        // checkIn-checkOut.
        if (TextUtils.isEmpty(in) || TextUtils.isEmpty(out)) {
            in = order.getCheckIn();
            out = order.getCheckOut();
        }
        holder.order_checkdate_tv.setText(in + "-" + out);
        String price = order.getTotalPrice();
        // The ￥ sign is added only when it is absent from the text. "300" becomes "￥300", "￥300"
        // stays as is, and a null or empty price is shown unchanged.
        if (!TextUtils.isEmpty(price) && !price.contains("￥")) {
            price = "￥" + price;
        }
        holder.price_tv.setText(price);
        holder.orderStatus_tv.setText(order.getStatusDesc());
        return convertView;
    }

    class ViewHolder {
        @ViewInject(id = R.id.hotelName_tv, injectType = 1)
        TextView hotelName_tv;
        @ViewInject(id = R.id.roomType_tv, injectType = 1)
        TextView roomType_tv;
        @ViewInject(id = R.id.roomTypeNum, injectType = 1)
        TextView roomTypeNum;
        @ViewInject(id = R.id.order_checkdate_tv, injectType = 1)
        TextView order_checkdate_tv;
        @ViewInject(id = R.id.price_tv, injectType = 1)
        TextView price_tv;
        @ViewInject(id = R.id.orderStatus_tv, injectType = 1)
        TextView orderStatus_tv;
    }
}
