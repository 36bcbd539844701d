/*
 * Fragment page for the promotions list. It reports the page name "brandpromotionview", inflates
 * its layout in onCreate and then sets the injected title bar's text. The static create method is
 * the factory that returns a new instance.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.os.Bundle;

import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.TitleBar;

/**
 * 活动列表
 */
public class PromotionFragment extends InnFragment {

    @ViewInject(id = R.id.titlebar)
    TitleBar titlebar;

    @Override
    protected String getPageName() {
        return "brandpromotionview";
    }

    public static PromotionFragment create(Activity activity) {
        PromotionFragment puhui = new PromotionFragment();
        return puhui;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotionactivity);
        // The title bar is used only after setContentView, which is the step in onCreate that
        // inflates the layout.
        titlebar.setTitle("活动");

    }


}
