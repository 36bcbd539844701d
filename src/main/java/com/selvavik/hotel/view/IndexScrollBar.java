/*
 * Draws a vertical index of sections and maps touches on it to a section number. onDraw divides
 * the height into equal cells, and dispatchTouchEvent uses the same cell height to turn a touch's
 * y into an index. That index is shown in a centered toast and passed to the MyScroller set
 * through setScroller.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class IndexScrollBar extends View {

	/**
	 * 28 entries: two leading non-letter entries, then A to Z at indexes 2 to 27.
	 */
	static final String[] sections = { "当前", "热门", "A", "B", "C", "D",
			"E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	Paint mPaint = new Paint();
	MyScroller mScroller;
	public interface MyScroller {
		public void scroll(int i);
	}

	public void setScroller(MyScroller mScroller) {
		this.mScroller = mScroller;
	}
	float cellHeight;
	float textSize;
	int viewHeight ;
	TextView tv;
	Toast toast;
	/**
	 * One Toast with a custom view is built here and reused, so repeated touches only change its
	 * text.
	 */
	public IndexScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.parseColor("#0aaad2"));
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View s = inflater.inflate(R.layout.scroll_toastview, null);
		tv = (TextView) s.findViewById(R.id.text);
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(s);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		viewHeight = getMeasuredHeight();
		int viewWidth = getMeasuredWidth();
		// Integer division: a 560px view gives cells of 20px and text of 15px, so entry i has its
		// baseline at 20*i + 15.
		cellHeight = viewHeight / sections.length;
		textSize = cellHeight * 3 / 4;
		mPaint.setTextSize(textSize);
		for (int i = 0; i < sections.length; i++) {
			float x = viewWidth / 2;
			float y = cellHeight * i + textSize;
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			canvas.drawText(sections[i], x, y, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
			setBackgroundResource(R.drawable.scrollbarbackground);
			float y = event.getY();
			// Example with 20px cells: y = 105 gives 5, the "D" entry. The clamp keeps touches
			// above or below the bar within 0..27.
			int section = (int) (y / cellHeight);
			section = Math.max(Math.min(section, sections.length - 1), 0);
			String text = sections[section];
			tv.setText(text);
			toast.show();
			if (mScroller != null) {
				mScroller.scroll(section);
			}
		}else{
			// Only a lift clears the background and hides the toast; other actions change nothing.
			if(event.getAction() == MotionEvent.ACTION_UP){
				setBackgroundResource(android.R.color.transparent);
				toast.cancel();
			}
		}
		
		// Consumes every touch so the whole gesture stays with this view.
		return true;
	}
}
