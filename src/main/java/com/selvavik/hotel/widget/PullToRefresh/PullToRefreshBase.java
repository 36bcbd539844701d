package com.selvavik.hotel.widget.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Container around a scrollable view (the refreshable view) that can be pulled down when that
 * view is at its top, and also pulled up at its bottom in Mode.BOTH. Pulling reveals an
 * indicator above (or below) the content; releasing it past the indicator's height starts a
 * refresh and calls the OnRefreshListener, and onRefreshComplete closes it again. Without a
 * listener a pull just springs back. Views given to this container in a layout go into the
 * refreshable view, which is also created with the layout's attributes.
 */
public abstract class PullToRefreshBase<T extends View> extends ViewGroup {

	public enum Mode {
		/** Only pulling down from the top refreshes. */
		PULL_FROM_START,
		/** Pulling down from the top and up from the bottom both refresh. */
		BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	static final int PULL_NONE = 0;
	static final int PULL_START = 1;
	static final int PULL_END = 2;

	T mRefreshableView;
	RefreshHeaderLayout mHeader;
	RefreshHeaderLayout mFooter;
	Mode mMode = Mode.PULL_FROM_START;
	OnRefreshListener<T> mOnRefreshListener;
	boolean mPullEnabled = true;
	int mPulling = PULL_NONE;
	float mInitialX, mInitialY;
	final int mTouchSlop;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The indicators are laid out outside this view's bounds; showing one scrolls this view.
		mHeader = new RefreshHeaderLayout(context, false) {
			@Override
			protected void applyOffset(int offset) {
				PullToRefreshBase.this.scrollTo(0, -offset);
			}
		};
		mFooter = new RefreshHeaderLayout(context, true) {
			@Override
			protected void applyOffset(int offset) {
				PullToRefreshBase.this.scrollTo(0, offset);
			}
		};
		// The layout's attributes also style the refreshable view (dividers, padding and so on);
		// the id and the padding stay with that view only.
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID);
		setPadding(0, 0, 0, 0);
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Creates the wrapped scrollable view. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its very top, so a pull down may start. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the refreshable view shows its very bottom, so a pull up may start. */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** false stops the user from pulling; setRefreshing still shows the indicator. */
	public void setPullToRefreshOverScrollEnabled(boolean enabled) {
		mPullEnabled = enabled;
	}

	/** Text shown beside the spinner while refreshing. */
	public void setRefreshingLabel(String label) {
		mHeader.setRefreshingLabel(label);
		mFooter.setRefreshingLabel(label);
	}

	/**
	 * Shows the top indicator in its refreshing state, moving there smoothly or at once, and
	 * calls the listener only when notifyListener is true (for a refresh the caller starts itself).
	 */
	public void setRefreshing(boolean smoothScroll, boolean notifyListener) {
		mFooter.reset();
		mHeader.setRefreshing(smoothScroll);
		if (notifyListener && mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	/** Whether an indicator is open in its refreshing state. */
	public boolean isRefreshing() {
		return mHeader.isRefreshing() || mFooter.isRefreshing();
	}

	/** Ends a successful refresh. */
	public void onRefreshComplete() {
		onRefreshComplete(true);
	}

	/**
	 * Closes the indicator. A successful refresh also records the time, which the indicator shows
	 * on the next pull.
	 */
	public void onRefreshComplete(boolean success) {
		if (success) {
			String label = "最近更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date());
			mHeader.setLastUpdatedLabel(label);
			mFooter.setLastUpdatedLabel(label);
		}
		mHeader.reset();
		mFooter.reset();
	}

	/** Layout children are moved into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("The refreshable view can not hold children");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		measureChild(mRefreshableView, widthMeasureSpec, heightMeasureSpec);
		int width = resolveSize(mRefreshableView.getMeasuredWidth() + horizontalPadding, widthMeasureSpec);
		int height = resolveSize(mRefreshableView.getMeasuredHeight() + verticalPadding, heightMeasureSpec);
		setMeasuredDimension(width, height);
		// The refreshable view fills the padded area exactly; the indicators take its width.
		int innerWidth = MeasureSpec.makeMeasureSpec(width - horizontalPadding, MeasureSpec.EXACTLY);
		mRefreshableView.measure(innerWidth, MeasureSpec.makeMeasureSpec(height - verticalPadding, MeasureSpec.EXACTLY));
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeader.measure(innerWidth, unspecified);
		mFooter.measure(innerWidth, unspecified);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = r - l - getPaddingRight();
		int bottom = b - t - getPaddingBottom();
		mHeader.layout(left, top - mHeader.getMeasuredHeight(), right, top);
		mRefreshableView.layout(left, top, right, bottom);
		mFooter.layout(left, bottom, right, bottom + mFooter.getMeasuredHeight());
	}

	private boolean canPull() {
		return mPullEnabled && isEnabled() && !isRefreshing();
	}

	/** Starts a pull when the finger has moved mostly vertically past the slop at an edge. */
	private boolean checkPullStart(MotionEvent ev) {
		float dy = ev.getY() - mInitialY;
		float dx = ev.getX() - mInitialX;
		if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
			if (dy > 0 && isReadyForPullStart()) {
				mPulling = PULL_START;
			} else if (dy < 0 && mMode == Mode.BOTH && isReadyForPullEnd()) {
				mPulling = PULL_END;
			}
			if (mPulling != PULL_NONE) {
				mInitialY = ev.getY();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canPull()) return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mPulling = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == PULL_NONE) return checkPullStart(ev);
			break;
		}
		return mPulling != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch, e.g. on an empty list.
			if (!canPull()) return false;
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mPulling = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == PULL_NONE && (!canPull() || !checkPullStart(ev))) return true;
			int distance = (int) (ev.getY() - mInitialY);
			if (mPulling == PULL_START) {
				mHeader.onPull(distance);
			} else {
				mFooter.onPull(-distance);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling != PULL_NONE) {
				RefreshHeaderLayout indicator = mPulling == PULL_START ? mHeader : mFooter;
				mPulling = PULL_NONE;
				if (indicator.onRelease(mOnRefreshListener != null)) {
					mOnRefreshListener.onRefresh(this);
				}
			}
			return true;
		}
		return false;
	}
}
