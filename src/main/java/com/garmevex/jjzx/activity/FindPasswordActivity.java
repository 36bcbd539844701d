/*
 * Recovers a password by phone number and can then log in with it. GetPasswordTask posts the
 * number to the find-password endpoint; on a success status it starts a countdown that keeps the
 * request button disabled and shows the seconds left. The login button either hands the typed
 * phone and password back to the caller, when opened for Alipay binding, or runs LoginTask.
 * LoginTask signs and posts the credentials and, on success, logs the user in, posts refresh
 * events and finishes with RESULT_OK. The countdown state in timer and startTime is shared by
 * startStopWatch, the Timer_Tick runnable and stopStopWatch.
 */
package com.garmevex.jjzx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.garmevex.jjzx.util.Md5Encrypt;
import com.garmevex.jjzx.util.ServerURIBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;

public class FindPasswordActivity extends BaseActivity {
    private static final String PAGE_NAME = "Android_CouponListPage_";

    private EditText mobilePhoneField;
    private EditText passwordField;
    private Button loginButton;
    private SAutoBgButton getPasswdButton;
    /**
     * Wall-clock milliseconds at the start of the countdown; Timer_Tick measures the elapsed time
     * against it.
     */
    private long startTime;
    /**
     * Null until the first successful recovery request; each startStopWatch call creates a new
     * one.
     */
    private Timer timer;
    /**
     * Set only by the response listener in GetPasswordTask and read in its onPostExecute.
     */
    private FindPasswordRS findPasswordRS;
    private LoginRS loginRS;
    /**
     * Read once from the launching intent. When true, the login button returns the credentials to
     * the caller instead of logging in.
     */
    private boolean isFromAlipayBind;

    /**
     * Length of the countdown in seconds before the request button is enabled again.
     */
    private static int  timerDuration = 60;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        setupViews();

