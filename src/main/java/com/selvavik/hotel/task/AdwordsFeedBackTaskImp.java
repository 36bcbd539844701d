/*
 * Fires an AdwordsFeedBackTask with no progress dialog and discards its result, so feedback is
 * reported without any visible step.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.AdwordsFeedBack;

public class AdwordsFeedBackTaskImp {
	
	AdwordsFeedBack adwordsFeedBack;
	Context context;
	boolean isUpLoad;
	public AdwordsFeedBackTaskImp(Context context,AdwordsFeedBack adwordsFeedBack) {
		this.context = context;
		this.adwordsFeedBack = adwordsFeedBack;
	}
	
	/**
	 * Every call builds and submits a new task, so calling twice sends the report twice; the
	 * listener does nothing with the result or error.
	 */
	public void setFeedbackData(){
		AdwordsFeedBackTask task = new AdwordsFeedBackTask(context, adwordsFeedBack);
		task.setShowDialog(false);
		task.addOnTaskLoadingListener(new InnmallTask.OnTaskLoadingListener(){
			@Override
			public void onTaskLoading(Object result, InnmallTask task,Exception e) {
			}
		});
		TaskManager.getInstance().executeTask(task);
	}

}
