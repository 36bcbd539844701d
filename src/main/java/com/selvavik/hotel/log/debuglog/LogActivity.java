/*
 * Screen that shows the network log. onCreate sets the log_activity layout and hands the shared
 * network log source to logview, which displays today's file. launch opens the screen with the
 * shared animation.
 */
package com.selvavik.hotel.log.debuglog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnActivity;
import com.selvavik.hotel.view.R;

public class LogActivity extends InnActivity{

    @ViewInject(id = R.id.logview)
    LogView logview;

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUI();

        // The factory returns the same instance each time, so this view reads the file that the
        // app's network logging writes.
        logview.setLogSource(LogSourceFactory.createNetLogSource());

    }



    private void initUI() {
        setContentView(R.layout.log_activity);
    }

    public static final void launch(Context context){
        Intent intent = new Intent(context, LogActivity.class);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

}
