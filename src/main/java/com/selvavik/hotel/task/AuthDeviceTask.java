package com.selvavik.hotel.task;

import android.content.Context;
import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.protocol.InmallProtocol;

public class AuthDeviceTask extends InnmallTask<UserAuthResult>{

	public AuthDeviceTask(Context context) {
		super(context,false);
	}
	
	public AuthDeviceTask(Context context,String text){
		super(context, text);
		setCareActivityDestroy(false);
		/**
		 * 类验证在后台。
		 * */
		setShowDialog(false);
		
	}

	@Override
	protected UserAuthResult onTaskLoading() throws Exception {
		UserAuthResult result = null;
		int tryCount =0 ;
		// 最多尝试 10 次，失败后等待 200ms 重试
		while(true && tryCount < 10 ){
			try {
				tryCount++;
				// An existing token ends the loop at once and returns null, so callers get null
				// both when already authorized and after ten failed answers; a request that still
				// throws on the tenth try hands its error on.
				if (!TextUtils.isEmpty(Constants.TOKEN)) {
					result = null;
					break;
				}
				result = InmallProtocol.authDevice();
				if (result != null && result.getStat() == 1 && !TextUtils.isEmpty(result.getToken())) {
					Constants.setToken(result.getToken());
					// The uid is stored along with the token.
					Constants.setUid(result.getUid());
					break;
				}
				Thread.sleep(200);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw e;
			} catch (Exception e) {
				if (tryCount >= 10) {
					throw e;
				}
				Thread.sleep(200);
			}
			
		}
		return result;
	}

}
