/*
 * Draws a vertical index strip of a hot entry followed by A to Z and maps touches on it to one
 * entry. onDraw splits the measured height into equal cells and stores cellHeight, which
 * onTouchEvent divides by to find the touched entry. Each down or move shows that entry in a
 * reused custom toast and passes it to the MyScroller. Lifting the finger clears the background
 * and cancels the toast.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selvavik.hotel.view.R;

public class IndexScrollBar extends View {
	private static final String[] sections = { "热","A", "B", "C", "D", "E", "F", "G", "H", "I", 
		"J", "K", "L", "M", "N","O", "P", "Q", "R", "S","T", "U", "V", "W", "X", "Y", "Z"};
	Paint mPaint = new Paint();
	float cellHeight;
	float textSize;
	int viewHeight;
	MyScroller mScroller;
	public IndexScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mPaint.setColor(context.getResources().getColor(R.color.toastview_textcolor));
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);

		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.scroll_toastview, null);
		tv = (TextView) v.findViewById(R.id.text);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(v);
	}

	public void setScroller(MyScroller scroller){
		this.mScroller = scroller;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		viewHeight = this.getMeasuredHeight();
		int viewWidth = this.getMeasuredWidth();
		
		// Integer division drops the remainder: 540 pixels over 27 entries gives cells of 20 and a
		// text size of 15, so the first baseline is at 15 and the second at 35.
		cellHeight = viewHeight / sections.length;
		textSize = cellHeight / 4 * 3;
		mPaint.setTextSize(textSize);
		for (int i = 0; i < sections.length; i++) {
			float y = cellHeight * i + textSize;
			canvas.drawText(sections[i], viewWidth / 2, y, mPaint);
		}
	}
	Toast toast;
	TextView tv;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
	        setBackgroundResource(R.drawable.scrollbarbackground);
	        
	        float touchY = event.getY();
	        // A touch at y=65 with 20-pixel cells gives floor(3.25) = 3, which is "C"; the clamp
	        // maps touches above or below the strip to the first or last entry.
	        int position = (int) FloatMath.floor(touchY / cellHeight);
	        position = Math.max(Math.min(position, sections.length - 1), 0);

	        String text = sections[position];
	        tv.setText(text);

	        toast.show();
	        if (mScroller != null) {
	            mScroller.scroll(text);
	        }
	    }else if(event.getAction() == MotionEvent.ACTION_UP){
	        setBackgroundResource(android.R.color.transparent);
	        toast.cancel();
	    }
		// Every event is consumed, so the later moves and the up keep arriving here.
		return true;
	}
	
	public interface MyScroller{
		void scroll(String s);
	}
}
