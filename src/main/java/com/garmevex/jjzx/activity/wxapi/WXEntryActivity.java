/*
 * Receives WeChat SDK callbacks for login, sharing and payment, turns each result into an EventBus
 * event or a toast, and closes. onCreate hands the launching intent to the SDK, which calls back
 * onReq or onResp; both end in finish.
 */
package com.garmevex.jjzx.activity.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.selvavik.hotel.event.PaySuccessEvent;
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

    public WXEntryActivity(){}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	IWXAPI api = WXAPIFactory.createWXAPI(this,
    			WeixinManager.APPID, false);

    			// If the SDK does not recognise the intent, no callback will follow, so the
    			// activity closes here.
    			if (!api.handleIntent(getIntent(), this)) {
    				finish();
    			}
    }

   
    @Override
    public void onReq(BaseReq req) {
    	finish();
    }

    /**
     * Carries the authorization code from a successful login to EventBus subscribers.
     */
    public static class GetWeixinCodeEvent{

    	public String code;
    }

    @Override
    public void onResp(BaseResp resp) {

    	if (resp != null) {

    		switch (resp.getType()) {
    		case 1: {// 认证
    			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
    				SendAuth.Resp authRes = (SendAuth.Resp) resp;
    				if (authRes != null) {
    					GetWeixinCodeEvent event = new GetWeixinCodeEvent();
	    	    		event.code =  authRes.code;
	    				// 获取到code值
	    				EventBus.getDefault().post(event);
    				}

    			} else {
    				// The failure text comes from the SDK, with a fixed cancellation message used
    				// when it is empty.
    				String msg =  resp.errStr;
    				if(TextUtils.isEmpty(msg)){
    					msg = "您取消了微信授权~";
    				}
    				MyToast.makeText(this, msg ,MyToast.LENGTH_SHORT).show();
    			}
    			break;
    		}
    		case 2: {// 分享
    			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
    				 MyToast.makeText(this, "分享成功~", MyToast.LENGTH_LONG)
					.show();
    			}
    			// Posted for every share outcome, so listeners see the raw error code.
    			EventBus.getDefault().post(new ShareHelper.OnShareEvent(resp.errCode));
    			break;
    		}
    		case 5: {// 支付

    			// Success posts PaySuccessEvent, a user cancel is silent, and any other code shows
    			// the SDK text or a fixed retry message.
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

    			break;
    		}
    		}

    	}

    	// Also reached for null responses and unlisted types.
    	finish();
    }

}
