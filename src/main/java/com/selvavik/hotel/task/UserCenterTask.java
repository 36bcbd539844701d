/*
 * Fetches the personal center data through InmallProtocol.userCenter and returns it unchanged,
 * without caching or changing any state.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.UserCenterResult;

/**
 * 个人中心
 */
public class UserCenterTask extends InnmallTask<UserCenterResult> {

	public UserCenterTask(Context context) {
		super(context, false);
	}

	@Override
	protected UserCenterResult onTaskLoading() throws Exception {
		UserCenterResult mUserCenterResult = InmallProtocol.userCenter();
		return mUserCenterResult;
	}

}
