/*
 * Commits a payment for an order through InmallProtocol.payCommit behind the default wait dialog,
 * returning a SignResult.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.SignResult;
import com.selvavik.hotel.protocol.InmallProtocol;

public class PayCommitTask extends InnmallTask<SignResult> {

	Order order;
	String payMethod;
	String couponCode;
	String finalPrice;
	String balancePayPrice;
	
	/**
	 * Prices arrive as strings and reach payCommit unchanged, in the same order as taken here.
	 */
	public PayCommitTask(Context context,Order order,
			String payMethod,String finalPrice, String couponCod,String balancePayPrice) {
		super(context);
		this.order = order;
		this.payMethod = payMethod;
		this.couponCode = couponCod;
		this.finalPrice = finalPrice;
		this.balancePayPrice = balancePayPrice;
	}

	@Override
	protected SignResult onTaskLoading() throws Exception {
		return InmallProtocol.payCommit(order, payMethod,finalPrice,couponCode,balancePayPrice);
	}

}
