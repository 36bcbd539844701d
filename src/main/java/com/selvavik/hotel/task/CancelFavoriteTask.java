/*
 * Holds a CancelTask reference exposed by getCancelTask; the nested CancelTask removes a hotel
 * from favorites through InmallProtocol.cancelFavorite.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.protocol.InmallProtocol;

public class CancelFavoriteTask {
	
	public CancelTask cancelFavoriteTask;
	
	public CancelTask getCancelTask(){
		return cancelFavoriteTask;
	}
	
	String hid;

	/**
	 * Static, so it can be created without an outer CancelFavoriteTask instance.
	 */
	public static class CancelTask extends InnmallTask<BaseModel> {
		private String hid;
		public CancelTask(Context context, String showWords,String hid) {
			super(context, showWords);
			this.hid = hid;
		}

		@Override
		protected BaseModel onTaskLoading() throws Exception {
			return InmallProtocol.cancelFavorite(hid);
		}
	}
}
