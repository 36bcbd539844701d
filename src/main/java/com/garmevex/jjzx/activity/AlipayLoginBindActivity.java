/*
 * Screen where a user who arrived with an Alipay user id logs in to an existing account so the two
 * are bound, or moves on to sign-up or password recovery. The login task builds a JSON body and
 * signs it with Md5Encrypt. It puts the signature in the URL from ServerURIBuilder, posts the body
 * and parses the reply into the shared loginRS field, which onPostExecute then reads. On a success
 * status the user is logged in, events are posted and bindFinished returns RESULT_OK. A RESULT_OK
 * from sign-up closes this screen. A RESULT_OK from password recovery refills the fields and runs
 * the login again.
 */
package com.garmevex.jjzx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.salesuite.saf.http.CommHttpClient;
import cn.salesuite.saf.http.HttpJsonPost;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.log.L;
import cn.salesuite.saf.utils.AsyncTaskExecutor;
import cn.salesuite.saf.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmevex.jjzx.app.BaseActivity;
import com.garmevex.jjzx.app.BaseAsyncTask;
import com.garmevex.jjzx.domain.LoginRS;
import com.garmevex.jjzx.domain.User;
import com.garmevex.jjzx.domain.event.InitCacheEvent;
import com.garmevex.jjzx.domain.event.SearchHotelEvent;
import com.garmevex.jjzx.domain.event.UpdateHotelDetailEvent;
import com.garmevex.jjzx.util.Md5Encrypt;
import com.garmevex.jjzx.util.ServerURIBuilder;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.entity.StringEntity;

