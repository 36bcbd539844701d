package com.selvavik.hotel.widget.FloatingGroupExpandableListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeterogeneousExpandableList;

/**
 * ExpandableListView that keeps the header of the group at the top of the list drawn over the
 * list, so the group being read stays named while its children scroll. When the next group's
 * header reaches it, the floating header is pushed up out of the way. A tap on the floating
 * header counts as a click on that group.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

	public interface OnScrollFloatingGroupListener {
		/**
		 * Called when the floating header changes or moves. scrollY is its top relative to the
		 * top of the list: 0, or negative while the next header pushes it up.
		 */
		void onScrollFloatingGroupListener(View floatingGroupView, int scrollY);
	}

	ExpandableListAdapter mAdapter;
	OnScrollFloatingGroupListener mOnScrollFloatingGroupListener;
	View mFloatingGroupView;
	int mFloatingGroupPosition = -1;
	int mFloatingGroupType = -1;
	int mFloatingGroupScrollY;
	boolean mTouchOnFloatingGroup;
	float mDownX, mDownY;
	final int mTouchSlop;

	public FloatingGroupExpandableListView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public FloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter;
		mFloatingGroupView = null;
		mFloatingGroupPosition = -1;
		mFloatingGroupType = -1;
	}

	public void setOnScrollFloatingGroupListener(OnScrollFloatingGroupListener listener) {
		mOnScrollFloatingGroupListener = listener;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!updateFloatingGroup()) return;
		int save = canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		canvas.translate(getPaddingLeft(), getPaddingTop() + mFloatingGroupScrollY);
		mFloatingGroupView.draw(canvas);
		canvas.restoreToCount(save);
	}

	/**
	 * Finds the group of the first visible row, builds and lays out its header view and works out
	 * how far the next header pushes it up. Returns false when nothing should float.
	 */
	private boolean updateFloatingGroup() {
		if (mAdapter == null || getChildCount() == 0) return false;
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(packed);
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL || group < 0) {
			mFloatingGroupPosition = -1;
			return false;
		}

		boolean changed = group != mFloatingGroupPosition;
		int type = mAdapter instanceof HeterogeneousExpandableList
				? ((HeterogeneousExpandableList) mAdapter).getGroupType(group) : 0;
		View convertView = type == mFloatingGroupType ? mFloatingGroupView : null;
		mFloatingGroupView = mAdapter.getGroupView(group, isGroupExpanded(group), convertView, this);
		// The view is never added to the list, so it gets the parameters a list row would have.
		if (mFloatingGroupView.getLayoutParams() == null) {
			mFloatingGroupView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}
		mFloatingGroupType = type;
		mFloatingGroupPosition = group;

		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams lp = mFloatingGroupView.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mFloatingGroupView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int height = mFloatingGroupView.getMeasuredHeight();
		mFloatingGroupView.layout(0, 0, width, height);

		int scrollY = 0;
		if (group + 1 < mAdapter.getGroupCount()) {
			int nextFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
			View next = getChildAt(nextFlat - getFirstVisiblePosition());
			if (next != null && next.getTop() < getPaddingTop() + height) {
				scrollY = next.getTop() - getPaddingTop() - height;
			}
		}
		if (changed || scrollY != mFloatingGroupScrollY) {
			mFloatingGroupScrollY = scrollY;
			if (mOnScrollFloatingGroupListener != null) {
				mOnScrollFloatingGroupListener.onScrollFloatingGroupListener(mFloatingGroupView, scrollY);
			}
		}
		return true;
	}

	private boolean isOnFloatingGroup(MotionEvent ev) {
		return mFloatingGroupPosition >= 0 && mFloatingGroupView != null
				&& ev.getY() < getPaddingTop() + mFloatingGroupScrollY + mFloatingGroupView.getHeight();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchOnFloatingGroup = isOnFloatingGroup(ev);
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging from the floating header scrolls the list as usual.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mTouchOnFloatingGroup = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchOnFloatingGroup) {
				mTouchOnFloatingGroup = false;
				// The row hidden under the header must not take this tap, so the list sees a cancel.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				int flat = getFlatListPosition(getPackedPositionForGroup(mFloatingGroupPosition));
				performItemClick(mFloatingGroupView, flat, mAdapter.getGroupId(mFloatingGroupPosition));
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
