/*
 * Runs the login screen: password login, Alipay trust login, and links to register, recover a
 * password or sign in as an enterprise user. LoginTask sends a signed JSON login request. The
 * Alipay path signs an order string, calls the AliPay SDK on a worker thread and hands the result
 * to mHandler, which starts CheckAlipayBindTask with the returned user id. Both tasks store the
 * reply in the shared loginRS field and, on success, log the user in, save the mobile number, may
 * reset stay dates, post hotel-search events and close through loginFinished.
 */
package com.garmevex.jjzx.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.salesuite.saf.http.CommHttpClient;
import cn.salesuite.saf.http.HttpJsonPost;
import cn.salesuite.saf.http.rest.HttpResponseHandler;
import cn.salesuite.saf.http.rest.RestClient;
import cn.salesuite.saf.http.rest.RestException;
import cn.salesuite.saf.http.rest.RestUtil;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.log.L;
import cn.salesuite.saf.utils.AsyncTaskExecutor;
import cn.salesuite.saf.utils.JodaUtils;
import cn.salesuite.saf.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.app.sdk.AliPay;
import com.alipay.android.msp.AlixPayResult;
import com.alipay.android.msp.Keys;
import com.alipay.android.msp.Rsa;
import com.garmevex.jjzx.app.BaseActivity;
import com.garmevex.jjzx.app.BaseAsyncTask;
import com.garmevex.jjzx.config.APIConstant;
import com.garmevex.jjzx.domain.HotelFilter;
import com.garmevex.jjzx.domain.LoginRS;
import com.garmevex.jjzx.domain.User;
import com.garmevex.jjzx.domain.event.InitCacheEvent;
import com.garmevex.jjzx.domain.event.RemoveFragmentWithoutLoginEvent;
import com.garmevex.jjzx.domain.event.SearchHotelEvent;
import com.garmevex.jjzx.domain.event.UpdateHotelDetailEvent;
import com.garmevex.jjzx.fragment.MyFragment;
import com.garmevex.jjzx.prefs.UserPrefs;
import com.garmevex.jjzx.ui.SAutoBgButton;
import com.garmevex.jjzx.util.AppUtil;
import com.garmevex.jjzx.util.Md5Encrypt;
import com.garmevex.jjzx.util.ServerURIBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.http.entity.StringEntity;

public class LoginActivity extends BaseActivity {
	
	/**
	 * Extra key under which the Alipay user id is passed to AlipayLoginBindActivity.
	 */
	public static final String ALIPAY_USER_ID = "ALIPAY_USER_ID";
	/**
	 * MobileKey prefills the user field when received and also carries the typed number to
	 * FindPasswordActivity.
	 */
	public static final String MobileKey = "mobile";
	/**
	 * Read as a show flag: true, the default when absent, shows the register button and false
	 * hides it.
	 */
	public static final String HiddenRegisterButton = "HiddenRegisterButton";
	
	private static final String PAGE_NAME = "Android_LoginPage_";
	
	/**
	 * Request codes that onActivityResult uses to tell which child screen returned.
	 */
	private static int FindPasswordRequestCode = 2;
	
	private static int RegisterRequestCode = 3;
	
	private static int ENTERPRISE_LOGIN_REQUEST_CODE = 4;

	public static final int ALIPAY_LOGIN_BIND_CODE = 100;

	private ScrollView scrollView;

	private EditText userField;

	private EditText passwordField;

	private TextView enterpriseLoginBtn;

	private Button forgetPasswdButton;

	private Button loginButton;

	private SAutoBgButton registerButton;

	private LoginTask loginTask;

	private ImageView alipayLoginButton;

	/**
	 * Latest server reply, written by whichever task ran last and read in its onPostExecute; each
	 * task sets it to null before its request so a missing reply can be detected.
	 */
	private LoginRS loginRS;
	
	/**
	 * Set from the Alipay result in mHandler and forwarded to the bind screen when the account has
	 * no binding.
	 */
	private String alipayUserId;
	
