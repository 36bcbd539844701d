/*
 * Lays out children like a LinearLayout, but draws them inside a rounded rectangle with 5dp
 * corners. The order is a solid fill first, then the children clipped to that shape, then a 1dp
 * outline on top.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.selvavik.hotel.utility.ViewUtility;

/**
 * 圆角矩形内容框
 * 
 */
public class RoundRectFrame extends LinearLayout{

	public RoundRectFrame(Context context) {
		super(context);
		init();
	}

	public RoundRectFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		// Path clipping is not supported under hardware acceleration on older API levels, so from
		// API 11 the view is drawn in software.
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		try{
			canvas.save();
			Path path = new Path();
			int w = getWidth();
			int h = getHeight();
			int size = Math.min(w, h);
			RectF rect = new RectF(0, 0, w, h);
			path.addRoundRect(rect, (float) ViewUtility.dip2pixel(getContext(), 5), (float) ViewUtility.dip2pixel(getContext(), 5), Path.Direction.CW);
			// The clip keeps both the fill and the children inside the rounded corners.
			canvas.clipPath(path);
			
			Paint paint = new Paint();
			paint.setColor(0xfff1f1f1);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			canvas.drawPath(path, paint);
			
			// Children are drawn between the fill and the outline, so the outline stays visible
			// above them.
			super.dispatchDraw(canvas);
			
			// 绘制外边框
			paint.setColor(0xffababab);
			paint.setStrokeWidth(ViewUtility.dip2pixel(getContext(), 1));
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			canvas.drawPath(path, paint);
			canvas.restore();
		}catch(Exception e){
			// If custom drawing throws, children are drawn unclipped, with no fill or outline.
			super.dispatchDraw(canvas);
		}
	}

}
