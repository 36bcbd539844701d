/*
 * A GridView that drops every ACTION_MOVE touch event before dispatch, so the grid cannot be
 * scrolled by dragging while taps still reach it.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 将GridView设置为不可滚动
 */

public class GridNoScrollView extends GridView {

    // 构造函数
    public GridNoScrollView(Context context) {
        super(context);
    }

    public GridNoScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GridNoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Returning true reports the move as handled without passing it to the grid or its
            // children.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
