/*
 * Asks InmallProtocol.payVerify for the payment options of one order, showing the default wait
 * dialog.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.PayOptions;
import com.selvavik.hotel.protocol.InmallProtocol;

public class PayVerifyTask extends InnmallTask<PayOptions> {

	Order order;
	
	public PayVerifyTask(Context context,Order order) {
		super(context);
		this.order = order;
	}

	@Override
	protected PayOptions onTaskLoading() throws Exception {
		return InmallProtocol.payVerify(order);
	}

}
