/*
 * Two-item header switch: a click on either half goes to check(), which checks the matching
 * RadioButton, and its checked-change callback calls setSelect() to recolor the halves, uncheck
 * the other button, slide the line and notify the listener. The checked-change listeners are
 * attached only in setItems(), so before that call check() changes the buttons without moving the
 * line or notifying.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.R;

/**
 * 头部两项切换控件
 */
public class CheckableHeadgroupFull extends RelativeLayout implements CompoundButton.OnCheckedChangeListener,View.OnClickListener{
	/**
	 * Opaque ARGB backgrounds for the selected and unselected halves.
	 */
	int selColor = 0xffffffff;
	int unSelColor = 0xffd4d4d4;
	@ViewInject(id = R.id.leftview)
	View leftview;
	@ViewInject(id = R.id.rightview)
	View rightview;
	@ViewInject(id = R.id.moveline)
	MoveableContainer moveline;
	@ViewInject(id = R.id.btmline)
	View btmline;
	@ViewInject(id = R.id.tv1)
	RadioButton tv1;
	@ViewInject(id = R.id.tv2)
	RadioButton tv2;
	String[] items;

	OnItemSelectListener mOnItemSelectListener;
	public CheckableHeadgroupFull(Context context) {
		super(context);
		init(context, null);
	}

	public CheckableHeadgroupFull(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CheckableHeadgroupFull(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		ViewGroup vg = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.checkable_headgroup_full, null);
		addView(vg);
		
		InjectHelper.inject(this, this, 0);
		
		leftview.setOnClickListener(this);
		rightview.setOnClickListener(this);
	}
	public void setItems(String[] items,OnItemSelectListener mOnItemSelectListener) {
		// Anything but exactly two labels is ignored, keeping the earlier labels and listener.
		if(items == null || items.length!=2)
			return;
		this.items = items;
		this.mOnItemSelectListener = mOnItemSelectListener;
		tv1.setText(items[0]);
		tv2.setText(items[1]);
		tv1.setOnCheckedChangeListener(this);
		tv2.setOnCheckedChangeListener(this);
		
	}
	private void setSelect(int position) {
		setSelect(position, false);
	}
	private void setSelect(int position,  boolean animate) {
		// Each item spans half the view; before layout getWidth() is 0, so left stays 0 for either
		// position.
		int width = getWidth()/2;
		int left = 0;
		switch (position) {
		case 0:
			leftview.setBackgroundColor(selColor);
			rightview.setBackgroundColor(unSelColor);
			// Unchecking the other button fires onCheckedChanged with false, which is ignored, so
			// no loop follows.
			tv2.setChecked(false);
			left = 0;
			break;
		case 1:
			leftview.setBackgroundColor(unSelColor);
			rightview.setBackgroundColor(selColor);
			tv1.setChecked(false);
			left = width;
			break;

		default:
			return;
		}
		moveline.setVisibility(View.VISIBLE);
		// The line is placed by scrolling its container to -left, e.g. a 720 px header gives left
		// 360 for position 1; the animated move is given the offset from the current scroll, -0 -
		// 360 = -360.
		if (animate)
			moveline
					.move(moveline.getScrollX(), 0,
							-moveline.getScrollX() - left, 0, 400);
		else {
			moveline.scrollTo(-left, 0);
		}
		invalidate();
		// Fires for clicks and also for check() on an already checked item.
		if(mOnItemSelectListener != null)
			mOnItemSelectListener.onItemSelect(position);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView == tv1){
			if(isChecked){
				setSelect(0,true);				
			}
		}else{
			if(isChecked){
				setSelect(1,true);				
			}		
		}
		
	}
	
	public static interface OnItemSelectListener{
		public void onItemSelect(int position);
	}
	public void check(int position){
		switch (position) {
		case 0:
			if(!tv1.isChecked())
				tv1.setChecked(true);
			else{				
				setSelect(0, true);
			}
			break;
		default:
			if(!tv2.isChecked())
				tv2.setChecked(true);
			else{
				setSelect(1, true);					
			}
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftview:
			check(0);
			break;
		case R.id.rightview:
			check(1);
			break;

		default:
			break;
		}
		
	}
}
