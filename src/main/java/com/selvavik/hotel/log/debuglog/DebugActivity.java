/*
 * Debug menu screen. onCreate inflates the layout, sets the title and adds one text row to
 * content_view, and tapping that row opens LogActivity. launch starts this screen with the shared
 * open animation, and mFinish pairs closing with the matching finish animation.
 */
package com.selvavik.hotel.log.debuglog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnBaseActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.InnTextItem;

public class DebugActivity extends InnBaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.content_view)
    ViewGroup content_view;

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.debug_activity);

        setTitle("调试");

        initUI();
    }

    private void initUI() {
        InnTextItem item = new InnTextItem(this);
        item.setText("查看网络日志");
        item.setOnClickListener(this);
        // Rows are added at full width and their own height, so more debug entries can be appended
        // to content_view the same way.
        content_view.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // The activity listens to every row, so any row added later would also open the log screen
        // unless this method checks v.
        LogActivity.launch(this);
    }

    @Override
    protected void mFinish() {
        super.mFinish();
        ActivityAnimate.finishActivity(this);
    }

    public static final void launch(Context context) {
        Intent intent = new Intent(context, DebugActivity.class);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }
}
