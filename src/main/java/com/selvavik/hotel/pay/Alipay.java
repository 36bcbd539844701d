/*
 * Runs an Alipay payment or authorization login for an activity and reports the outcome through an
 * OnPayed callback. pay() starts a signing task for the amount; OnSigned receives its SignResult
 * and, when it holds content and a signature, calls pay(content, sign), which builds the order
 * string and hands it to a MobileSecurePayer together with mHandler. auth(content, sign) takes the
 * same path with no signing step and no appended signature. Both send the client's reply to
 * mHandler under RQF_PAY, where it is parsed into onPay and, for logins, returnAlipayUserId calls.
 */
package com.selvavik.hotel.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.SignResult;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.MyToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public class Alipay {
	
	public static final String TAG = "Alipay";
	
	private Activity activity;
	
	/**
	 * Optional: every use checks it for null, and where it is null some branches show a toast
	 * instead while others do nothing.
	 */
	OnPayed mOnPayed;
	String money;
	
	public Alipay(Activity actvt,String money, OnPayed mOnPayed) {
		this.activity = actvt;
		this.money = money;
		this.mOnPayed = mOnPayed;
	}

	/**
	 * onPay must be implemented; returnAlipayUserId does nothing unless overridden and is called
	 * only after onPay(true), when the reply carried both an open id and an auth code.
	 */
	public static abstract class OnPayed{
		 public abstract void onPay(boolean sucess);
		 public void returnAlipayUserId(AliPayLoginResult loginResult){};
	}
	
	/**
	 * Returns at once; the outcome arrives later through OnSigned and, if signing succeeds,
	 * through mHandler.
	 */
	public void pay(){
		SignTask task = new SignTask(activity,money);
		task.addOnTaskFinishedListener(new OnSigned());
		
		TaskManager.getInstance().executeTask(task);
	}
	
	class OnSigned implements InnmallTask.OnTaskFinishedListener<SignResult> {
		@Override
		public void onTaskFinish(SignResult signResult,
				InnmallTask task,Exception exception) {
			// A null result means the task failed; the exception becomes a toast with a fallback
			// message and the payment is reported as failed.
			if( signResult != null ){
				// Proceeds only when the status is 1 and both sign and content are non-empty; any
				// other case is a signing failure, shown with the server message or a default
				// text.
				if(signResult.getStat() == 1 && !TextUtils.isEmpty(signResult.sign)
						&& !TextUtils.isEmpty(signResult.content) ){
					String content = signResult.content;
					String sign = signResult.sign;
					Debug.log( TAG, "content:" + content + " sign:" + sign );
					//here pay and then return the info
					pay(content,sign);
				}else{
					String msg = signResult.getMsg();
					if(TextUtils.isEmpty(msg)){
						msg = "支付签名失败，请重试~";
					}
					MyToast.makeText(activity, msg, MyToast.LENGTH_LONG).show();
					if( mOnPayed != null ){
						mOnPayed.onPay( false );
					}
				}
			}else{
				ExceptionHandler.MyToastException(activity,exception,R.string.unknow_exception);
				if( mOnPayed != null ){
	        		mOnPayed.onPay( false );
	        	}
			}
		}
	}
	
	private static final int RQF_PAY = 1;
	
	/**
	 * If detectMobile_sp finds no payment component, a dialog offers installAlipay on its second
	 * button and onPay is not called, so the caller gets no result in that case.
	 */
	public void pay(String content,String sign) {
		MobileSecurePayHelper mMobileSecurePayHelper = new MobileSecurePayHelper(activity);
		// check安装
		if (!mMobileSecurePayHelper.detectMobile_sp()){
			CustomAlertDialog dialog = new CustomAlertDialog(activity);
			dialog.setMessage("您还未安装支付宝快捷支付，无法支付。");
			dialog.setPositiveButton("取消", new CustomAlertDialog.MDialogClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.setNegativeButton("安装快捷支付", new CustomAlertDialog.MDialogClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mMobileSecurePayHelper.installAlipay();
				}
			});
			dialog.show();
		} else {
			// Builds the signed order string; for example content a=1&amp;b=2 with sign S gives
			// a=1&b=2&sign="S"&sign_type="RSA".
			String orderInfo = escapeContent( content ) + "&sign=\"" + sign + "\"&"+ getSignType();
			Debug.log(TAG, "info:" + orderInfo);
			
			MobileSecurePayHelper payHelper = new MobileSecurePayHelper(activity);
			// The Alipay client is preferred over the separate secure-pay client; if neither is
			// found the method returns with no callback and no message.
			int payer = -1;
			// 2: Alipay client, 1: mobile secure pay client
			if (payHelper.isAlipayExist()) {
				payer = 2;
			} else if (payHelper.isMobile_spExist()) {
				payer = 1;
			}else{
				return;
			}
			
			MobileSecurePayer msp = new MobileSecurePayer(payer);
			// A false return means the request was not handed over; on true the real result
			// arrives later at mHandler as an RQF_PAY message.
			boolean bRet = msp.pay(orderInfo, mHandler, RQF_PAY, activity);
			if( !bRet ){
				if( mOnPayed != null ){
					mOnPayed.onPay( false );
		        }else{
		        	MyToast.makeText(activity, "支付失败，请重试~", MyToast.LENGTH_LONG).show();
		        }
			}
		}
	}
	
	/**
	 * Same flow as pay(content, sign) but for authorization login: the content is only unescaped,
	 * nothing is appended, and the reply goes through the same handler, so a successful login is
	 * reported as onPay(true) followed by returnAlipayUserId.
	 */
	public void auth(String content,String sign){
		MobileSecurePayHelper mMobileSecurePayHelper = new MobileSecurePayHelper(activity);
		// check安装
		if (!mMobileSecurePayHelper.detectMobile_sp()){
			CustomAlertDialog dialog = new CustomAlertDialog(activity);
			dialog.setMessage("目前无法进行支付宝快捷登陆,请先更新支付宝控件。");
			dialog.setPositiveButton("取消", new CustomAlertDialog.MDialogClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.setNegativeButton("安装快捷支付", new CustomAlertDialog.MDialogClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mMobileSecurePayHelper.installAlipay();
				}
			});
			dialog.show();
		} else {
			String orderInfo = escapeContent( content );
			Debug.log(TAG, "info:" + orderInfo);
			
			MobileSecurePayHelper payHelper = new MobileSecurePayHelper(activity);
			int payer = -1;
			// 2: Alipay client, 1: mobile secure pay client
			if (payHelper.isAlipayExist()) {
				payer = 2;
			} else if (payHelper.isMobile_spExist()) {
				payer = 1;
			}else{
				return;
			}
			MobileSecurePayer msp = new MobileSecurePayer(payer);
			boolean bRet = msp.auth(orderInfo, mHandler, RQF_PAY, activity);
			if( !bRet ){
				if( mOnPayed != null ){
					mOnPayed.onPay( false );
		        }else{
		        	MyToast.makeText(activity, "支付宝登陆失败，请重试~", MyToast.LENGTH_LONG).show();
		        }
			}
		}
	}

	private static final int PAYDIALOG = 111;
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs Alipay; that thread must have one, and replies are handled on it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		    try {
		        String strRet = (String) msg.obj;
		        Debug.error( TAG, strRet );
		        switch (msg.what) {
		            case RQF_PAY:
		                Debug.log( TAG, strRet );
		                try {
		                    String resultStatus = "";
		                    String memo = "";
		                    String result = "";
		                    String alipay_open_id = "";
		                    String auth_code = "";
		                    
		                    HashMap<String, String> maps = new HashMap<String, String>();
		                    // The reply is a semicolon-separated list of key={value} entries, e.g.
		                    // resultStatus={9000};memo={};result={...}, and each known key is
		                    // pulled out with gatValue.
		                    String[] resultParams = strRet.split( ";" );
		                    for (String resultParam : resultParams) {
		                        if (resultParam.startsWith( "resultStatus" )) {
		                            resultStatus = gatValue( resultParam, "resultStatus" );
		                        }
		                        if (resultParam.startsWith( "result" )) {
		                            result = gatValue( resultParam, "result" );
		                        }
		                        if (resultParam.startsWith( "memo" )) {
		                            memo = gatValue( resultParam, "memo" );
		                        }
		                    }
		                    
		                    //返回的result
		                    if( result != null && result.length() > 0 && result.contains( "alipay_open_id" ) ){
		                        //解析result string
		                        String[] resultArrays = result.split( "&" );
		                        // Login results are &-separated key=value pairs; a pair not
		                        // splitting into exactly two parts is dropped, and quotes and
		                        // closing braces are stripped, so auth_code="X"} becomes X.
		                        for( String resultArray : resultArrays ){
		                            String[] mapArray = resultArray.split( "=" );
		                            if( mapArray.length == 2 ){
		                                maps.put( mapArray[0] , mapArray[1].replaceAll( "[\"}]", "" ) );
		                            }
		                        }
		                        
		                        alipay_open_id = maps.get( "alipay_open_id" );
		                        auth_code = maps.get( "auth_code" );
		                    }
		                    // 9000 is the only status treated as success; 6001 reports failure
		                    // without a toast, and any other status shows a toast with the status
		                    // code before reporting failure.
		                    if (TextUtils.equals( resultStatus, "9000" )) {
		                        if( mOnPayed != null ){
		                            mOnPayed.onPay( true );
		                            if( !TextUtils.isEmpty(alipay_open_id) && !TextUtils.isEmpty(auth_code) ){
		                                AliPayLoginResult mAliPayLoginResult = new AliPayLoginResult( auth_code, alipay_open_id);
		                                mOnPayed.returnAlipayUserId( mAliPayLoginResult );
		                            }
		                        }else{
		                            MyToast.makeText(activity, "支付成功~", MyToast.LENGTH_LONG).show();
		                        }
		                    } else if (TextUtils.equals( resultStatus, "6001" )) {
		                        if( mOnPayed != null ){
		                            mOnPayed.onPay( false );
		                        }
		                    } else {
		                        MyToast.makeText(activity, "操作失败:" + resultStatus, MyToast.LENGTH_LONG).show();
		                        try {
		                            memo.substring( 1, memo.length() - 1 );
		                        } catch (Exception e) {}
		                        if( mOnPayed != null ){
		                            mOnPayed.onPay( false );
		                        }
		                    }
		                } catch (Exception e) {
		                    // Any parse error, such as a null reply or a missing brace making
		                    // substring fail, ends as a generic failure toast plus onPay(false).
		                    Debug.error( TAG, "pay failed:" + e.toString() );
		                    MyToast.makeText(activity, "操作失败~", MyToast.LENGTH_LONG).show();
		                    if( mOnPayed != null ){
		                        mOnPayed.onPay( false );
		                    }
		                }
		                break;
		            default:
		                break;
		        }
		        super.handleMessage( msg );
		    }catch( Exception e ){
		        e.printStackTrace();
		    }
		}
	};
	 
	 /**
	  * &quot; is replaced before &amp;, so &amp;quot; ends as &quot; rather than a quote. Null or
	  * empty input yields an empty string.
	  */
	 public static String escapeContent(String content){
		 if( !TextUtils.isEmpty( content ) ){
			 content = content.replace( "&quot;", "\"" ).replace( "&amp;", "&" );
		 }else{
			content = ""; 
		 }
		 return content;
	 }
	 
	 /**
	  * Splits str on the regex split into pairs; each value is everything after the first =, so
	  * with & the text a=1&b=x=y gives {a:1, b:x=y}. A pair with no = throws inside the loop,
	  * which is caught, leaving only the earlier pairs in the object.
	  */
	 public static JSONObject string2JSON(String str, String split){
			JSONObject json = new JSONObject();
			try {
				String[] arrStr = str.split(split);
				
				for (int i = 0; i < arrStr.length; i++) {
					String[] arrKeyValue = arrStr[i].split("=");
					json.put(arrKeyValue[0],
							arrStr[i].substring(arrKeyValue[0].length() + 1));
				}// 结束for

			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}
	 
	//	获取加签方式
		public static String getSignType() {
			String getSignType = "sign_type=\"RSA\"";
			return getSignType;
		}
		
		/**
		 * Ten date digits from MMddHHmmss plus the decimal text of a random int, cut to 15
		 * characters; e.g. 0312143005 and 123456789 give 031214300512345. A negative int adds its
		 * minus sign, and a random part shorter than five characters makes substring throw
		 * StringIndexOutOfBoundsException.
		 */
		String getOutTradeNo() {
			SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
			Date date = new Date();
			String key = format.format(date);
			
			Random r = new Random();
			key = key + r.nextInt();
			key = key.substring(0, 15);
			return key;
		}
	
		/**
		 * Returns the text between key={ and the last } of the entry, e.g. memo={ok} with key memo
		 * gives ok; if the prefix is absent, indexOf gives -1 and the start falls one short of the
		 * prefix length.
		 */
		private String gatValue(String content, String key) {
			String prefix = key + "={";
			return content.substring(content.indexOf(prefix) + prefix.length(),
					content.lastIndexOf("}"));
		}
		
		/**
		 * Removes every double quote; null or empty input is returned unchanged.
		 */
		private String getString(String str) {
			if (!TextUtils.isEmpty(str)) {
				str = str.replace("\"", "");
			}
			return str;
		}
}