	private UserPrefs userPrefs;
	
	/**
	 * True when a different mobile number was saved before this login; a successful login then
	 * clears old prefs and resets the stay dates. It is set only in the password-login click
	 * handler, so the Alipay path sees the value from the last password attempt, or false if there
	 * was none.
	 */
	private boolean replaceUserFlag = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loaded before setupViews so the login click handler can compare against the saved
		// mobile.
		userPrefs = UserPrefs.get(this);
		setContentView(R.layout.activity_login);
		setupViews();
		trackPageView(PAGE_NAME);
	}

	protected void setupViews() {
		scrollView = (ScrollView) findViewById(R.id.layout);
		userField = (EditText) findViewById(R.id.edit_name);
		
		passwordField = (EditText) findViewById(R.id.edit_passwd);
		enterpriseLoginBtn = (TextView) findViewById(R.id.enterprise_login_btn);
		forgetPasswdButton = (Button) findViewById(R.id.btn_forget);
		
		loginButton = (Button) findViewById(R.id.btn_login);
		
		registerButton = (SAutoBgButton) findViewById(R.id.btn_right);
		// Made visible by default here, then hidden below if the intent asks for it.
		registerButton.setVisibility(View.VISIBLE);
		registerButton.setText(R.string.text_register);
		
		alipayLoginButton = (ImageView) findViewById(R.id.btn_alipay_login);
		
		alipayLoginButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				alipayLogin();
			}
		});

		String phone = getIntent().getStringExtra(MobileKey);
		if (StringUtils.isNotBlank(phone)) {
			userField.setText(phone);
		}

		boolean needRegisterButton = getIntent().getBooleanExtra(HiddenRegisterButton, true);
		if (needRegisterButton) {
			registerButton.setVisibility(View.VISIBLE);
		} else {
			registerButton.setVisibility(View.GONE);
		}

		// Dragging the form hides the soft keyboard; returning false leaves the touch for the
		// ScrollView to scroll.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						hideKeyboard();
						break;
				}
				return false;
			}

		});

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A blank user name (whitespace only counts as blank) or an empty password stops
				// with a toast; the password is not trimmed, so a password of spaces passes this
				// check.
				if (StringUtils.isBlank(userField.getText().toString())) 
				{
					toast("用户名不能为空");
				} 
				else if (passwordField.getText().toString().length() == 0)
				{
					toast("密码不能为空");
				} 
				else 
				{
					replaceUserFlag = false;
					// Example: saved number A and typed number B set the flag, typed A leaves it
					// false, and an empty saved mobile never sets it.
					if (!TextUtils.isEmpty(userPrefs.getMobile()) && !userPrefs.getMobile().equals(userField.getText().toString()))
					{
						replaceUserFlag = true;
					}
					loginTask = new LoginTask(showDialog(LoginActivity.this));
					// LoginTask ignores its argument and reads both input fields itself, so a
					// single null is passed.
					AsyncTaskExecutor.executeAsyncTask(loginTask, new String[] { null });
				}
			}
		});

		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
				// Register is opened as a fresh sign-up (WithOldUserLoginKey false); a RESULT_OK
				// from it closes this screen too.
				registerIntent.putExtra("WithOldUserLoginKey", false);
				startActivityForResult(registerIntent, RegisterRequestCode);
			}
		});

		forgetPasswdButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent forgetIntent = new Intent(LoginActivity.this, FindPasswordActivity.class);
				String mobile = userField.getText().toString();
				// Only a non-empty typed number is forwarded to the recovery screen.
				if (mobile.length() > 0) {
					Bundle bundle = new Bundle();
					bundle.putString(MobileKey, mobile);
					forgetIntent.putExtras(bundle);
				}
				startActivityForResult(forgetIntent, FindPasswordRequestCode);
			}
		});

		enterpriseLoginBtn.setText(R.string.enterprise_user);
		enterpriseLoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(LoginActivity.this, EnterpriseLoginActivity.class);
				startActivityForResult(i, ENTERPRISE_LOGIN_REQUEST_CODE);
			}
		});
	}

	private void hideKeyboard() {
		// Guarded because there may be no focused view or window token when scrolling starts.
		if (this.getCurrentFocus() != null
				&& this.getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Register and password recovery close login only on RESULT_OK. Returning from the Alipay
		// bind screen closes it whatever the result. Enterprise login always goes through
		// loginFinished, which reports RESULT_OK.
		if (requestCode == FindPasswordRequestCode || requestCode == RegisterRequestCode) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		} else if (requestCode == ALIPAY_LOGIN_BIND_CODE) {
			finish();
		} else if (requestCode == ENTERPRISE_LOGIN_REQUEST_CODE) {
			loginFinished();
		}
	}

	private void loginFinished() {
		// When the session flag display_hotel_detail_fragment is true, an UpdateHotelDetailEvent
		// is posted; the caller always gets RESULT_OK with an empty intent.
		if (app.session.get("display_hotel_detail_fragment") != null && (Boolean) app.session.get("display_hotel_detail_fragment")) {
			eventBus.post(new UpdateHotelDetailEvent());
		}
		Intent backIntent = new Intent();
		setResult(RESULT_OK, backIntent);
		finish();
	}
	

	/**
	 * Message code that mHandler matches to an Alipay result.
	 */
	private static final int RQF_PAY = 1;
	
	
	public void alipayLogin() {
		
		// Uses key="value" pairs joined by &. It is RSA-signed with Keys.PRIVATE, the signature is
		// URL-encoded, and sign and sign_type are appended in the same quoted format.
		String orderInfo = "app_id=\"YOUR_ALIPAY_APP_ID\"&notify_url=\"" + URLEncoder.encode("http://www.xxx.com") + "\"&biz_type=\"trust_login\"&app_name=\"mc\"&partner=\"YOUR_ALIPAY_PARTNER_ID\"";
		String sign = Rsa.sign(orderInfo, Keys.PRIVATE);

		sign = URLEncoder.encode(sign);

		String orderString = orderInfo + "&" + "sign=" + "\"" + sign + "\"&"
				+ "sign_type=\"RSA\"";
		L.dWithTag("ALIPAY", "orderInfo " + orderInfo);
		L.dWithTag("ALIPAY", "signedInfo " + sign);
		L.dWithTag("ALIPAY", "orderString " + orderString);
		// AliPay.pay runs on a new Thread off the main thread; its result returns as an RQF_PAY
		// message, so parsing and the follow-up task happen on mHandler's thread.
		Runnable payRunnable = new Runnable() 
		{
			@Override
			public void run() 
			{
				// 构造AliPay 对象
				AliPay aliPay = new AliPay(LoginActivity.this, mHandler);
				
				// 调用支付接口
				String result = aliPay.pay(orderString);
				L.i("result = " + result);
				
				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	Handler mHandler = new Handler() 
	{
		public void handleMessage(Message msg) {
			// The raw result is stored in the SDK's static Result.sResult before the switch, so it
			// is overwritten for every message, not only RQF_PAY ones.
			com.alipay.android.msp.Result.sResult = (String) msg.obj;
			L.dWithTag("ALIPAY", com.alipay.android.msp.Result.sResult);
			L.dWithTag("ALIPAY", com.alipay.android.msp.Result.getResult());
			switch (msg.what) 
			{
				case RQF_PAY:
					String result1 = com.alipay.android.msp.Result.sResult;
					Log.i(TAG, "result: " + result1);
					AlixPayResult AliPayResult = new AlixPayResult(result1);
					
					alipayUserId = AliPayResult.alipayUserId;
					
					// Only SUCCESS starts the bind check; other statuses just log, though
					// alipayUserId is updated either way.
					if (AliPayResult.statusCode == AlixPayResult.StatusCode.SUCCESS) {
						AsyncTaskExecutor.executeAsyncTask(new CheckAlipayBindTask(showDialog(LoginActivity.this)), new String[] { alipayUserId });
					}
					
					L.d("alipayUserId : " + alipayUserId);
					
					break;
				default:
					break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and closes login, and refresh_status is cleared in the session
		// each time. When nobody is logged in and the last entry in app.fragmentList is not a
		// MyFragment, RemoveFragmentWithoutLoginEvent is posted first.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			app.session.put("refresh_status", false);
			int paySize = app.fragmentList.size();
			if (!User.currentUser().isLoggedIn()) {
				if (!(app.fragmentList.get(paySize - 1) instanceof MyFragment)) {
					eventBus.post(new RemoveFragmentWithoutLoginEvent());
					finish();
				} else {
					finish();
				}
			} else {
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Password login: onExecute returns 1 if a reply was parsed and -2 if not. onPostExecute then
	 * checks the status and either completes the login or shows a failure toast.
	 */
	class LoginTask extends BaseAsyncTask<String, String[], Integer> {

		public LoginTask(Dialog dialog) {
			super(dialog);
		}

		@Override
		protected Integer onExecute(String... arg0) {

			try {
				JSONObject postBody = new JSONObject();
				postBody.put("username", userField.getText().toString());
				postBody.put("password", passwordField.getText().toString());
				postBody.put("type", "2");
								
				UrlBuilder builder = new UrlBuilder(APIConstant.LOGIN_PATH);
				builder = AppUtil.getUrlBuilder(builder);
				// signKey is the MD5 helper's digest of the same JSON body, sent alongside the
				// device id as mac.
				builder.parameter("actionType","1").parameter("mac", app.deviceid).parameter("signKey", Md5Encrypt.getInstance().getMd5(postBody));
				String urlString = builder.buildUrl();
				
				// Cleared first so an earlier reply is not reused; the null check below reads it
				// right after post returns, so it sees a value only if onSuccess has already run
				// by then.
				loginRS = null;
				RestClient.post(urlString, postBody, new HttpResponseHandler() {
					
					@Override
					public void onSuccess(String content) {
						try {
							loginRS = RestUtil.parseAs(LoginRS.class, content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFail(RestException arg0) {
					}
				});

				

				// A missing or unparsable reply is turned into an IOException so both cases end in
				// -2.
				if (loginRS == null) {
					L.d("No LoginRS");
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2; 
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result != null && result == 1) {
				// Stauts is parsed as an int and compared with LOGIN_SUCCESS's value; a
				// non-numeric status throws NumberFormatException here.
				if ((loginRS.result != null && Integer.parseInt(loginRS.result.Stauts) == User.Status.LOGIN_SUCCESS.getValue())) {
					L.d("REQUEST DONE" + loginRS.result.Stauts);
					
					// login success
					if (replaceUserFlag) {
						// Switching accounts wipes the previous user's prefs before the new user
						// is logged in and the new mobile is saved.
						userPrefs.removeAll();
					}
					User.currentUser().login(loginRS.result);
					
				    userPrefs.setMobile(loginRS.result.TelMobile);
				    
				    if (replaceUserFlag) {
					    // For a new user the stay restarts from the server's operation time:
					    // server day D gives check-in D and check-out D+1. Both are saved to prefs
					    // and to the shared HotelFilter, with scheduledNum reset to 1.
					    app.session.put("server_date", loginRS.foot.operationTime);
					    Date beginDate = JodaUtils.parseDate((String) app.session.get("server_date"));
					    Date endDate = JodaUtils.addDay(beginDate, 1);
					    userPrefs.setCheckInDate(JodaUtils.formatDate(beginDate));
					    userPrefs.setCheckOutDate(JodaUtils.formatDate(endDate));
					    HotelFilter filter = HotelFilter.getInstance();
						filter.beginDate = beginDate;
						filter.endDate = endDate;
						filter.scheduledNum = 1;
				    }
				    
					// Listeners are asked to rerun the hotel search and initialise caches before
					// the screen closes.
					eventBus.post(new SearchHotelEvent.EventBuilder().build());
					eventBus.post(new InitCacheEvent());
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					
					loginFinished();

				} else {
					// login fail
					L.d("LOGIN_FAIL");

					toast(R.string.login_fail);
				}

			} else {
				L.d("LOGIN_FAIL");

				toast(R.string.login_fail);
			}

		}

	}
	
	/**
	 * Alipay login: posts the Alipay user id as openId to /user/isBindAlipay.json with an MD5
	 * signKey in the URL. A success status is treated as a login for the bound account.
	 */
	class CheckAlipayBindTask extends BaseAsyncTask<String, String[], Integer>{

		public CheckAlipayBindTask(Dialog dialog) {
			super(dialog);
		}

		@Override
		protected Integer onExecute(String... arg0) {
			
			try {
				JSONObject postBody = new JSONObject();
				postBody.put("openId", arg0[0]);
				String postString = JSON.toJSONString(postBody);
				// Here signKey comes from sign() over the serialized string, while LoginTask uses
				// getMd5 on the JSON object.
				String signKey = Md5Encrypt.getInstance().sign(postString);

				JSONObject parameters = new JSONObject();
				parameters.put("signKey", signKey);
				
				String urlString = ServerURIBuilder.UriBuild("/user/isBindAlipay.json", parameters, true);
				
				StringEntity entity = new StringEntity(postString, "UTF-8");
				
				Log.d(TAG, "ALIPAY" + postBody.toJSONString());
				
				HttpJsonPost client = new HttpJsonPost();
				// Cleared before the request, as in LoginTask, so the null check below reflects
				// only this call.
				loginRS = null;
				client.makeHTTPRequest(urlString, null, entity, new CommHttpClient.OnResponseReceivedListener() {

					@Override
					public void onResponseReceived(InputStream response) {
						try {
							loginRS = client.parseAs(LoginRS.class, response);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				if (loginRS == null) {
					Log.d(TAG, "No LoginRS");
					throw new IOException();
				}	
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result != null && result == 1) {
				if ((loginRS.result != null && Integer.parseInt(loginRS.result.Stauts) == User.Status.LOGIN_SUCCESS.getValue())) {
					L.d("REQUEST DONE" + loginRS.result.Stauts);
					
					// login success
					User.currentUser().login(loginRS.result);
					
					userPrefs.setMobile(loginRS.result.TelMobile);
					
					// replaceUserFlag is not recomputed on this path, and prefs are not cleared
					// here; dates reset only if the last password attempt found a different saved
					// mobile.
					if (replaceUserFlag) {
	                   app.session.put("server_date", loginRS.foot.operationTime);
					   Date beginDate = JodaUtils.parseDate((String) app.session.get("server_date"));
					   Date endDate = JodaUtils.addDay(beginDate, 1);
					   userPrefs.setCheckInDate(JodaUtils.formatDate(beginDate));
					   userPrefs.setCheckOutDate(JodaUtils.formatDate(endDate));
					   HotelFilter filter = HotelFilter.getInstance();
					   filter.beginDate = beginDate;
					   filter.endDate = endDate;
					   filter.scheduledNum = 1;
					}
					eventBus.post(new SearchHotelEvent.EventBuilder().build());
					
					loginFinished();
				} else {
					// alipay user not bound yet
					Intent i = new Intent(LoginActivity.this, AlipayLoginBindActivity.class);
					i.putExtra(ALIPAY_USER_ID, alipayUserId);
					startActivityForResult(i, ALIPAY_LOGIN_BIND_CODE);
				}
			} else {
				L.d("LOGIN_FAIL");

				toast(R.string.login_fail);
			}
		}
	}
}