        trackPageView(PAGE_NAME);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first, so no further ticks touch the button after the activity is
        // torn down.
        stopStopWatch();
        super.onDestroy();
    }

    private void setupViews() {
        mobilePhoneField = ((EditText) findViewById(R.id.edit_mobile));
        passwordField = ((EditText) findViewById(R.id.edit_passwd));
        getPasswdButton=(SAutoBgButton) findViewById(R.id.btn_reset_passwd);
        loginButton = (Button) findViewById(R.id.btn_login);

        // Same key as EnterpriseLoginActivity.MobileKey; a missing or empty extra leaves the field
        // as laid out.
        String mobile = getIntent().getStringExtra("mobile");
        isFromAlipayBind = getIntent().getBooleanExtra(AlipayLoginBindActivity.IS_FROM_ALIPAY_BIND, false);
        if (mobile != null && mobile.length() > 0)
            mobilePhoneField.setText(mobile);
        getPasswdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mobilePhoneField.getText().toString().length() == 0) {
                    Toast.makeText(FindPasswordActivity.this, getText(R.string.phone_is_null), Toast.LENGTH_SHORT).show();
                }else if (mobilePhoneField.getText().toString().length() != 11) {
                    Toast.makeText(FindPasswordActivity.this,"手机号码不合法",Toast.LENGTH_SHORT).show();
                }else{
                    AsyncTaskExecutor.executeAsyncTask(new GetPasswordTask(showDialog(FindPasswordActivity.this)), new String[]{null});
                }
            }});
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mobilePhoneField.getText().toString().length() == 0) {
                    Toast.makeText(FindPasswordActivity.this, getText(R.string.phone_is_null), Toast.LENGTH_SHORT).show();
                }
                else if (passwordField.getText().toString().length() == 0) {
                    Toast.makeText(FindPasswordActivity.this, getText(R.string.passwd_is_null), Toast.LENGTH_SHORT).show();
                }else {
                    // In the bind path the result intent carries username and password extras, and
                    // no network request is made here.
                    if(isFromAlipayBind){
                        Intent intent = new Intent();
                        intent.putExtra("username",mobilePhoneField.getText().toString());
                        intent.putExtra("password",passwordField.getText().toString());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        return;
                    }
                    AsyncTaskExecutor.executeAsyncTask(new LoginTask(showDialog(FindPasswordActivity.this)), new String[]{null});
                }
            }});

    }

    private void loginSuccess(){
        // The session value is checked for null before it is cast and unboxed, so a missing key
        // simply skips the event.
        if (app.session.get("display_hotel_detail_fragment") != null && (Boolean)app.session.get("display_hotel_detail_fragment")) {
            eventBus.post(new UpdateHotelDetailEvent());
        }
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    class GetPasswordTask extends BaseAsyncTask<String, String[], Integer> {

        public GetPasswordTask(Dialog dialog) {
            super(dialog);
        }

        @Override
        protected Integer onExecute(String... param) {
            try {
                String str;
                JSONObject body = new JSONObject();
                body.put("mobile", mobilePhoneField.getText().toString());
                // Both body fields carry the phone number.
                body.put("name", mobilePhoneField.getText().toString());
                // Serialized once so that the string that is signed and the body that is sent are
                // identical.
                str = JSON.toJSONString(body);

                /**
                 * sign 检测
                 */
                String sign = Md5Encrypt.getInstance().sign(str);

                JSONObject extraParams = new JSONObject();
                extraParams.put("signKey", sign);

                String urlString = ServerURIBuilder.UriBuild("/user/findPassword.json", extraParams, true);
                StringEntity se = new StringEntity(str, "UTF-8");
                // Cleared so a response from an earlier request cannot pass the null check.
                findPasswordRS = null;
                HttpJsonPost client = new HttpJsonPost();
                // findPasswordRS is checked as soon as makeHTTPRequest returns, so only a response
                // parsed by the listener before then counts. A parse error leaves it null, and the
                // task returns -2.
                client.makeHTTPRequest(urlString, null, se,
                        new CommHttpClient.OnResponseReceivedListener() {
                            @Override
                            public void onResponseReceived(InputStream body) {
                                try {
                                    findPasswordRS = client
                                            .parseAs(FindPasswordRS.class, body);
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

        protected void onPostExecute(Integer asyncTaskResult) {
            super.onPostExecute(asyncTaskResult);
            if (asyncTaskResult != null && asyncTaskResult
                    .intValue() == 1) {
                // Here result is read as a map by the "Stauts" key and compared with the same
                // LOGIN_SUCCESS value the logins use.
                if (findPasswordRS.result != null && Integer.parseInt(findPasswordRS.result.get("Stauts")) == User.Status.LOGIN_SUCCESS.getValue()) {
                    L.d("REQUEST DONE");
                    Toast.makeText(FindPasswordActivity.this, "密码已发送到您的手机！", Toast.LENGTH_LONG).show();
                    // A new countdown starts only after the server confirms the password was sent.
                    startStopWatch();
                } else {
                    L.d("GET PASSWORD FAIL");
                    Toast.makeText(
                            FindPasswordActivity.this,
                            getText(R.string.wrong_phone_number), Toast.LENGTH_LONG).show();
                    // On failure any running countdown is cancelled.
                    stopStopWatch();
                }
            } else {
                L.d("GET PASSWORD FAIL");
                Toast.makeText(FindPasswordActivity.this,
                        getText(R.string.wrong_phone_number),
                        Toast.LENGTH_LONG).show();
                stopStopWatch();
            }
        }
    }

    class LoginTask extends BaseAsyncTask<String, String[], Integer> {

        public LoginTask(Dialog dialog) {
            super(dialog);
        }

        @Override
        protected Integer onExecute(String... param) {
            String urlString;
            JSONObject parameters = new JSONObject();

            try {
                parameters.put("username", mobilePhoneField.getText().toString());
                parameters.put("password", passwordField.getText().toString());
                parameters.put("type", "2");

                // Same parameters and signing as the enterprise login, but sent to LOGIN_PATH.
                UrlBuilder urlBuilder = new UrlBuilder(APIConstant.LOGIN_PATH);
                urlBuilder = AppUtil.getUrlBuilder(urlBuilder);
                urlBuilder.parameter("actionType", "1").parameter("mac",app.deviceid).parameter("signKey", Md5Encrypt.getInstance()
                        .getMd5(parameters)
                );
                urlString = urlBuilder.buildUrl();
                // loginRS is read as soon as post returns. onFail does nothing, so a failed
                // request shows up only as a null loginRS.
                RestClient.post(urlString, parameters, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            loginRS = RestUtil.parseAs(LoginRS.class, body);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException e) {
                    }
                });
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

        protected void onPostExecute(Integer asyncTaskResult) {
            super.onPostExecute(asyncTaskResult);
            if (asyncTaskResult != null && asyncTaskResult
                    .intValue() == 1) {
                if(loginRS.result != null
                        && Integer.parseInt(loginRS.result.Stauts) == User.Status.LOGIN_SUCCESS.getValue()
                        && loginRS.result != null){
                    toast("登录成功");
                    // The user is logged in without the enterprise flag that
                    // EnterpriseLoginActivity sets.
                    User.currentUser().login(loginRS.result);

                    eventBus.post(new SearchHotelEvent.EventBuilder().build());
                    eventBus.post(new InitCacheEvent());
                    // The keyboard is hidden before the screen closes; getCurrentFocus supplies
                    // the window token.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // RESULT_OK here makes EnterpriseLoginActivity finish with RESULT_OK as well
                    // when it launched this screen.
                    loginSuccess();
                }else {
                    L.d("LOGIN_FAIL");
                    toast("登录失败");
                }
            } else {
                L.d("LOGIN_FAIL");
                toast("登录失败");
            }
        }
    }

    private void startStopWatch(){
        // The first tick runs at once and then every 1000 ms, so the label changes as soon as the
        // request succeeds.
        timer = new Timer();
        startTime = System.currentTimeMillis();
        timer.schedule(
                new TimerTask() {
                    public void run() {
                        // Timer runs its task on a background thread, so the tick is posted to the
                        // UI thread, which owns the button.
                        TimerMethod();
                    }
                }, 0, 1000);
    }

    private void stopStopWatch(){
        if (timer != null ) {
            // Calling this with no timer, or one already cancelled, does nothing harmful, so it is
            // called freely from onDestroy and the failure paths.
            timer.cancel();
        }
    }

    private void TimerMethod(){
        runOnUiThread(Timer_Tick);
    }

    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            // Worked example: 23 seconds elapsed gives a label of 37 followed by the
            // get_passwd_again text, with the button disabled. At 60 or more seconds the timer is
            // cancelled, the button is enabled again and its find_passwd label comes back.
            long millis = System.currentTimeMillis() - startTime;
            int seconds = (int) (millis / 1000);
            if(seconds >=timerDuration){
                timer.cancel();
                getPasswdButton.setEnabled(true);
                getPasswdButton.setText(getText(R.string.find_passwd));
            }else{
                int flagInt = timerDuration -seconds;
                getPasswdButton.setEnabled(false);
                getPasswdButton.setText(""+flagInt + getText(R.string.get_passwd_again));
            }
        }
    };

}
