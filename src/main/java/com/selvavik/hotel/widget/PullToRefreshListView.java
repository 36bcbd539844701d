package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.selvavik.hotel.widget.PullToRefresh.RefreshHeaderLayout;

/**
 * ListView whose first row is a pull indicator: pulling the list down at its top opens it, and
 * releasing it fully open calls OnRefreshListener.onRefresh; onRefreshComplete closes it. Unlike
 * PullToRefresh.PullToRefreshListView, this is the list itself, and it shares that class's
 * indicator (RefreshHeaderLayout). It learns the first visible row from onScroll: a caller that
 * sets its own OnScrollListener passes the scroll calls on to this list.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	RefreshHeaderLayout mHeader;
	OnRefreshListener mOnRefreshListener;
	int mFirstVisibleItem;
	/** Where the finger was when the list was at its top, or -1. */
	float mStartY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeader = new RefreshHeaderLayout(context, false);
		mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeader, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/** Closes the indicator; lastUpdated is shown under its label on the next pull. */
	public void onRefreshComplete(String lastUpdated) {
		mHeader.setLastUpdatedLabel(lastUpdated);
		mHeader.reset();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// An indicator left half open once no finger holds it (the gesture went elsewhere) closes.
		if (scrollState == SCROLL_STATE_IDLE && mStartY < 0 && !mHeader.isRefreshing() && mHeader.getOffset() > 0) {
			mHeader.reset();
		}
	}

	/**
	 * A closed indicator is 0 high, so the list drops it when scrolling back up and shows row 1
	 * first; that row at the top edge also means the list is at its top.
	 */
	private boolean isAtTop() {
		View first = getChildAt(0);
		return mFirstVisibleItem <= 1 && (first == null || first.getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mHeader.isRefreshing()) break;
			if (mHeader.getOffset() == 0 && !isAtTop()) {
				mStartY = -1;
				break;
			}
			// A drag that scrolls back to the top starts the pull from there.
			if (mStartY < 0) mStartY = ev.getY();
			int distance = (int) (ev.getY() - mStartY);
			if (distance > 0 || mHeader.getOffset() > 0) {
				// The list must not take the pull as a press or long press on a row.
				if (mHeader.getOffset() == 0) cancelListTouch(ev);
				mHeader.onPull(distance);
				// The rows stay in place under the growing indicator.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			if (!mHeader.isRefreshing() && mHeader.getOffset() > 0) {
				if (mHeader.onRelease(mOnRefreshListener != null)) {
					mOnRefreshListener.onRefresh();
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void cancelListTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}
}
