package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll position change to one listener, e.g. to fade a title bar
 * in as the content scrolls up.
 */
public class InnScrollView extends ScrollView {

	public interface OnScrollChangedListener {
		void onMyScrollChanged(int l, int t, int oldl, int oldt);
	}

	OnScrollChangedListener mOnScrollChangedListener;

	public InnScrollView(Context context) {
		super(context);
	}

	public InnScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InnScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setmOnScrollChangedListener(OnScrollChangedListener listener) {
		mOnScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedListener != null) {
			mOnScrollChangedListener.onMyScrollChanged(l, t, oldl, oldt);
		}
	}
}
