/*
 * Logs in with an Alipay user id and auth code and, on success, stores the returned token globally
 * through Constants.setToken.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.AlipayAuthResult;
import com.selvavik.hotel.protocol.InmallProtocol;

public class AlipayLoginTask extends InnmallTask<AlipayAuthResult>{

	private String userId;
	private String authcode;
	public AlipayLoginTask(Context context,String userId,String authcode) {
		super(context, "请稍候");
		this.userId = userId;
		this.authcode = authcode;
	}

	@Override
	protected AlipayAuthResult onTaskLoading() throws Exception {
		AlipayAuthResult result = InmallProtocol.alipayLogin(userId, authcode);
		// The token is saved only when stat is 1 and the token is non-empty; the result, even null
		// or failed, is still returned.
		if (result != null && result.getStat() == 1 && !TextUtils.isEmpty(result.getToken())) {
			Constants.setToken(result.getToken());
		}
		return result;
	}
	
}
