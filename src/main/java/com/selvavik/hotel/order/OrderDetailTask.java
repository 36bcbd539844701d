/*
 * Task that loads one order's details by id; the type given at construction chooses which protocol
 * call runs.
 */
package com.selvavik.hotel.order;

import android.content.Context;

import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

public class OrderDetailTask extends InnmallTask<Order> {

    int type;

    String orderId;

    public OrderDetailTask(Context context, String message, String orderId, int type) {
        super(context, message);
        this.orderId = orderId;
        this.type = type;
    }

    @Override
    protected Order onTaskLoading() throws Exception {
        Order order;
        // Type 1 uses orderDetail_out; 0 and any other value use orderDetail, so an unknown type
        // still loads through the default call.
        switch (type) {
            case 0:
                order = InmallProtocol.orderDetail(orderId);
                break;
            case 1:
                order = InmallProtocol.orderDetail_out(orderId);
                break;
            default:
                order = InmallProtocol.orderDetail(orderId);
                break;
        }
        return order;
    }
}
