package com.brarenia.android.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.selvavik.hotel.a.e;
import com.selvavik.hotel.utility.aj;
import com.selvavik.hotel.utility.ax;
import com.selvavik.hotel.widget.as;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.c;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 通过WXAPIFactory工厂，获取IWXAPI的实例
    IWXAPI api = WXAPIFactory.createWXAPI(this, ax.a, false);
    // handleIntent returns false when the intent is not a WeChat callback, so the activity closes
    // instead of staying on a blank screen.
    if (!api.handleIntent(getIntent(), this)) {
      finish();
    }
  }

  @Override
  public void onReq(BaseReq req) {
    // Requests from WeChat are not handled, only dismissed.
    finish();
  }

  @Override
  public void onResp(BaseResp resp) {
    if (resp != null) {
      switch (resp.getType()) {
        case ConstantsAPI.COMMAND_SENDAUTH: //微信登录
          // Only a successful login posts its code. Any other result just shows a message.
          if(resp.errCode == BaseResp.ErrCode.ERR_OK){
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            if (authResp != null) {
              //返回的code
              AuthEvent authCode = new AuthEvent();
              authCode.code = authResp.code;
              c.a().c(authCode);
            }
          }else{
            String content_auth = resp.errStr;
            if (TextUtils.isEmpty(content_auth)) {
              // A null or empty errStr falls back to the cancel text.
              content_auth = "您取消了微信授权~";
            }
            as.a(this, content_auth, as.b).a();
          }
          break;
        case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
          if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            as.a(this, "分享成功~", Toast.LENGTH_LONG).a();
          }
          // This is posted for every share result, failures included, and carries errCode.
          c.a().c(new aj(resp.errCode));
          break;
        case ConstantsAPI.COMMAND_PAY_BY_WX:
          // Success posts e. A user cancel stays silent, and other failures show errStr or a
          // fallback.
          if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            c.a().c(new e());
          } else if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
            String content_pay = resp.errStr;
            if (TextUtils.isEmpty(content_pay)) {
              content_pay = "支付失败,请重试~";
            }
            as.a(this, content_pay, as.b).a();
          }
          break;
        default:
          break;
      }
    }

    // This runs for every response, including null and unlisted types.
    finish();
  }
}
