/*
 * Receives WeChat SDK payment results and reports them the way the payment branch of
 * WXEntryActivity does: an EventBus event on success, nothing on cancel, a toast otherwise. The
 * api created in onCreate is kept, so a new intent delivered to a running instance is handled too.
 */
package com.garmevex.jjzx.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.selvavik.hotel.event.PaySuccessEvent;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.WeixinManager;
import com.selvavik.hotel.widget.MyToast;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	 IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WeixinManager.APPID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the stored intent keeps getIntent consistent with the result being handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

		if (resp != null) {

			Debug.log("wxpay", "onPayFinish, errCode = " + resp.errCode);

			// 支付结果
			if (resp.getType() == 5) {

				// Only payment responses reach this switch, but every response still ends in
				// finish below.
				switch(resp.errCode){
				case BaseResp.ErrCode.ERR_OK:
					EventBus.getDefault().post(new PaySuccessEvent());
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					break;
				default:
					String msg = resp.errStr;
					if(TextUtils.isEmpty(msg)){
						msg = "支付失败,请重试~";
					}
					MyToast.makeText(this, msg, MyToast.LENGTH_SHORT).show();
					break;
				}
			}
		}
		finish();
	}
}
