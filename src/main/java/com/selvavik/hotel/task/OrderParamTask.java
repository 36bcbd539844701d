/*
 * Fetches the ActionParam for one order through InmallProtocol.orderParamPrepare, behind the
 * default cancelable wait dialog.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.ActionParam;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.protocol.InmallProtocol;

public class OrderParamTask extends InnmallTask<ActionParam> {

	Order order;
	
	public OrderParamTask(Context context,Order order) {
		super(context);
		this.order = order;
	}

	@Override
	protected ActionParam onTaskLoading() throws Exception {
		return InmallProtocol.orderParamPrepare(order);
	}

}
