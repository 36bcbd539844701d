/*
 * Asks the server to unbind the WeChat account. When the reply has stat 1 and a non-empty token
 * and uid, it stores both in Constants, then returns the reply.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.protocol.InmallProtocol;

public class UnBindWeiXinTask extends InnmallTask<UserAuthResult> {

	public UnBindWeiXinTask(Context context, String dialogMSg) {
		super(context, dialogMSg);
	}

	@Override
	protected UserAuthResult onTaskLoading() throws Exception {
		UserAuthResult mUserAuthResult = InmallProtocol.unbindWeiXin();
		// A reply missing the token or the uid leaves the stored values unchanged.
		if (mUserAuthResult != null
				&& mUserAuthResult.getStat() == 1
				&& !TextUtils.isEmpty(mUserAuthResult.getToken())
				&& !TextUtils.isEmpty(mUserAuthResult.getUid())) {
			Constants.setToken(mUserAuthResult.getToken());
			Constants.setUid(mUserAuthResult.getUid());
		}
		return mUserAuthResult;
	}

}
