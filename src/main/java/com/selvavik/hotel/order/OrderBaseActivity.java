/*
 * Base for order-flow screens: each one registers with the default EventBus on creation and
 * finishes on any CloseOrderViewEvent, so one clearOrderActivitys call closes every registered
 * order screen.
 */
package com.selvavik.hotel.order;

import android.os.Bundle;

import com.selvavik.hotel.view.InnBaseActivity;

import de.greenrobot.event.EventBus;

public class OrderBaseActivity extends InnBaseActivity{
    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(CloseOrderViewEvent event) {
        finish();
    }

    protected void clearOrderActivitys() {
        EventBus.getDefault().post(new CloseOrderViewEvent());
    }

    public static class CloseOrderViewEvent {
    }
}
