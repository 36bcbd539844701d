package com.selvavik.hotel.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The city list's letter bar (id littlelist): IndexScrollBar reporting the touched section by
 * its text ("当前", "热门", "A" to "Z") instead of its index.
 */
public class SideCityList extends IndexScrollBar {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public SideCityList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(final OnTouchingLetterChangedListener listener) {
		setScroller(new MyScroller() {
			@Override
			public void scroll(int i) {
				listener.onTouchingLetterChanged(sections[i]);
			}
		});
	}
}
