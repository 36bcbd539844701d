/*
 * Ignores a performClick that comes within 1500 ms of the last accepted one; lastClick is only
 * updated when a click goes through, so the window counts from that click.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 用来防止用户在线性布局上点击出现的双击bug
 */
public class InnLinearLayout extends LinearLayout {
	public InnLinearLayout(Context context) {
		super(context);
		init();
	}
	public InnLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init(){
		
	}
	
	long lastClick;
	@Override
	public boolean performClick() {
		final long currentTimeMillis = System.currentTimeMillis();
		if(currentTimeMillis-lastClick>1500){
			final boolean performClick = super.performClick();
			lastClick = currentTimeMillis;
			return performClick;
		}else {
			return false;
		}
	}
}
