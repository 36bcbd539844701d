/*
 * Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request, carried back to the app in
 * an Intent's extras (toBundle / fromBundle). An answer that does not say otherwise is
 * ERR_USER_CANCEL: nothing was signed in, sent or paid.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	/** Extra keys of an answer in an Intent. */
	public static final String KEY_TYPE = "com.tencent.mm.sdk.resp.type";
	private static final String KEY_ERR_CODE = "com.tencent.mm.sdk.resp.errCode";
	private static final String KEY_ERR_STR = "com.tencent.mm.sdk.resp.errStr";

	public int errCode = ErrCode.ERR_USER_CANCEL;
	public String errStr;

	/**
	 * The kind of request answered: 1 sign-in, 2 message, 5 payment.
	 */
	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_TYPE, getType());
		bundle.putInt(KEY_ERR_CODE, errCode);
		bundle.putString(KEY_ERR_STR, errStr);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(KEY_ERR_CODE, ErrCode.ERR_USER_CANCEL);
		errStr = bundle.getString(KEY_ERR_STR);
	}
}
