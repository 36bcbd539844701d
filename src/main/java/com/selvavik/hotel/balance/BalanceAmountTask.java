/*
 * Background request for a card's available balance. The card number given to the constructor is
 * kept and passed to InmallProtocol.getBalanceAmount when onTaskLoading runs, and the returned
 * model becomes the task's result.
 */
package com.selvavik.hotel.balance;

import android.content.Context;

import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

/**
 * 查询账户余额请求
 */
public class BalanceAmountTask extends InnmallTask<BalanceAmountModel> {

	private String cardNum;

	public BalanceAmountTask(Context context,String cardNum) {
		super(context);
		this.cardNum=cardNum;
	}

	@Override
	protected BalanceAmountModel onTaskLoading() throws Exception {
		return InmallProtocol.getBalanceAmount(cardNum);
	}

}
