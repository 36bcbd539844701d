/*
 * Supplies bottom-to-top and top-to-bottom animation resources, each paired with a no-change one,
 * to ActivityAnimate.applyAnimate when an activity is shown and when it finishes.
 */
package com.selvavik.hotel.utility;

import android.app.Activity;

import com.selvavik.hotel.view.R;

public class TopActivityAnimate extends AnimateCommand{

    private static final long serialVersionUID = -5833976562215947022L;

    @Override
    public void show(Activity act) {
        ActivityAnimate.applyAnimate(act, R.anim.activity_bottom2top, R.anim.activity_nochange);
    }

    @Override
    public void finish(Activity act) {
        ActivityAnimate.applyAnimate(act, R.anim.activity_nochange, R.anim.activity_top2bottom);
    }

}
