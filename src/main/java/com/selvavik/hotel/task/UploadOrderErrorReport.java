/*
 * Builds a text report about an order upload and sends it through MaopaoLogSender as custom data.
 * It returns nothing.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.http.Caller;
import com.selvavik.hotel.log.MaopaoLogSender;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.UploadOrderResult;
import com.selvavik.hotel.order.OrderUtil;

public class UploadOrderErrorReport extends InnmallTask<Void> {

    Order order;
    UploadOrderResult mUploadOrderResult;

    public UploadOrderErrorReport(Context context, Order order,
            UploadOrderResult mUploadOrderResult) {
        super(context, false);
        this.order = order;
        this.mUploadOrderResult = mUploadOrderResult;
    }

    @Override
    protected Void onTaskLoading() throws Exception {
        StringBuffer info = new StringBuffer();
        info.append("\n");
        // A null upload result is written as a fixed marker text, so the report is still sent.
        info.append(mUploadOrderResult == null ? "uploadOrderResult == null" : mUploadOrderResult.toString());
        info.append("============\n");
        // After the separator comes the order's upload data, built by OrderUtil and formatted by
        // Caller as UTF-8.
        info.append(Caller.format(OrderUtil.createUploadData(order), "utf-8"));
        MaopaoLogSender.sendCustomData(info.toString());
        return null;
    }

}
