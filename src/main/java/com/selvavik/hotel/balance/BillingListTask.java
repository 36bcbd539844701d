/*
 * A background task that loads one page of balance records for a card, filtered by direction,
 * through InmallProtocol.getBalanceList.
 */
package com.selvavik.hotel.balance;

import android.content.Context;

import com.selvavik.hotel.model.BillingListModel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

public class BillingListTask extends InnmallTask<BillingListModel> {
	
	private String pageIndex;
	private String pageSize;
	private String direction;
	private String cardNum;
	
	public BillingListTask(Context context, String msg, String cardNum, String pageIndex, String pageSize, String direction) {
		super(context, msg);
		this.cardNum=cardNum;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.direction = direction;
	}

	@Override
	protected BillingListModel onTaskLoading() throws Exception {
		
		// The four values pass through unchanged as strings, in the order card number, page index,
		// page size, direction; msg goes only to the base task.
		return InmallProtocol.getBalanceList(cardNum, pageIndex,pageSize,direction);
	}

}
