/*
 * Plugs into InnmallTask: its onTaskLoading fetches one page through InmallProtocol.orderList.
 */
package com.selvavik.hotel.order;

import android.content.Context;

import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.OrderListResult;
import com.selvavik.hotel.task.InnmallTask;

/**
 * 获取订单列表：one page of pageSize orders starting at sinceId ("0" for the first page).
 */
public class OrderListTask extends InnmallTask<OrderListResult> {
    String pageSize;
    String sinceId;

    public OrderListTask(Context context, String msg, String pageSize, String sinceId) {
        super(context, msg);
        this.pageSize = pageSize;
        this.sinceId = sinceId;
    }

    @Override
    protected OrderListResult onTaskLoading() throws Exception {
        // The protocol takes sinceId first and pageSize second, the reverse of the constructor's
        // order.
        return InmallProtocol.orderList(sinceId, pageSize);
    }
}
