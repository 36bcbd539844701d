/*
 * Logs in enterprise accounts on the shared login layout, which is restyled here by swapping the
 * header image, hiding the alternative-login area and changing the name hint. The login button
 * checks both fields and runs LoginTask, which posts the signed credentials and parses a LoginRS.
 * On a success status, onPostExecute logs the user in, wipes and reseeds preferences and the hotel
 * filter when a different mobile signs in, posts refresh events and finishes with RESULT_OK. The
 * forget-password button opens FindPasswordActivity for a result, and an OK result from it also
 * ends this screen with RESULT_OK.
 */
package com.garmevex.jjzx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.salesuite.saf.http.rest.HttpResponseHandler;
import cn.salesuite.saf.http.rest.RestClient;
import cn.salesuite.saf.http.rest.RestException;
import cn.salesuite.saf.http.rest.RestUtil;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.log.L;
import cn.salesuite.saf.utils.AsyncTaskExecutor;
import cn.salesuite.saf.utils.JodaUtils;
import cn.salesuite.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.garmevex.jjzx.R;
import com.garmevex.jjzx.app.BaseActivity;
import com.garmevex.jjzx.app.BaseAsyncTask;
import com.garmevex.jjzx.config.APIConstant;
import com.garmevex.jjzx.domain.HotelFilter;
import com.garmevex.jjzx.domain.LoginRS;
import com.garmevex.jjzx.domain.User;
import com.garmevex.jjzx.domain.event.InitCacheEvent;
import com.garmevex.jjzx.domain.event.SearchHotelEvent;
import com.garmevex.jjzx.prefs.UserPrefs;
import com.garmevex.jjzx.util.AppUtil;
import com.garmevex.jjzx.util.Md5Encrypt;

import java.io.IOException;
import java.util.Date;

public class EnterpriseLoginActivity extends BaseActivity {
    private static final String PAGE_NAME = "Android_EnterpriseLoginPage_";

    /**
     * Bundle key for the typed user name passed to FindPasswordActivity, which reads the same
     * "mobile" extra to prefill its phone field.
     */
    public static final String MobileKey = "mobile";

    /**
     * Reset on every login click and read in onPostExecute; it is true only when a mobile is
     * already stored and differs from the typed name.
     */
    private boolean replaceUserFlag = false;

    /**
     * Request code that onActivityResult matches to recognise the password-recovery screen's
     * reply.
     */
    private static int  FindPasswordRequestCode =2;

    @InjectView(id = R.id.layout)
    private ScrollView scrollView;

    @InjectView(id = R.id.edit_name)
    private EditText userField;

    @InjectView(id = R.id.head_view)
    private ImageView headView;

    @InjectView(id = R.id.other_login_layout)
    private LinearLayout otherLoginLayout;

    @InjectView(id = R.id.edit_passwd)
    private EditText passwordField;

    @InjectView(id = R.id.btn_login)
    private Button loginButton;

    @InjectView(id = R.id.btn_forget)
    private Button forgetPasswdButton;

    /**
     * Held so the back key can cancel a login that is still running.
     */
    private LoginTask loginTask;

    /**
     * Written by the HTTP success handler inside LoginTask and read in onPostExecute once the task
     * has returned 1.
     */
    private LoginRS loginRS;


    /**
     * Assigned in initData; the click handlers only read it when clicked, which is after onCreate
     * has finished.
     */
    private UserPrefs userPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        initData();

