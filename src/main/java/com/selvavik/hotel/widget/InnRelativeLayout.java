/*
 * RelativeLayout that can keep a height-to-width ratio during measuring and draw extra content
 * over its children: whatever AngleOption draws and an optional top shadow. radio comes from the
 * first InnRelativeLayout styled attribute or setRadio; 0 or less turns the ratio off.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.anglewidget.AngleOption;
import com.selvavik.hotel.widget.anglewidget.InnAngleWidget;

public class InnRelativeLayout extends RelativeLayout implements InnAngleWidget {
	AngleOption mAngleOption;
	float radio;
	Drawable topShadow;
	boolean drawShadow;
	public InnRelativeLayout(Context context) {
		super(context);
		init(context, null);
	}
	public InnRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	public InnRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	private void init(Context context,AttributeSet attrs){
		if(attrs!=null){
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.InnRelativeLayout, 0, 0);
			radio = a.getFloat(0, 0);
			a.recycle();
		}
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(mAngleOption !=null) mAngleOption.drawAngle(this, canvas);
		if(drawShadow){
			if(topShadow==null){
				// The shadow is loaded and sized to the view width on first draw only.
				topShadow  = getResources().getDrawable(R.drawable.shadow_horizon_top);
				topShadow.setBounds(0, 0, getWidth(), topShadow.getIntrinsicHeight());
			}
			topShadow.draw(canvas);
		}
	}
	@Override
	public void setAngleInfo(AngleOption option) {
		mAngleOption= option;
		// Redraws so the new option is drawn on the next pass.
		postInvalidate();
	}
	public void setRadio(float radio){
		this.radio = radio;
		// Measuring again applies the new ratio.
		requestLayout();
	}
	public void setDrawTopShadow(boolean bool){
		drawShadow = bool;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only one exact dimension is resized: with an exact width of 400 and radio 0.5 the height
		// becomes exactly 200; with an exact height of 300 and radio 0.75 the width becomes 400.
		// Both or neither exact leaves the specs unchanged.
		if(radio>0){
			final int wm = MeasureSpec.getMode(widthMeasureSpec);
			final int hm = MeasureSpec.getMode(heightMeasureSpec);
			if(wm==MeasureSpec.EXACTLY&& hm!=MeasureSpec.EXACTLY){
				final int width = MeasureSpec.getSize(widthMeasureSpec);
				final int heightSpec = (int) (width*radio);
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY);
			}else if(hm==MeasureSpec.EXACTLY&& wm!= MeasureSpec.EXACTLY){
				final int height = MeasureSpec.getSize(heightMeasureSpec);
				final int widthSpec = (int) (height/radio);
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSpec, MeasureSpec.EXACTLY);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
