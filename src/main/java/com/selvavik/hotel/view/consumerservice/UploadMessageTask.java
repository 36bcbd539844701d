/*
 * Uploads one consumer-service message: the constructor values are held until onTaskLoading, which
 * hands them to InmallProtocol.consumerUploadMsg and returns the resulting
 * ConsumerServiceMsgModel; any exception from that call propagates to InnmallTask.
 */
package com.selvavik.hotel.view.consumerservice;

import android.content.Context;

import com.selvavik.hotel.model.ConsumerServiceMsgModel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

public class UploadMessageTask extends InnmallTask<ConsumerServiceMsgModel>{

	String msgid;
	String serverType;
	String text;
	String path;
	
	public UploadMessageTask(Context mContext, String msgid, String serverType,
			String text, String path) {
		super(mContext);
		this.msgid = msgid;
		this.serverType = serverType;
		this.text = text;
		this.path = path;
	}
	
	@Override
	protected ConsumerServiceMsgModel onTaskLoading() throws Exception {
		// The third argument is always an empty string; no constructor parameter reaches it.
		ConsumerServiceMsgModel baseMode = InmallProtocol.consumerUploadMsg(msgid, serverType,"",text, path);
		return baseMode;
	}
}
