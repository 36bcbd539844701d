/*
 * Plugs a ListView into PullToRefreshBase: createRefreshableView supplies the list, setAdapter
 * feeds it, and the two readiness checks report whether the list sits at its top or bottom edge.
 */
package com.selvavik.hotel.widget.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * PullToRefreshBase around a ListView. Header and footer views go on getRefreshableView().
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = mRefreshableView;
		// An empty list counts as being at both ends, so a pull may start either way.
		if (list.getCount() == 0) return true;
		View first = list.getChildAt(0);
		// Row 0 must be the first visible row, with its top not above the top padding; a first row
		// scrolled up by even one pixel fails the test.
		return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = mRefreshableView;
		if (list.getCount() == 0) return true;
		View last = list.getChildAt(list.getChildCount() - 1);
		return list.getLastVisiblePosition() == list.getCount() - 1 && last != null
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
