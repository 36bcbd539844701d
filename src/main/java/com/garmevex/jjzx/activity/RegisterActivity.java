/*
 * Runs a two-step phone sign-up screen. Step one validates phone, name and ID number, then posts a
 * signed register request; a zero status hides the step-one layout, shows the entered details and
 * starts a 60-second resend countdown. Step two lets the user request the password again or log in
 * with the phone number and the texted password. Each request runs in a BaseAsyncTask: onExecute
 * stores the parsed reply in a shared activity field and returns 1 or -2, and onPostExecute reads
 * that field back on the UI thread. A successful login updates the current user, posts events and
 * finishes with RESULT_OK.
 */
package com.garmevex.jjzx.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.salesuite.saf.http.CommHttpClient;
import cn.salesuite.saf.http.HttpJsonPost;
import cn.salesuite.saf.http.rest.HttpResponseHandler;
import cn.salesuite.saf.http.rest.RestClient;
import cn.salesuite.saf.http.rest.RestException;
import cn.salesuite.saf.http.rest.RestUtil;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.log.L;
import cn.salesuite.saf.utils.AsyncTaskExecutor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmevex.jjzx.R;
import com.garmevex.jjzx.app.BaseActivity;
import com.garmevex.jjzx.app.BaseAsyncTask;
import com.garmevex.jjzx.config.APIConstant;
import com.garmevex.jjzx.domain.FindPasswordRS;
import com.garmevex.jjzx.domain.LoginRS;
import com.garmevex.jjzx.domain.User;
import com.garmevex.jjzx.domain.event.InitCacheEvent;
import com.garmevex.jjzx.domain.event.SearchHotelEvent;
import com.garmevex.jjzx.domain.event.UpdateHotelDetailEvent;
import com.garmevex.jjzx.ui.SAutoBgButton;
import com.garmevex.jjzx.util.AppUtil;
import com.garmevex.jjzx.util.IDNumberChecker;
import com.garmevex.jjzx.util.Md5Encrypt;
import com.garmevex.jjzx.util.ServerURIBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;

public class RegisterActivity extends BaseActivity {

	/**
	 * Intent extra that controls the old-user login button; when it is absent the button is shown,
	 * because setupViews reads it with a default of true.
	 */
	public static final String WithOldUserLoginKey = "WithOldUserLoginKey";
	/**
	 * Any result for this request code finishes this screen, whatever the result code.
	 */
	private static final int OldUserLoginRequestCode = 2;
	/**
	 * Length of the resend countdown in seconds, shared by both places that start it.
	 */
	private static int timerDuration = 60;
	private static final String PAGE_NAME = "Android_RegisterPage_";

	private LinearLayout registerStep1Layout, registerStep2Layout;
	private EditText phoneField, userField, idField, passwordField;
	private TextView personInfoView;

	private Button oldUserLoginButton, quickRegisterButton, loginButton;
	private SAutoBgButton getPasswdButton;

	/**
	 * Both fields hold LoginRS replies: loginRS is filled by LoginTask and getPasswordRS by
	 * GetPasswordTask, the register call.
	 */
	private LoginRS loginRS, getPasswordRS;
	private FindPasswordRS findPasswordRS;

	/**
	 * Wall-clock start of the current countdown, set by startStopWatch and read on every tick.
	 */
	private long startTime;
	private Timer timer;

