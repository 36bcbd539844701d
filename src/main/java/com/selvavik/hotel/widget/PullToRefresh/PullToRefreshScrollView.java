/*
 * Plugs a ScrollView into PullToRefreshBase; the two readiness checks compare its scroll position
 * with its edges to decide whether a pull may start at the top or bottom.
 */
package com.selvavik.hotel.widget.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * PullToRefreshBase around a ScrollView; the content given in a layout goes into the ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View content = mRefreshableView.getChildAt(0);
		// The bottom is reached once scrollY plus the view height covers the child plus padding:
		// with a child 1000 high, no padding and a view 400 high, this is true from scrollY 600;
		// with no child it is always ready.
		return content == null || mRefreshableView.getScrollY() + mRefreshableView.getHeight()
				>= content.getHeight() + mRefreshableView.getPaddingTop() + mRefreshableView.getPaddingBottom();
	}
}
