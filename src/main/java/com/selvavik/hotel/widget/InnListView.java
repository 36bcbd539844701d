/*
 * Drops item clicks that come within 1000 ms of the previous attempt.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView实现点击防抖动(双击问题)
 */
public class InnListView extends ListView {

	public InnListView(Context context) {
		super(context);
	}

	public InnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InnListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	long lastItemClickTime;
	@Override
	public boolean performItemClick(View view, int position, long id) {
		final long now = System.currentTimeMillis();
		if((now - lastItemClickTime) > 1000){ // 两次点击间隔1000ms
			lastItemClickTime = now;
			return super.performItemClick(view, position, id);
		}
		// The time is stored even for a dropped click, so taps spaced 600 ms apart keep being
		// dropped after the first.
		lastItemClickTime = now;
		return false;
	}
}
