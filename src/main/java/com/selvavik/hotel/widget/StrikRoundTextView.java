/*
 * A TextView that draws a rectangular outline around its full measured bounds after the normal
 * text drawing. The stroke colour starts as the greytext resource and can be replaced with
 * setStrokeColor.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.R;

public class StrikRoundTextView extends TextView {

	int strokeColor = 0;

	public StrikRoundTextView(Context context) {
		super(context);
		init(null);
	}

	public StrikRoundTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public StrikRoundTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// Every constructor calls this, so the default colour is set before the first draw; attrs
		// is not read.
		strokeColor = getResources().getColor(R.color.greytext);
	}

	public void setStrokeColor(int color) {
		strokeColor = color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(strokeColor);
		float width = (float) 1.2;
		// The 1.2 dip width is converted to pixels for each draw, so the outline keeps the same
		// look across screen densities.
		paint.setStrokeWidth(ViewUtility.dip2pixel(getContext(), width));

		float h = this.getMeasuredHeight();
		float w = this.getMeasuredWidth();
		// The stroke is centred on these edges, so part of its width lies outside the view's area.
		canvas.drawRect(0, 0, w, h, paint);

	}

}
