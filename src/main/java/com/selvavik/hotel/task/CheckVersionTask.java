/*
 * Asks the server for the latest app version via InmallProtocol.checkVersion and yields the
 * CheckVersionBean, which CheckVersionTaskImp reads.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.CheckVersionBean;

public class CheckVersionTask extends InnmallTask{

	public CheckVersionTask(Context context,
			String showWords) {
		super(context,showWords);
	}

	@Override
	protected Object onTaskLoading() throws Exception {
		CheckVersionBean bean = InmallProtocol.checkVersion();
		return bean;
	}
	
}