	/**
	 * Runs on the UI thread once per second while the countdown is active. Elapsed seconds use
	 * integer division, so 59,999 ms counts as 59 and leaves 1 second. At 25 s the button is
	 * disabled and shows 35 plus the resend text. Once 60 s have passed, the timer is cancelled
	 * and the button is enabled again.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			L.d("ticking...");
			int passedTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
			if (passedTime >= timerDuration) {
				timer.cancel();
				getPasswdButton.setEnabled(true);
				getPasswdButton.setText(getText(R.string.get_again));
			} else {
				int remindingTime = timerDuration - passedTime;
				getPasswdButton.setEnabled(false);
				getPasswdButton.setText(remindingTime + ""
						+ getText(R.string.get_passwd_again));
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setupViews();
		trackPageView(PAGE_NAME);
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so no more ticks are posted to this activity's views after it is
		// destroyed.
		stopStopWatch();
		super.onDestroy();
	}

	protected void setupViews() {
		registerStep1Layout = (LinearLayout) findViewById(R.id.register_step_1_layout);
		phoneField = (EditText) findViewById(R.id.edit_mobile);
		userField = (EditText) findViewById(R.id.edit_name);
		idField = (EditText) findViewById(R.id.edit_id_number);
		quickRegisterButton = (Button) findViewById(R.id.btn_register);
		quickRegisterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPassword();
			}
		});

		// Reads the extra with a default of true, so callers must pass false to hide the old-user
		// login entry.
		boolean needOldUserLoginButton = getIntent().getBooleanExtra(
				WithOldUserLoginKey, true);
		L.d("needOldUserLoginButton :" + needOldUserLoginButton);
		oldUserLoginButton = (Button) findViewById(R.id.btn_old_user_login);
		if (needOldUserLoginButton) {
			oldUserLoginButton.setVisibility(View.VISIBLE);
			oldUserLoginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(RegisterActivity.this,
							LoginActivity.class);
					// The login screen is opened with its register button left visible.
					intent.putExtra("HiddenRegisterButton", false);
					startActivityForResult(intent, OldUserLoginRequestCode);
				}
			});
		} else {
			oldUserLoginButton.setVisibility(View.GONE);
		}

		registerStep2Layout = (LinearLayout) findViewById(R.id.register_step_2_layout);
		personInfoView = (TextView) findViewById(R.id.person_info);
		passwordField = (EditText) findViewById(R.id.edit_passwd);
		getPasswdButton = (SAutoBgButton) findViewById(R.id.btn_reset_passwd);
		loginButton = (Button) findViewById(R.id.btn_login);

		Log.d("LogTag", "setupViews()");
		getPasswdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startStopWatch();
				// The countdown starts before the request is sent, so the button is locked at
				// once; GetPasswordTask2 stops it again if the request fails.
				AsyncTaskExecutor.executeAsyncTask(new GetPasswordTask2(showDialog(RegisterActivity.this)), new String[] { null });
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login is refused only when the password is empty; any non-empty text is sent as
				// is.
				if (passwordField.getText().toString().length() == 0) {
					Toast.makeText(RegisterActivity.this,
							getText(R.string.passwd_is_null), Toast.LENGTH_SHORT)
							.show();
				} else {
					AsyncTaskExecutor.executeAsyncTask(new LoginTask(showDialog(RegisterActivity.this)), new String[] { null });
				}
			}
		});

	}

	/**
	 * Checks run in order, and only the first failure is toasted: empty phone, phone not 11
	 * characters, empty name, empty ID number, then IDNumberChecker. The register task starts only
	 * when all of them pass.
	 */
	private void getPassword() {
		String idNumber = idField.getText().toString();
		String phone = phoneField.getText().toString();
		if (phone.length() == 0) {
			Toast.makeText(this, getText(R.string.phone_is_null),
					Toast.LENGTH_SHORT).show();
		} else if (phone.length() != 11) {
			toast("手机号不合法");
		} else if (userField.getText().toString().length() == 0) {
			Toast.makeText(this, getText(R.string.name_is_null),
					Toast.LENGTH_SHORT).show();
		} else if (idNumber.length() == 0) {
			Toast.makeText(this, getText(R.string.idnumber_is_null),
					Toast.LENGTH_SHORT).show();
		} else if (!IDNumberChecker.isLegal(idNumber)) {
			Toast.makeText(this, getText(R.string.idnumber_is_illegal),
					Toast.LENGTH_SHORT).show();

		} else {
			AsyncTaskExecutor.executeAsyncTask(new GetPasswordTask(showDialog(RegisterActivity.this)), new String[] { null });
		}
	}

