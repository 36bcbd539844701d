/*
 * A LinearLayout that can draw a translucent black rectangle over its children. The rectangle is
 * inset by the values given to setDimPadding, which default to zero, so the whole view is covered.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class InnDimableLayout extends LinearLayout {
	boolean dim = false;
	Paint dimPaint;
	public InnDimableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	
	
	public InnDimableLayout(Context context) {
		super(context);
		init();
	}



	private void init() {
		dimPaint = new Paint();
		dimPaint.setColor(0x66000000);
		dimPaint.setStyle(Paint.Style.FILL);
		dimPaint.setAntiAlias(true);
	}

	public void setDim(boolean dim) {
		this.dim = dim;
		postInvalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing after super places the dim layer above every child.
		super.dispatchDraw(canvas);
		
		if(dim){
			Rect rect = new Rect(0 + leftPadding, 0 + topPadding,  getWidth() - rightPadding, getHeight() - bottomPadding);
			canvas.drawRect(rect, dimPaint);
		}
	}
	
	/**
	 * setDimPadding does not redraw, so new insets show only on the next draw, such as the one
	 * setDim requests.
	 */
	int leftPadding,topPadding,rightPadding,bottomPadding;
	/**
	 * 设置阴影范围，不设置则层覆盖全部
	 */
	public void setDimPadding(int left,int top,int right,int bottom){
		this.leftPadding = left;
		this.topPadding = top;
		this.rightPadding = right;
		this.bottomPadding = bottom;
	}
}
