/*
 * Passes an order, a payment method and a coupon choice to InmallProtocol.payCheck behind the
 * default wait dialog and returns its PayCheckResult.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.PayCheckResult;
import com.selvavik.hotel.protocol.InmallProtocol;

public class PayCheckTask extends InnmallTask<PayCheckResult> {
	private Order order;
	    private String payMethod;
	    private String couponCode;
	    /**
	     * Kept as a string and passed to payCheck unchanged.
	     */
	    private String isUseCoupon;
	    public PayCheckTask(Context context, Order order, String payMethod, String couponCode, String isUseCoupon){
	        super(context);
           this.order = order;
           this.payMethod = payMethod;
           this.couponCode = couponCode;
           this.isUseCoupon = isUseCoupon;
	    }
	@Override
	protected PayCheckResult onTaskLoading() throws Exception {
		return InmallProtocol.payCheck(order,payMethod,couponCode,isUseCoupon);
	}

}