	private void loginSuccess() {
		// The null check comes before the cast so that a missing session flag does not fail on
		// unboxing.
		if (app.session.get("display_hotel_detail_fragment") != null
				&& (Boolean) app.session.get("display_hotel_detail_fragment") == true) {
			eventBus.post(new UpdateHotelDetailEvent());
		}
		Intent intent = new Intent();
		// An empty intent with RESULT_OK tells the caller that the user is now logged in.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == OldUserLoginRequestCode) {
			finish();
		}
	}

	/**
	 * Called only after a zero register status. It hides step one, echoes the submitted phone,
	 * name and ID number, and starts the first resend countdown.
	 */
	private void switchToStep2() {
		registerStep1Layout.setVisibility(View.GONE);
		registerStep2Layout.setVisibility(View.VISIBLE);
		String phone = phoneField.getText().toString();
		String name = userField.getText().toString();
		String idCard = idField.getText().toString();
		personInfoView.setText("手机号码: " + phone + "\n" + "姓名: " + name + "\n"
				+ "身份证:" + idCard);
		startStopWatch();
	}

	private void startStopWatch() {
		timer = new Timer();
		startTime = System.currentTimeMillis();
		timer.schedule(new TimerTask() {
			public void run() {
				TimerMethod();
			}
		}, 0, 1000);
	}

	private void stopStopWatch() {
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Timer callbacks run on a background thread, while Android views may only be changed on the
	 * UI thread.
	 */
	private void TimerMethod() {
		runOnUiThread(Timer_Tick);
	}

	class GetPasswordTask extends BaseAsyncTask<String, String[], Integer> {

		public GetPasswordTask(Dialog dialog) {
			super(dialog);
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject parObj = new JSONObject();
				// Cleared first so a reply left over from an earlier request cannot count as this
				// one.
				getPasswordRS = null;
				parObj.put("realName", userField.getText().toString());
				// The phone number is sent as both the account name and the mobile number.
				parObj.put("name", phoneField.getText().toString());
				parObj.put("mobile", phoneField.getText().toString());
				parObj.put("cardIDNo", idField.getText().toString());
				parObj.put("type", "2");

				final String reqBody = JSON.toJSONString(parObj);
				// The MD5 signature covers this exact body string, and the same string is sent
				// below, so the body must not change after signing.
				String md5code = Md5Encrypt.getInstance().sign((reqBody));
				JSONObject inputData = new JSONObject();
				inputData.put("signKey", md5code);
				final String urlString = ServerURIBuilder.UriBuild(
						"/user/register.json", inputData, true);
				final StringEntity queryParams = new StringEntity(reqBody,
						"UTF-8");
				final HttpJsonPost client = new HttpJsonPost();
				client.makeHTTPRequest(urlString, null, queryParams,
						new CommHttpClient.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream source) {
								try {
									getPasswordRS = client.parseAs(
											LoginRS.class, source);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				// The reply field is read right after makeHTTPRequest returns. If the listener has
				// not set it by then, or its parse threw, the task reports -2.
				if (getPasswordRS == null) {
					L.d("No registerRS");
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
			if (result == null || result != 1) {
				L.d("REGISTER_FAIL");
				toast("获取动态密码失败");
			} else {
				if (getPasswordRS == null || getPasswordRS.result == null) {
					toast("获取动态密码失败");
				} else {
					// Integer.parseInt throws NumberFormatException if the server's status is not
					// numeric.
					int status = Integer.parseInt(getPasswordRS.result.Stauts);
					L.d("status: " + status);
					// Status 0 is the only success; 1, 2, 22, 44 and 4 each map to their own
					// message, and any other value gets the generic failure text.
					if (status == 0) {
						Log.d(TAG, "获取动态密码成功");
						toast("感谢注册！您的密码已经通过短信发送给您，请查收。");
						switchToStep2();
					} else if (status == 1) {
						toast("手机号已注册");
					} else if (status == 2) {
						toast("用户名已存在");
					} else if (status == 22) {
						toast("用户名不合法");
					} else if (status == 44) {
						toast("身份证号已存在");
					} else if (status == 4) {
						toast("身份证号不合法");
					} else {
						L.d("REQUEST FAIL");
						toast("获取动态密码失败");
					}
				}
			}
		}
	}

	class GetPasswordTask2 extends BaseAsyncTask<String, String[], Integer> {

		public GetPasswordTask2(Dialog dialog) {
			super(dialog);
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject parObj = new JSONObject();
				// Only the phone number is sent here, as both name and mobile; name and ID are not
				// needed to resend the password.
				findPasswordRS = null;
				parObj.put("name", phoneField.getText().toString());
				parObj.put("mobile", phoneField.getText().toString());

				final String reqBody = JSON.toJSONString(parObj);
				String md5code = Md5Encrypt.getInstance().sign((reqBody));
				JSONObject inputData = new JSONObject();
				inputData.put("signKey", md5code);
				final String urlString = ServerURIBuilder.UriBuild(
						"/user/findPassword.json", inputData, true);
				final StringEntity queryParams = new StringEntity(reqBody,
						"UTF-8");
				final HttpJsonPost client = new HttpJsonPost();
				client.makeHTTPRequest(urlString, null, queryParams,
						new CommHttpClient.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream source) {
								try {
									findPasswordRS = client.parseAs(
											FindPasswordRS.class, source);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				if (findPasswordRS == null) {
					L.d("No findPasswordRS");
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
			// Both failure branches stop the countdown that the click started and re-enable the
			// button, so the user can retry at once instead of waiting 60 seconds.
			if (result == null || result != 1) {
				L.d("GET PASSWORD FAIL");
				Toast.makeText(RegisterActivity.this,
						getText(R.string.wrong_phone_number), Toast.LENGTH_LONG)
						.show();
				stopStopWatch();
				getPasswdButton.setEnabled(true);
				getPasswdButton.setText(getText(R.string.get_again));
			} else if (findPasswordRS.result != null && Integer.parseInt(findPasswordRS.result.get("Stauts")) == User.Status.LOGIN_SUCCESS
					.getValue()) {
				L.d("REQUEST DONE");
				Toast.makeText(RegisterActivity.this, "密码已发送到您的手机！",
						Toast.LENGTH_LONG).show();
			} else {
				L.d("GET PASSWORD FAIL");
				Toast.makeText(RegisterActivity.this,
						getText(R.string.wrong_phone_number), Toast.LENGTH_LONG)
						.show();
				stopStopWatch();
				getPasswdButton.setEnabled(true);
				getPasswdButton.setText(getText(R.string.get_again));
			}
		}
	}

	class LoginTask extends BaseAsyncTask<String, String[], Integer> {

		public LoginTask(Dialog dialog) {
			super(dialog);
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject parObj = new JSONObject();
				loginRS = null;
				// The phone number is the login username, paired with the password texted during
				// registration.
				parObj.put("username", phoneField.getText().toString());
				parObj.put("password", passwordField.getText().toString());
				parObj.put("type", "2");

				UrlBuilder builder = new UrlBuilder(APIConstant.LOGIN_PATH);
				builder = AppUtil.getUrlBuilder(builder);
				// The signature goes in the URL as a query parameter beside the device id. It is
				// an MD5 of the JSON body built above, so the body fields must be final before
				// this point.
				builder.parameter("actionType", "1")
						.parameter("mac", app.deviceid)
						.parameter("signKey",
								Md5Encrypt.getInstance().getMd5(parObj));
				final String urlString = builder.buildUrl();

				RestClient.post(urlString, parObj, new HttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						try {
							loginRS = RestUtil.parseAs(LoginRS.class, content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException error) {
					}
				});
				if (loginRS == null) {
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
			if (result == null || result != 1) {
				L.d("LOGIN_FAIL");
				Toast.makeText(RegisterActivity.this,
						getText(R.string.login_fail), Toast.LENGTH_LONG).show();
			} else {
				// Success needs a non-null result whose numeric status equals LOGIN_SUCCESS. A
				// null result gets the generic login-failure text. Any other status is shown using
				// User.Status.getDescription.
				if (loginRS.result != null && Integer.parseInt(loginRS.result.Stauts) == User.Status.LOGIN_SUCCESS
						.getValue()) { // 成功
					L.d("REQUEST DONE" + loginRS.result.Stauts);
					toast("登录成功");
					// The session is stored before the search and cache events are posted and
					// before loginSuccess, so their handlers see the logged-in user.
					User.currentUser().login(loginRS.result);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					eventBus.post(new SearchHotelEvent.EventBuilder().build());
					eventBus.post(new InitCacheEvent());
					loginSuccess();
				} else if (loginRS.result == null) {
					L.d("LOGIN_FAIL");
					Toast.makeText(RegisterActivity.this,
							getText(R.string.login_fail), Toast.LENGTH_LONG).show();
				} else {
					L.d("LOGIN_FAIL");
					String des = User.Status.getDescription(Integer
							.parseInt(loginRS.result.Stauts));
					Toast.makeText(RegisterActivity.this, des,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
