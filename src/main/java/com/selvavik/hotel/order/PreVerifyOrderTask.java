/*
 * Background task typed to OrderPreVerifyInfo that keeps the hotel id and room id given at
 * construction.
 */
package com.selvavik.hotel.order;

import android.content.Context;

import com.selvavik.hotel.model.OrderPreVerifyInfo;
import com.selvavik.hotel.task.InnmallTask;

public class PreVerifyOrderTask extends InnmallTask<OrderPreVerifyInfo> {

	String hid;
	String roomId;

	public PreVerifyOrderTask(Context mContext, String hid, String roomId) {
		super(mContext);
		this.hid = hid;
		this.roomId = roomId;
	}

	@Override
	protected OrderPreVerifyInfo onTaskLoading() throws Exception {
		return null;
	}

}