        trackPageView(PAGE_NAME);
    }

    private void initViews() {
        headView.setImageResource(R.drawable.enterprise_users_login_head);
        otherLoginLayout.setVisibility(View.GONE);
        userField.setHint(R.string.enterprise_user_login_hint);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is checked with isBlank, so a name of only spaces is rejected, while
                // the password is only checked for being empty.
                if (StringUtils.isBlank(userField.getText().toString())) {
                    toast("用户名不能为空");
                    return;
                }
                if (passwordField.getText().toString().length() == 0) {
                    toast("密码不能为空");
                    return;
                }
                // A different account is about to log in, so the stored preferences are wiped
                // once this login succeeds.
                replaceUserFlag = false;
                // For example, stored mobile "A" and typed "B" set the flag; with nothing stored
                // it stays false, so a first login keeps the existing preferences.
                if(!TextUtils.isEmpty(userPrefs.getMobile())  && !userPrefs.getMobile().equals(userField.getText().toString())){
                    replaceUserFlag = true;
                }
                // The task gets the progress dialog from showDialog; the single null argument is
                // not read by onExecute.
                loginTask = new LoginTask(showDialog(EnterpriseLoginActivity.this));
                AsyncTaskExecutor.executeAsyncTask(loginTask, new String[]{null});
            }
        });

        forgetPasswdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent_forgetpassword = new Intent(
                        EnterpriseLoginActivity.this, FindPasswordActivity.class);
                String flagPhoneNumber = userField.getText().toString();
                // Only a non-empty name is forwarded, so the recovery screen's own null and length
                // check leaves its field blank otherwise.
                if (flagPhoneNumber.length() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString(MobileKey, flagPhoneNumber);
                    intent_forgetpassword.putExtras(bundle);
                }
                startActivityForResult(intent_forgetpassword,FindPasswordRequestCode);
            }
        });

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Only a drag hides the keyboard, and returning false leaves the touch to the
                // ScrollView so it still scrolls.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        hideKeyboard();
                        break;
                }
                return false;
            }
        });
    }

    private void initData() {
        userPrefs = UserPrefs.get(this);
    }

    private void hideKeyboard() {
        // Both checks are needed because no view may have focus, or the focused view may not be
        // attached to a window yet.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void loginFinished(){
        Intent intent = new Intent();
        // The intent carries no extras; the caller learns only that the login finished.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed: it clears refresh_status in the session, cancels any running login and
        // closes the screen. Other keys go to the default handling.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            app.session.put("refresh_status", false);
            if (loginTask != null) {
                loginTask.cancel(true);
            }
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the recovery screen closes this one with RESULT_OK too; any other
        // result leaves the form open.
        if(requestCode == FindPasswordRequestCode){
            if ( resultCode== Activity.RESULT_OK) {
                loginFinished();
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
                parameters.put("username", userField.getText().toString());
                parameters.put("password", passwordField.getText().toString());
                // All three entries must be in place before the signKey is computed from this
                // object, because the same object is posted as the body.
                parameters.put("type", "2");

                UrlBuilder urlBuilder = new UrlBuilder(APIConstant.ENTERPRISE_LOGIN_PATH);
                urlBuilder = AppUtil.getUrlBuilder(urlBuilder);
                urlBuilder.parameter("actionType", "1").parameter("mac", app.deviceid).parameter("signKey", Md5Encrypt.getInstance()
                        .getMd5(parameters)
                );
                urlString = urlBuilder.buildUrl();
                // Cleared before each request so a response from an earlier attempt cannot pass
                // the null check below.
                loginRS = null;
                // loginRS is checked as soon as post returns, so only a response already parsed by
                // then counts. onFail does nothing, so a failed request shows up only as a null
                // loginRS.
                RestClient.post(urlString, parameters, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            // A parse failure is swallowed and leaves loginRS null.
                            loginRS = RestUtil.parseAs(LoginRS.class, body);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException e) {
                    }
                });
                // A missing response becomes the result -2 through the IOException, which
                // onPostExecute reports as login_fail.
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

        protected void onPostExecute(Integer asyncTaskResult) {
            super.onPostExecute(asyncTaskResult);
            // Only a result of 1 reaches the status check; -2 or null goes straight to the failure
            // toast.
            if (asyncTaskResult != null && asyncTaskResult
                    .intValue() == 1) {
                // Stauts is parsed as an integer and must equal the LOGIN_SUCCESS value; any other
                // status counts as a failed login.
                if (loginRS.result != null
                        && Integer.parseInt(loginRS.result.Stauts) ==
                        User.Status.LOGIN_SUCCESS.getValue()) {
                    L.d("REQUEST DONE" + loginRS.result.Stauts);
                    if (replaceUserFlag) {
                        // The wipe runs before setMobile, so the new account's mobile is the value
                        // left stored afterwards.
                        userPrefs.removeAll();
                    }
                    User.currentUser().login(loginRS.result);
                    User.currentUser().setEnterpriseUser(true);

                    userPrefs.setMobile(loginRS.result.TelMobile);
                    if(replaceUserFlag){
                        // The server's operation time is stored in the session and read back as
                        // the start date. For example, if it parses to day D, check-in is D,
                        // check-out is D plus one day, and the filter is reset to one booking.
                        app.session.put("server_date", loginRS.foot.operationTime);
                        Date beginDate = JodaUtils.parseDate((String)app.session.get("server_date"));
                        Date endDate = JodaUtils.addDay(beginDate,1);
                        userPrefs.setCheckInDate(JodaUtils.formatDate(beginDate));
                        userPrefs.setCheckOutDate(JodaUtils.formatDate(endDate));
                        HotelFilter filter = HotelFilter.getInstance();
                        filter.beginDate = beginDate;
                        filter.endDate = endDate;
                        filter.scheduledNum = 1;
                    }

                    // The events are posted before loginFinished so listeners can refresh hotel
                    // search and caches for the new user.
                    eventBus.post(new SearchHotelEvent.EventBuilder().build());
                    eventBus.post(new InitCacheEvent());
                    // 通知刷新页面
                    loginFinished();

               } else {
                    L.d("LOGIN_FAIL");
                    toast(R.string.login_fail);
                }
            } else {
                L.d("LOGIN_FAIL");
                toast(R.string.login_fail);
            }
        }
    }

}