public class AlipayLoginBindActivity extends
		BaseActivity {

	public static String AlipayRegisterBind = "AlipayLoginBindActivity";

	/**
	 * Bundle key marking that password recovery was opened from this binding screen.
	 */
	public static String IS_FROM_ALIPAY_BIND = "IS_FROM_ALIPAY_BIND"; 
	
	@InjectView(id = R.id.user_name)
	private EditText userField;
	@InjectView(id = R.id.password)
	private EditText passwordField;
	@InjectView(id = R.id.register)
	private Button registerButton;
	@InjectView(id = R.id.btn_forget)
	private Button forgetPasswdButton;
	@InjectView(id = R.id.login)
	private Button loginButton;
	/**
	 * Set by the response listener inside AlipayLoginTask and read in onPostExecute.
	 */
	private LoginRS loginRS;

	/**
	 * Request codes that onActivityResult uses to tell the sign-up reply from the recovery reply.
	 */
	public static final int ALIPAY_REGISTER_BIND_CODE = 101 ;
	private static int FindPasswordRequestCode = 2;
	
	private String alipayUserId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay_login_bind);
		initData();
		setUpViews();
	}

	private void initData() {
		// The id is sent as openId in the login request and passed on to the sign-up screen. It is
		// null if the launching intent lacks the extra.
		alipayUserId = getIntent().getStringExtra("ALIPAY_USER_ID");
	}
	
	private void setUpViews() {
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank user name or password stops the request with a toast, and only the first
				// missing field is reported.
				if (StringUtils.isBlank(userField.getText().toString())) {
					toast("用户名不能为空");
				} else if (StringUtils.isBlank(passwordField.getText().toString())) {
					toast("密码不能为空");
				} else {
					AsyncTaskExecutor.executeAsyncTask(new AlipayLoginTask(
							showDialog(AlipayLoginBindActivity.this)));
				}
			}
		});

		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AlipayLoginBindActivity.this,
						AlipaySignUpBindActivity.class);
				// Forwards the same Alipay user id so that sign-up binds to it.
				intent.putExtra("ALIPAY_USER_ID", alipayUserId);
				startActivityForResult(intent, ALIPAY_REGISTER_BIND_CODE);
			}
		});

		forgetPasswdButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AlipayLoginBindActivity.this,
						FindPasswordActivity.class);
				// The typed user name is passed under "mobile" so the recovery screen can prefill
				// it.
				String mobile = userField.getText().toString();
				Bundle bundle = new Bundle();
				bundle.putString("mobile", mobile);
				bundle.putBoolean(IS_FROM_ALIPAY_BIND, true);
				intent.putExtras(bundle);
				startActivityForResult(intent, FindPasswordRequestCode);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// AlipaySignUpBindActivity sets RESULT_OK in its bindFinished, so a completed sign-up also
		// closes this screen.
		if (requestCode == ALIPAY_REGISTER_BIND_CODE && resultCode == Activity.RESULT_OK) {
			finish();
		}
		
		if (requestCode == FindPasswordRequestCode  && resultCode == Activity.RESULT_OK) {
			// Takes the recovered credentials from the "username" and "password" extras and logs
			// in right away with them.
			userField.setText(intent.getStringExtra("username"));
			passwordField.setText(intent.getStringExtra("password"));
			
			AsyncTaskExecutor.executeAsyncTask(new AlipayLoginTask(
					showDialog(AlipayLoginBindActivity.this)));
		}
	}
	
	/**
	 * Returns 1 when a LoginRS was parsed, and -2 on IOException or when no response was stored.
	 */
	class AlipayLoginTask extends BaseAsyncTask<String, String[], Integer> {

		public AlipayLoginTask(Dialog dialog) {
			super(dialog);
		}

		@Override
		protected Integer onExecute(String... arg0) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("username", userField.getText().toString());
				obj.put("password", passwordField.getText().toString());
				obj.put("openId", alipayUserId);
				String jstr = JSON.toJSONString(obj);
				// The signature covers the exact JSON string that is later sent as the body, so
				// the body must be jstr unchanged.
				String signKey = Md5Encrypt.getInstance().sign(jstr);

				JSONObject obj2 = new JSONObject();
				obj2.put("signKey", signKey);
				obj2.put("actionType", "1");

				// The signature and actionType go into the URL, and the unsigned credentials go in
				// the POST body.
				String finalUrl = ServerURIBuilder.UriBuild("/user/alipayLogin.json",
						obj2, true, "2.0");

				StringEntity requestEntity = new StringEntity(jstr, "UTF-8");
				L.d("HTTP==>" + finalUrl);
				// Cleared first so a reply left from an earlier attempt cannot count as this
				// one's.
				loginRS = null;
				final HttpJsonPost client = new HttpJsonPost();
				client.makeHTTPRequest(finalUrl, null, requestEntity,
						new CommHttpClient.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream inputStream) {
								try {
									// A parse failure is only printed, which leaves loginRS null
									// and leads to the -2 path below.
									loginRS = client.parseAs(LoginRS.class,
											inputStream);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				// If the listener stored nothing by the time the call returns, the code turns this
				// into an IOException and returns -2.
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
			// result is 1 only when loginRS was non-null, so loginRS can be dereferenced here.
			if (result != null && result == 1) {
				L.d("result == Constant.RESULT_SUCCESS  status : "
						+ loginRS.result);
				if (loginRS.result != null) {
					// The server status arrives as a string in Stauts. A non-numeric value throws
					// NumberFormatException here on the UI thread.
					if (Integer.parseInt(loginRS.result.Stauts) == User.Status.LOGIN_SUCCESS.getValue()) {
						L.d("REQUEST DONE" + loginRS.result.Stauts);
						// The login happens before the events are posted, so their handlers see
						// the logged-in user.
						User.currentUser().login(loginRS.result);
						
						eventBus.post(new SearchHotelEvent.EventBuilder().build());
						eventBus.post(new InitCacheEvent());
						
						bindFinished();
					} else {
						L.d("login_bind_fail");
						// Any other status is mapped to its text through User.Status and shown as
						// a long toast.
						String status = User.Status
								.getDescription(Integer
										.parseInt(loginRS.result.Stauts));
						Toast.makeText(AlipayLoginBindActivity.this, status,
								Toast.LENGTH_LONG).show();
					}
				} else {
					L.d("login_bind_fail");
					Toast.makeText(AlipayLoginBindActivity.this,
							getText(R.string.login_bind_fail),
							Toast.LENGTH_LONG).show();
				}
			} else {
				L.d("login_bind_fail");
				Toast.makeText(AlipayLoginBindActivity.this,
						getText(R.string.login_bind_fail),
						Toast.LENGTH_LONG).show();
			}
		}

	};
	
	/**
	 * If the session flag display_hotel_detail_fragment is true, posts UpdateHotelDetailEvent so
	 * the hotel detail reloads for the new user. It then returns RESULT_OK to the caller and
	 * closes. The null check comes first because casting and unboxing a missing entry would throw.
	 */
	private void bindFinished() {
		//重置Hotel数据
		if(app.session.get("display_hotel_detail_fragment") != null
				&& (Boolean)app.session.get("display_hotel_detail_fragment")) {
			UpdateHotelDetailEvent event = new UpdateHotelDetailEvent();
			eventBus.post(event);
		}
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK,intent);
		finish();
	}
}
