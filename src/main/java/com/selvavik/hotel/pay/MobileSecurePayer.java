package com.selvavik.hotel.pay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.android.app.AlixPayService;
import com.alipay.android.app.IAlixPay;

/**
 * Hands a payment or sign-in request to the Alipay payment service of the chosen app. The
 * service's result text (resultStatus={..};memo={..};result={..}) reaches the caller's handler
 * as msg.obj with the caller's what, once the user is done in Alipay.
 */
public class MobileSecurePayer {

	/**
	 * 1: the quick-pay plugin, 2: the Alipay wallet.
	 */
	int payer;

	public MobileSecurePayer(int payer) {
		this.payer = payer;
	}

	public boolean pay(String orderInfo, Handler callback, int what, Activity activity) {
		return request(orderInfo, false, callback, what, activity);
	}

	public boolean auth(String authInfo, Handler callback, int what, Activity activity) {
		return request(authInfo, true, callback, what, activity);
	}

	/**
	 * False when the service can't be reached; no answer is posted then.
	 */
	private boolean request(final String info, final boolean auth, final Handler callback,
			final int what, Activity activity) {
		String packageName = payer == 2 ? MobileSecurePayHelper.ALIPAY_PACKAGE
				: MobileSecurePayHelper.MSP_PACKAGE;
		final IAlixPay service = AlixPayService.connect(activity, packageName);
		if (service == null) {
			return false;
		}
		// The service blocks until the user finishes, so it runs off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = auth ? service.Auth(info) : service.Pay(info);
				callback.sendMessage(callback.obtainMessage(what, result));
			}
		}).start();
		return true;
	}
}
