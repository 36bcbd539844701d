package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;

/**
 * 合并账号：shown when a login is answered with stat 9, an account that has to be merged before
 * it can sign in. The app has no merge request of its own, so the screen names the account and
 * calls customer service, who merge it.
 */
public class JJMergeAccount extends InnBaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.tiptv)
    TextView tiptv;
    @ViewInject(id = R.id.tel_tv)
    View tel_tv;

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jjmerge_account);
        setTitle("合并账号");
        setLeftClick(null);
        tiptv.setText("您的账号" + getIntent().getStringExtra("username") + "需要合并后才能登录，请联系客服为您合并。");
        tel_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ViewUtility.goTelView(getActivity(), getString(R.string.tel400));
    }

    public static void launch(Context context, String username) {
        Intent intent = new Intent(context, JJMergeAccount.class);
        intent.putExtra("username", username);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    @Override
    protected void mFinish() {
        super.mFinish();
        ActivityAnimate.finishActivity(this);
    }
}
