/*
 * Handles WeChat Pay results. The SDK parses the intent given to onCreate or onNewIntent and calls
 * onResp, which posts PaySuccessEvent on success, shows errStr or a fallback toast on any failure
 * other than a user cancel, and then finishes. The api field is created in onCreate and reused by
 * onNewIntent, so onNewIntent depends on onCreate having run first.
 */
package com.brarenia.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.selvavik.hotel.event.PaySuccessEvent;
import com.selvavik.hotel.utility.WeixinManager;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.widget.MyToast;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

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
    // setIntent keeps getIntent() in step with the latest WeChat callback when the activity is
    // reused rather than recreated.
    setIntent(intent);
    api.handleIntent(intent, this);
  }

  /**
   * Incoming requests are ignored, and unlike WXEntryActivity this callback does not finish.
   */
  @Override
  public void onReq(BaseReq req) {
  }

  @Override
  public void onResp(BaseResp resp) {
    if (resp != null) {
      Debug.log("wxpay","onPayFinish, errCode = " + resp.errCode);
      switch (resp.getType()) {
        case ConstantsAPI.COMMAND_PAY_BY_WX:
          // errCode 0 is BaseResp.ErrCode.ERR_OK, the same success check that WXEntryActivity
          // uses.
          if (resp.errCode == 0) {
            EventBus.getDefault().post(new PaySuccessEvent());
          } else if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
            String content_pay = resp.errStr;
            if (TextUtils.isEmpty(content_pay)) {
              content_pay = "支付失败,请重试~";
            }
            MyToast.makeText(this, content_pay, MyToast.LENGTH_SHORT).show();
          }
          break;
      }
    }

    // Every response closes the activity, including a null one or a type other than a payment.
    finish();
  }
}
