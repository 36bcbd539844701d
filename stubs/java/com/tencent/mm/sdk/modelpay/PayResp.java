/*
 * Stand-in for the WeChat SDK's PayResp: the answer to a payment; unpaid (ERR_USER_CANCEL) unless
 * the answer says otherwise.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	static final int TYPE = 5;

	@Override
	public int getType() {
		return TYPE;
	}
}
