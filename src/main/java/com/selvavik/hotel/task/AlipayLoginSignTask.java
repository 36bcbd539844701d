/*
 * Fetches the content to be signed for Alipay login via InmallProtocol, showing a wait message
 * while it loads.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.AlipayLoginSignResult;
import com.selvavik.hotel.protocol.InmallProtocol;

public class AlipayLoginSignTask extends InnmallTask<AlipayLoginSignResult>{

	public AlipayLoginSignTask(Context context) {
		super(context, "请稍候");
	}

	@Override
	protected AlipayLoginSignResult onTaskLoading() throws Exception {
		return InmallProtocol.getAlipayLoginSignContent();
	}
	
}
