/*
 * Sends one ad-keyword feedback report by passing an AdwordsFeedBack's fields to
 * InmallProtocol.AdwordsFeedback and yields its String reply.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.AdwordsFeedBack;
import com.selvavik.hotel.protocol.InmallProtocol;

public class AdwordsFeedBackTask extends InnmallTask {
	
	AdwordsFeedBack adwordsFeedBack;
	
	public AdwordsFeedBackTask(Context context,AdwordsFeedBack adwordsFeedBack) {
		super(context);
		this.adwordsFeedBack = adwordsFeedBack;
	}
	
	@Override
	protected String onTaskLoading() throws Exception {
		// The nine fields are passed by position, so their order here must match AdwordsFeedback's
		// parameter order.
		return InmallProtocol.AdwordsFeedback(
				adwordsFeedBack.curcity, 
				adwordsFeedBack.city, 
				adwordsFeedBack.entry,  
				adwordsFeedBack.source ,  
				adwordsFeedBack.keyword,  
				adwordsFeedBack.keywordlist,  
				adwordsFeedBack.result,  
				adwordsFeedBack.index,  
				adwordsFeedBack.uuid);
	}

}
