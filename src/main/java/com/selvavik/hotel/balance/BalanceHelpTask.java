/*
 * Background request for the balance help text: onTaskLoading calls InmallProtocol.getBalanceHelp
 * with no arguments and returns its model.
 */
package com.selvavik.hotel.balance;

import android.content.Context;

import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

/**
 * 获取账户说明
 */
public class BalanceHelpTask extends InnmallTask<BalanceHelpModel> {

	public BalanceHelpTask(Context context) {
		super(context);
	}

	@Override
	protected BalanceHelpModel onTaskLoading() throws Exception {
		return InmallProtocol.getBalanceHelp();
	}

}
