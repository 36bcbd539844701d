package com.selvavik.hotel.pay;

import android.app.Activity;

import com.selvavik.hotel.model.SignResult;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

/**
 * 支付签名：the server signs an Alipay payment of money (total_fee) and returns its content and
 * sign.
 */
public class SignTask extends InnmallTask<SignResult> {

	String money;

	public SignTask(Activity activity, String money) {
		super(activity);
		this.money = money;
	}

	@Override
	protected SignResult onTaskLoading() throws Exception {
		return InmallProtocol.paySign(money);
	}
}
