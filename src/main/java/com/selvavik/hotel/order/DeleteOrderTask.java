/*
 * Deletes an order by id: onTaskLoading passes only the stored order's getOrderId() to
 * InmallProtocol.orderDel and returns the BaseModel reply, so the other order fields play no part.
 */
package com.selvavik.hotel.order;

import android.content.Context;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

//删除订单任务
public class DeleteOrderTask extends InnmallTask<BaseModel> {
    Order order;

    public DeleteOrderTask(Context context, String msg, Order order) {
        super(context);
        this.order = order;
    }

    @Override
    protected BaseModel onTaskLoading() throws Exception {
        return InmallProtocol.orderDel(order.getOrderId());
    }
}
