/*
 * Asks InmallProtocol.sendPasswordMsg to send a message to a phone number for the given act,
 * behind a cancelable dialog showing the caller's message.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.protocol.InmallProtocol;

public class SendpwdTask extends InnmallTask<BaseModel> {
	String phone;
	public SendpwdTask(Context context, String msg,String phone,String act) {
		super(context, msg);
		this.phone = phone;
		this.act = act;
	}
	String act;

	@Override
	protected BaseModel onTaskLoading() throws Exception {
		return InmallProtocol.sendPasswordMsg(phone,act);
	}

}
