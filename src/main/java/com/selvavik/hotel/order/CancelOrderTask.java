/*
 * Cancels an order: when the InnmallTask machinery calls onTaskLoading, the whole stored Order is
 * sent to InmallProtocol.orderCancel and its BaseModel reply becomes the task result.
 */
package com.selvavik.hotel.order;

import android.content.Context;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

public class CancelOrderTask extends InnmallTask<BaseModel> {
    private Order order;

    public CancelOrderTask(Context context, String msg,Order order) {
        super(context, msg);
        this.order = order;
    }

    @Override
    protected BaseModel onTaskLoading() throws Exception {
        return InmallProtocol.orderCancel(order);
    }
}
