/*
 * Screen where a new user registers with name, mobile number and ID number and is bound to the
 * Alipay user id passed in the intent. checkInfo validates the fields on the UI thread before
 * AlipayRegisterTask runs. The task signs the JSON body with Md5Encrypt, puts the signature in the
 * URL, posts to the register-bind endpoint and parses the reply into the shared loginRS field. On
 * a success status the user is logged in, search and cache events are posted and bindFinished
 * returns RESULT_OK, which AlipayLoginBindActivity also takes as its cue to close.
 */
package com.garmevex.jjzx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.salesuite.saf.http.CommHttpClient;
import cn.salesuite.saf.http.HttpJsonPost;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.log.L;
import cn.salesuite.saf.utils.AsyncTaskExecutor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmevex.jjzx.app.BaseActivity;
import com.garmevex.jjzx.app.BaseAsyncTask;
import com.garmevex.jjzx.domain.LoginRS;
import com.garmevex.jjzx.domain.User;
import com.garmevex.jjzx.domain.event.InitCacheEvent;
import com.garmevex.jjzx.domain.event.SearchHotelEvent;
import com.garmevex.jjzx.util.IDNumberChecker;
import com.garmevex.jjzx.util.Md5Encrypt;
import com.garmevex.jjzx.util.ServerURIBuilder;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.entity.StringEntity;

public class AlipaySignUpBindActivity extends BaseActivity {

	@InjectView(id = R.id.edit_name)
	private EditText userField;
	@InjectView(id = R.id.edit_mobile)
	private EditText mobileField;
	@InjectView(id = R.id.edit_id_number)
	private EditText idNumberField;
	
	@InjectView(id = R.id.btn_register)
	private Button registerButton;

	/**
	 * Written by the response listener in AlipayRegisterTask and read by its onPostExecute.
	 */
	private LoginRS loginRS;
	
	/**
	 * Sent as openId so the new account is bound to this Alipay user. It is null if the extra was
	 * not supplied.
	 */
	private String alipayUserId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay_singup_bind);
		initData();
		setUpViews();
	}

	private void initData() {
		alipayUserId = getIntent().getStringExtra("ALIPAY_USER_ID");
	}
	
	private void setUpViews() {

		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(checkInfo()) {
					AsyncTaskExecutor.executeAsyncTask(new AlipayRegisterTask(showDialog(AlipaySignUpBindActivity.this)));
				}
			}
		});
	}

	/**
	 * Checks run in order and the first failure shows one toast and returns false. The mobile
	 * number must be exactly 11 characters, and the ID number exactly 18 characters before
	 * IDNumberChecker sees it. For example a 10-character mobile "1380013800" fails the length
	 * check. Lengths count spaces, since the text is not trimmed.
	 */
	private boolean checkInfo() {
		boolean flag =  true;
		
		if (userField.getText().toString().length() == 0){
			flag = false;
			toast("请输入姓名!");
		} else if (mobileField.getText().toString().length() == 0) {
			flag = false;
			toast("请输入手机号!");
		} else if (mobileField.getText().toString().length() != 11) {
			flag = false;
			toast("请输入正确的手机号!");
		} else if (idNumberField.getText().toString().length() == 0) {
			flag = false;
			toast("请输入身份号!");
		} else if (idNumberField.getText().toString().length() != 18) {
			flag = false;
			toast("身份号不正确!");
		} else if  (!IDNumberChecker.isLegal(idNumberField.getText().toString())) {
			flag = false;
			toast("身份号不正确!");
		} else if (userField.getText().toString().length()==0){
			flag = false;
			toast("请输入姓名!");
		}
		
		return flag;
	}
	
	/*数据请求*/
	class AlipayRegisterTask extends BaseAsyncTask<String, String[], Integer> {

		public AlipayRegisterTask(Dialog dialog) {
			super(dialog);
		}

		@Override
		protected Integer onExecute(String... arg0) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("name", userField.getText().toString());
				obj.put("mobile", mobileField.getText().toString());
				// ctfid carries the ID number.
				obj.put("ctfid", idNumberField.getText().toString());
				obj.put("openId", alipayUserId);
				
				String jstr = JSON.toJSONString(obj);
				// The signature is over jstr, and jstr is also the body sent below, so the two
				// must stay identical.
				String signKey = Md5Encrypt.getInstance().sign(jstr);

				JSONObject obj2 = new JSONObject();
				// Only signKey goes in the query here, with no actionType as in the login request.
				obj2.put("signKey", signKey);

				String finalUrl = ServerURIBuilder.UriBuild("/user/registerBind.json",
						obj2, true, "2.0");

				StringEntity requestEntity = new StringEntity(jstr, "UTF-8");
				L.d("HTTP==>" + obj.toJSONString());
				L.d("HTTP==>" + finalUrl);
				// Cleared so that only a reply parsed during this call counts.
				loginRS = null;
				final HttpJsonPost client = new HttpJsonPost();
				client.makeHTTPRequest(finalUrl, null, requestEntity,
						new CommHttpClient.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream inputStream) {
								try {
									loginRS = client.parseAs(LoginRS.class,
											inputStream);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				// No parsed reply is treated as an IOException and reported as -2.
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
			// loginRS is non-null whenever result is 1.
			if (result != null && result == 1) {
				L.d("result == Constant.RESULT_SUCCESS  status : "
						+ loginRS.result);
				if (loginRS.result != null) {
					if (Integer.parseInt(loginRS.result.Stauts) == User.Status.LOGIN_SUCCESS
							.getValue()) {
						L.d("REQUEST DONE" + loginRS.result.Stauts);
						User.currentUser().login(loginRS.result);
						
						eventBus.post(new SearchHotelEvent.EventBuilder().build());
						eventBus.post(new InitCacheEvent());
						
						bindFinished();
					} else {
						// A non-success status is turned into text by User.Status and shown as a
						// toast, and the screen stays open.
						String status = User.Status.getDescription(Integer.parseInt(loginRS.result.Stauts));
						L.d("register_bind_fail");
						toast(status);
					}
				} else {
					L.d("register_bind_fail");
					// A reply without a result object gets the generic register-bind failure text,
					// as does a failed request.
					toast(R.string.register_bind_fail);
				}
			} else {
				L.d("register_bind_fail");
				toast(R.string.register_bind_fail);
			}
		}
	};
	
	/**
	 * Unlike the login screen's bindFinished, this one does not refresh hotel detail and only
	 * returns RESULT_OK before closing.
	 */
	private void bindFinished() {
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK,intent);
		finish();
	}
}
