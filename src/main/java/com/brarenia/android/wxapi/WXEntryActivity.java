/*
 * Receives the callbacks WeChat sends back to the app and turns them into EventBus events or
 * toasts before closing. onCreate hands the launching intent to an IWXAPI instance, which calls
 * back onReq or onResp on this activity, and both of those end in finish(). On success, a login
 * posts an AuthEvent carrying the auth code and a payment posts PaySuccessEvent. Share results
 * post a ShareHelper.OnShareEvent whether they succeed or fail.
 */
package com.brarenia.android.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.selvavik.hotel.event.PaySuccessEvent;
import com.selvavik.hotel.utility.ShareHelper;
import com.selvavik.hotel.utility.WeixinManager;
import com.selvavik.hotel.widget.MyToast;
import com.tencent.mm.sdk.constants.ConstantsAPI;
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

    // 通过WXAPIFactory工厂，获取IWXAPI的实例
    IWXAPI api = WXAPIFactory.createWXAPI(this, WeixinManager.APPID, false);
    // If the SDK can't handle the intent, close here, because otherwise only onReq and onResp
    // close the activity.
    if (!api.handleIntent(getIntent(), this)) {
      finish();
    }
  }

  @Override
  public void onReq(BaseReq req) {
    // Requests coming from WeChat are not acted on; the activity just closes.
    finish();
  }

  @Override
  public void onResp(BaseResp resp) {
    if (resp != null) {
      switch (resp.getType()) {
        case ConstantsAPI.COMMAND_SENDAUTH: //微信登录
          if(resp.errCode == BaseResp.ErrCode.ERR_OK){
            // Responses of type COMMAND_SENDAUTH are SendAuth.Resp, the subtype that carries the
            // login code.
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            if (authResp != null) {
              //返回的code
              AuthEvent authCode = new AuthEvent();
              authCode.code = authResp.code;
              // Subscribers to AuthEvent receive the code here; a failed login posts nothing and
              // only shows a toast.
              EventBus.getDefault().post(authCode);
            }
          }else{
            String content_auth = resp.errStr;
            // When WeChat sends no error text, the fallback tells the user that authorization was
            // cancelled.
            if (TextUtils.isEmpty(content_auth)) {
              content_auth = "您取消了微信授权~";
            }
            MyToast.makeText(this, content_auth, MyToast.LENGTH_SHORT).show();
          }
          break;
        case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
          if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            MyToast.makeText(this, "分享成功~", Toast.LENGTH_LONG).show();
          }
          // This is posted for every share result, success or failure, so listeners read the
          // outcome from errCode.
          EventBus.getDefault().post(new ShareHelper.OnShareEvent(resp.errCode));
          break;
        case ConstantsAPI.COMMAND_PAY_BY_WX:
          // Success posts PaySuccessEvent. A user cancel stays silent, and other failures show
          // errStr or a fallback.
          if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new PaySuccessEvent());
          } else if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
            String content_pay = resp.errStr;
            if (TextUtils.isEmpty(content_pay)) {
              content_pay = "支付失败,请重试~";
            }
            MyToast.makeText(this, content_pay, MyToast.LENGTH_SHORT).show();
          }
          break;
        default:
          break;
      }
    }

    // Runs after every response, including a null one or an unhandled type, so the activity never
    // stays open.
    finish();
  }
}
