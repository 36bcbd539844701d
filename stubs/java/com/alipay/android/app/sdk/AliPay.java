/*
 * Stand-in for the old Alipay SDK's AliPay: pay(orderInfo) gives the Alipay service stand-in's
 * answer (AlixPayService): cancelled, unless a test set another.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

import com.alipay.android.app.AlixPayService;

public class AliPay {

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		return AlixPayService.answer(orderInfo);
	}
}
