/*
 * Horizontal scroll view whose autoScroll posts one delayed message, 200 ms later, to a handler on
 * the thread that created the view.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 会自动滚动的 Horizon ScrollView
 */
public class InnHorizonScrollView extends HorizontalScrollView {
static final int HANDLER_AUTO_SCROLL= 1;
Handler handler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_AUTO_SCROLL:
			int x =  getScrollX();
			// Moves 10 pixels toward the start once per message; scrollTo clamps at 0, so it stops
			// at the left edge.
			scrollTo(x-10, 0);
			break;

		default:
			break;
		}
	}
};
	public InnHorizonScrollView(Context context) {
		super(context);
	}
	public InnHorizonScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public InnHorizonScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	public void autoScroll(){
		handler.sendEmptyMessageDelayed(HANDLER_AUTO_SCROLL, 200);
	
	}
}
