package com.selvavik.hotel.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.R;

import java.util.ArrayList;

/**
 * 价格明细窗口 of a web booking: the query result's price_list rows, then its coupon_list rows,
 * then the order total, in a window anchored to the price bar.
 */
public class OrderPriceDetailWindowCreator {

    /**
     * below true opens the window under the anchor, false above it (the price bar sits at the
     * bottom of the screen). Lists use the price-detail format: rows split by "###", the fields
     * of a row by a backtick.
     */
    public static void show(View anchor, boolean below, Context context, Order order,
            String priceList, String couponList) {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        addRows(rows, priceList);
        addRows(rows, couponList);
        String total = order.getTotalPrice();
        if (!TextUtils.isEmpty(total)) {
            if (!total.contains("￥")) {
                total = "￥" + total;
            }
            rows.add(new String[] {"总价", order.getRoomNum() + "间", total});
        }
        View view = LayoutInflater.from(context).inflate(R.layout.detail_popupview_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.price_list);
        listView.setAdapter(new OrderConfirmActivity.PriceItemAdapter(context, rows));
        PopupWindow window = ViewUtility.createPopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        if (below) {
            window.showAsDropDown(anchor);
        } else {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            window.showAtLocation(anchor, Gravity.BOTTOM, 0,
                    anchor.getRootView().getHeight() - location[1]);
        }
    }

    /**
     * Each row gets three fields (the price item's left, middle and right text); missing ones are
     * empty. Parts without a backtick are skipped.
     */
    private static void addRows(ArrayList<String[]> rows, String list) {
        if (TextUtils.isEmpty(list)) {
            return;
        }
        for (String text : list.split("###")) {
            if (!TextUtils.isEmpty(text) && text.contains("`")) {
                String[] fields = text.split("`");
                String[] row = {"", "", ""};
                System.arraycopy(fields, 0, row, 0, Math.min(fields.length, 3));
                rows.add(row);
            }
        }
    }
}
