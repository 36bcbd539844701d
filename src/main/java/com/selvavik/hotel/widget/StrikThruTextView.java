/*
 * A TextView that draws a one-dip horizontal line through its text after the normal text drawing,
 * giving a strike-through look. The line colour defaults to the greytext resource and can be
 * replaced with setStrokeColor.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.R;

public class StrikThruTextView extends TextView {
    int strokeColor = 0;

    public StrikThruTextView(Context context) {
        super(context);
        init(null);
    }

    public StrikThruTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public StrikThruTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Every constructor calls this, so the colour is set before the first draw; attrs is not
        // read.
        strokeColor = getResources().getColor(R.color.greytext);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(strokeColor);
        paint.setStrokeWidth(ViewUtility.dip2pixel(getContext(), 1));
        // The line sits at half the measured height, which is the middle of the view, not of the
        // glyphs themselves.
        float h = this.getMeasuredHeight()/2.0f;
        // The length is the text's advance width from the view's own paint, starting at x 0.
        // Padding is not added, so with left padding the line starts before the text.
        float w = getPaint().measureText(getText().toString());
        canvas.drawLine(0, h, w, h, paint);
    }
}
