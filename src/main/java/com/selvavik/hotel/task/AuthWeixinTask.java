/*
 * Exchanges a WeChat authorization code for a login through InmallProtocol.authWeixin, saving the
 * token in Constants when stat is 1 and the token is non-empty.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.protocol.InmallProtocol;

public class AuthWeixinTask extends InnmallTask<UserAuthResult>{
	String code;
	public AuthWeixinTask(Context context,String code) {
		super(context);
		this.code = code;
	}

	@Override
	protected UserAuthResult onTaskLoading() throws Exception {
		// The reply is returned unchanged whether or not the token was saved.
		UserAuthResult result = InmallProtocol.authWeixin(code);
		if (result != null && result.getStat() == 1 && !TextUtils.isEmpty(result.getToken())) {
			Constants.setToken(result.getToken());
		}
		return result;
	}

}
