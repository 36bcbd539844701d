/*
 * Splits single taps by side: a GestureDetector reports each tap-up, and the tap's x picks the
 * left listener for the left half or the right one otherwise.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class InnFrameLayout extends FrameLayout {
	
	private OnClickListener onLeftClick;
	private OnClickListener onRightClick;
	GestureDetector mGestureDetector;
	public InnFrameLayout(Context context) {
		super(context);
		init();
	}
	public InnFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public InnFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	private void init(){
		mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				final float x = e.getX();
				// Width is halved with integer division; with width 301 the half is 150, so x
				// 149.9 goes left and x 150 goes right.
				if(x<(getWidth()/2)){
					if(onLeftClick!=null) onLeftClick.onClick(InnFrameLayout.this);
				}else{
					if(onRightClick!=null) onRightClick.onClick(InnFrameLayout.this);
				}
				return true;
			}
		});
	}
	public void setLeftRightClickListener(OnClickListener left,OnClickListener right){
		onLeftClick = left;
		onRightClick = right;
		// Being clickable makes super.onTouchEvent claim the down event, so the rest of the
		// gesture reaches this view and its detector.
		setClickable(true);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final boolean onTouchEvent = mGestureDetector.onTouchEvent(ev);
		if(onTouchEvent){
			return true;
		}else{
			return super.onTouchEvent(ev);
		}
	}
	
	@Override
	public boolean performClick() {
		return super.performClick();
	}
	
}
