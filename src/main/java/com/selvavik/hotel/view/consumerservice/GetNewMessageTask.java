/*
 * A background task that asks InmallProtocol.consumerNewMsgs for customer-service messages newer
 * than the timeline value given to the constructor.
 */
package com.selvavik.hotel.view.consumerservice;

import android.content.Context;

import com.selvavik.hotel.model.ConsumerServiceMsgList;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

public class GetNewMessageTask extends InnmallTask<ConsumerServiceMsgList> {

	String timeline;//传递给服务取新消息的时间
	public GetNewMessageTask(Context context,String timeline) {
		super(context);
		this.timeline = timeline;
	}

	@Override
	protected ConsumerServiceMsgList onTaskLoading() throws Exception {
		return InmallProtocol.consumerNewMsgs(timeline);
	}

}
