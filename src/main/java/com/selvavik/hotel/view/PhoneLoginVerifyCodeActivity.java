/*
 * Login screen for signing in with a phone verification code. onCreate sets the layout, title and
 * left-button handler, then calls initUI, which does nothing yet. launch and mFinish pair the
 * screen's start and finish with ActivityAnimate's matching enter and exit animations.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selvavik.hotel.utility.ActivityAnimate;

public class PhoneLoginVerifyCodeActivity extends InnBaseActivity {
    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_verifycode);
        setTitle("动态码登录");
        setLeftClick(null);
        initUI();
    }

    private void initUI() {

    }

    /**
     * Starts this screen from any context and then applies the shared enter animation, so callers
     * need no other setup.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, PhoneLoginVerifyCodeActivity.class);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    @Override
    protected void mFinish() {
        super.mFinish();
        ActivityAnimate.finishActivity(this);
    }
}
