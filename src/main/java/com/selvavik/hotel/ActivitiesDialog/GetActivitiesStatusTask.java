/*
 * Background task that loads the activity status through InmallProtocol. InnmallTask runs
 * onTaskLoading and hands its result to the finished listeners.
 */
package com.selvavik.hotel.ActivitiesDialog;

import android.content.Context;

import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;

public class GetActivitiesStatusTask extends InnmallTask<ActivitiesStatus> {

	public GetActivitiesStatusTask(Context context) {
		super(context);
	}

	@Override
	protected ActivitiesStatus onTaskLoading() throws Exception {
		ActivitiesStatus status = InmallProtocol.getActivitiesStatus();
		return status;
	}
}
