/*
 * Receives callbacks from the WeChat SDK: onCreate builds an IWXAPI for WeixinManager.APPID and
 * lets handleIntent dispatch the launching intent to onReq or onResp. Results leave the activity
 * only through EventBus posts and toasts, and every path ends in finish(), so the activity never
 * stays open.
 */
package com.selvavik.hotel.view.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.selvavik.hotel.utility.ShareHelper;
import com.selvavik.hotel.utility.WeixinManager;
import com.selvavik.hotel.widget.MyToast;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IWXAPI api = WXAPIFactory.createWXAPI(WXEntryActivity.this, WeixinManager.APPID, false);
		// If the SDK does not recognise the intent, neither callback runs, so the activity has to
		// close itself here.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}
	
	@Override
	public void onReq(BaseReq arg0) {
		finish();
	}

	@Override
	public void onResp(BaseResp arg0) {
		if (null != arg0) {
			switch (arg0.getType()) {
			// authorization response
			case 1:{
				if(arg0.errCode == BaseResp.ErrCode.ERR_OK){
					// The cast relies on type 1 responses being SendAuth.Resp; subscribers to
					// GetWeixinCodeEvent receive the authorization code.
					SendAuth.Resp authRes = (SendAuth.Resp) arg0;
					if(authRes != null){
						GetWeixinCodeEvent event = new GetWeixinCodeEvent();
						event.code = authRes.code;
						EventBus.getDefault().post(event);
					}
				}else{
					String msg = arg0.errStr;
					if(TextUtils.isEmpty(msg)){
						msg = "您取消了微信授权~";
					}
					MyToast.makeText(WXEntryActivity.this, msg, MyToast.LENGTH_SHORT).show();
				}
				break;
			}
			// share response
			case 2: {
				if(arg0.errCode == BaseResp.ErrCode.ERR_OK){
					MyToast.makeText(WXEntryActivity.this, "分享成功~", MyToast.LENGTH_LONG).show();
				}
				// This is posted on success and on failure, so share listeners see every errCode,
				// not only ERR_OK.
				EventBus.getDefault().post(new ShareHelper.OnShareEvent(arg0.errCode));
				break;
			}
			default:
				break;
			}
		}
		finish();
	}
	
	
	/**
	 * Carries the authorization code from onResp to EventBus subscribers.
	 */
	public static class GetWeixinCodeEvent{
		public String code;
	}

}
