/*
 * Requests WeChat payment parameters for the order given at construction and returns them exactly
 * as the server sends them.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.WeixinPayParam;
import com.selvavik.hotel.protocol.InmallProtocol;

/**
 * 获取微信支付参数
 */
public class WeixinPayParamTask extends InnmallTask<WeixinPayParam> {

	Order order;

	public WeixinPayParamTask(Context context, Order order) {
		super(context);
		this.order = order;
	}

	@Override
	protected WeixinPayParam onTaskLoading() throws Exception {
		return InmallProtocol.weixinpayParam(order);
	}

}
