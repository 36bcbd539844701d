/*
 * Promotion pop-up with one themed button that reports a click through EventBus and then closes
 * itself. Tapping outside the dialog also dismisses it, with no event posted. PromotionGetClick is
 * the only message it sends, and SceneActivity posts the same event from its placeholder banner
 * page.
 */
package com.selvavik.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.selvavik.hotel.theme.reflect.ThemeUtility;

import de.greenrobot.event.EventBus;

public class PromotionDialog extends Dialog implements View.OnClickListener {

    View get_btn;

    public PromotionDialog(Context context) {
        super(context, R.style.promotion_window_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.promotion_window_view);
        setCanceledOnTouchOutside(true);
        get_btn = findViewById(R.id.get_btn);
        // The button background is looked up by name from the active theme, and the bundled
        // selector drawable is the fallback.
        get_btn.setBackgroundDrawable(ThemeUtility.getDrawable(getContext(),"inn_union_round_btn_fillstyle_selector",R.drawable.inn_union_round_btn_fillstyle_selector));
        get_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_btn:
                // The event is posted before dismiss so subscribers hear about the click whatever
                // happens when the dialog closes.
                EventBus.getDefault().post(new PromotionGetClick());
                dismiss();
                break;
        }
    }


    /**
     * Marker event with no data; its type alone tells subscribers the promotion button was
     * pressed.
     */
    public static class PromotionGetClick {
    }
}
