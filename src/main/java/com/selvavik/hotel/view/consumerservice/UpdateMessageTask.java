/*
 * Sends an update for consumer-service messages: the constructor stores the message ids and
 * operation type, and onTaskLoading passes both unchanged to InmallProtocol.consumerUpdateMsg,
 * returning its BaseModel or letting its exception propagate to InnmallTask.
 */
package com.selvavik.hotel.view.consumerservice;

import android.content.Context;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

public class UpdateMessageTask extends InnmallTask<BaseModel>{
	
	String  msgids;
	
	int optype;

	public UpdateMessageTask(Context mContext,String msgids ,int optype) {
		super(mContext);
		this.msgids = msgids;
		this.optype = optype;
	}

	@Override
	protected BaseModel onTaskLoading() throws Exception {
		BaseModel baseModel = InmallProtocol.consumerUpdateMsg(msgids,optype);
		return baseModel;
	}

}
