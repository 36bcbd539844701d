/*
 * Changes the signed-in user's password. Input is checked on the device first, then
 * UpdatePasswordTask posts the old and new password with the guest id and an MD5 signKey to the
 * update-password API. onPostExecute maps the returned "Stauts" code to a message and, on success,
 * hides the keyboard and returns RESULT_OK to the caller. The forget button opens
 * FindPasswordActivity for a result, and a RESULT_OK from it closes this page too.
 */
package com.garmevex.jjzx.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.salesuite.saf.http.rest.HttpResponseHandler;
import cn.salesuite.saf.http.rest.RestClient;
import cn.salesuite.saf.http.rest.RestException;
import cn.salesuite.saf.http.rest.RestUtil;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.log.L;
import cn.salesuite.saf.utils.AsyncTaskExecutor;

import com.alibaba.fastjson.JSONObject;
import com.garmevex.jjzx.app.BaseActivity;
import com.garmevex.jjzx.app.BaseAsyncTask;
import com.garmevex.jjzx.config.APIConstant;
import com.garmevex.jjzx.domain.HashResultHttpResponse;
import com.garmevex.jjzx.domain.User;
import com.garmevex.jjzx.util.AppUtil;
import com.garmevex.jjzx.util.Md5Encrypt;

import java.io.IOException;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity {

	private static final String PAGE_NAME = "Android_ModifyPasswordPage_";
	/**
	 * Matched in onActivityResult to recognise the return from FindPasswordActivity.
	 */
	private static int FindPasswordRequestCode = 2;

	@InjectView(id = R.id.old_password)
	private EditText oldPasswordEdit;
	@InjectView(id = R.id.password1)
	private EditText newPasswordEdit1;
	@InjectView(id = R.id.password2)
	private EditText newPasswordEdit2;
	@InjectView(id = R.id.btn_modify_password)
	private Button modifyButton;
	@InjectView(id = R.id.btn_forget)
	private Button forgetPasswdButton;
	private HashResultHttpResponse passwordResponse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		initViews();
		trackPageView(PAGE_NAME);
	}

	private void initViews() {
		// 初始化修改密码按钮的点击事件
		modifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String oldPassword = oldPasswordEdit.getText().toString();
				String password1 = newPasswordEdit1.getText().toString();
				String password2 = newPasswordEdit2.getText().toString();
				// Checks run in order: the three empty cases, then mismatch, then length. For
				// example, "abc" entered twice passes the match check but fails the under-6 check.
				if (oldPassword.length() == 0) {
					toast("旧密码不能为空");
				} else if (password1.length() == 0) {
					toast("请输入新密码");
				} else if (password2.length() == 0) {
					toast("请输入确认密码");
				} else if (!password1.equals(password2)) {
					toast("两次输入的新密码不一致");
				} else if (password1.length() < 6) {
					toast("密码不得少于6个字符！");
				} else {
					// 创建网络连接，完成密码修改
					AsyncTaskExecutor.executeAsyncTask(new UpdatePasswordTask(showDialog(ModifyPasswordActivity.this)),
							new String[0]);
				}
			}
		});
		// 初始化忘记密码按钮的点击事件
		forgetPasswdButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent forgetIntent = new Intent(ModifyPasswordActivity.this, FindPasswordActivity.class);
				startActivityForResult(forgetIntent, FindPasswordRequestCode);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent extras) {
		super.onActivityResult(requestCode, resultCode, extras);
		// 从FindPasswordActivity返回，说明重置密码成功，自动关闭修改密码页面
		if (requestCode == FindPasswordRequestCode && resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * 密码修改成功
	 */
	private void passwordModifiedSuccess() {
		Intent backIntent = new Intent();
		setResult(RESULT_OK, backIntent);
		finish();
	}

	/**
	 * 修改密码
	 */
	class UpdatePasswordTask extends BaseAsyncTask<String, String[], Integer> {
		/**
		 * The dialog from showDialog is handed to BaseAsyncTask.
		 */
		public UpdatePasswordTask(Dialog dialog) {
			super(dialog);
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject postBody = new JSONObject();
				// The fields are read at task run time, off the click handler.
				postBody.put("oldpassword", oldPasswordEdit.getText().toString());
				postBody.put("newpassword", newPasswordEdit1.getText().toString());
				postBody.put("guestid", User.currentUser().GuestId);

				UrlBuilder builder = AppUtil.getUrlBuilder(new UrlBuilder(APIConstant.UPDATE_PASSWORD_PATH),
						"2.0");
				// signKey is the MD5 of the same JSON body that is posted, so the body must not
				// change after this line.
				builder.parameter("signKey", Md5Encrypt.getInstance().getMd5(postBody));
				String urlString = builder.buildUrl();
				// Reset before each request so a response from an earlier attempt cannot count as
				// success. Only onSuccess fills it in; onFail leaves it null.
				passwordResponse = null;
				RestClient.post(urlString, postBody, new HttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						try {
							passwordResponse = RestUtil.parseAs(HashResultHttpResponse.class, content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException exception) {

					}
				});
				// A still-null response becomes an IOException and the task returns -2, which
				// onPostExecute reports as failure.
				if (passwordResponse == null) {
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
			// Only result 1 reaches the parsed response; -2 or null shows the generic failure
			// toast.
			if (result != null && result == 1) {
				if (passwordResponse.result != null) {
					// The key is read as spelled, "Stauts". 0 means success, 1 failure, 2 a
					// password that is too short and 3 a wrong old password; any other value shows
					// no message.
					int status = Integer.parseInt(passwordResponse.result.get("Stauts"));
					if (status == 0) {
						toast("修改密码成功！");
						// 关闭键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Hides the soft keyboard before the page closes, using the token of the
						// currently focused view.
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						passwordModifiedSuccess();
					} else if (status == 1) {
						toast("密码修改失败");
					} else if (status == 2) {
						toast("密码不得少于6个字符！");
					} else if (status == 3) {
						toast("旧密码不正确！");
					}
				} else {
					L.d("Modify fail");
					toast("密码修改失败");
				}
			} else {
				L.d("Modify fail");
				toast("密码修改失败");
			}
		}
	}
}
