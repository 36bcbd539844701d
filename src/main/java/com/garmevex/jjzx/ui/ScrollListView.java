package com.garmevex.jjzx.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh and load-more. Pulled down at its top, a header opens; let go
 * once the header is fully open and the listener's onRefresh runs while the header stays open,
 * until stopRefresh. Pulled up at its end (or its footer tapped), the footer row asks for
 * onLoadMore, until stopLoadMore. stopScroll freezes the list (moves are dropped, so it neither
 * scrolls nor pulls) until startScroll.
 */
public class ScrollListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Finger travel per pixel of header or footer growth. */
	private static final float OFFSET_RATIO = 1.8f;
	private static final int SCROLL_BACK_MS = 400;
	private static final int HEADER_HEIGHT_DP = 60;
	/** How far the footer must be pulled up before letting go loads more. */
	private static final int PULL_LOAD_MORE_DP = 50;

	private static final int HEADER_NORMAL = 0;
	private static final int HEADER_READY = 1;
	private static final int HEADER_REFRESHING = 2;

	private final Scroller scroller;
	private final FrameLayout headerHolder;
	private final LinearLayout headerContent;
	private final ProgressBar headerProgress;
	private final TextView headerHint;
	private final TextView headerTime;
	private final int headerHeight;
	private final int pullLoadMoreDelta;

	private XListViewFooter footer;
	private boolean footerAdded;
	private IXListViewListener listener;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled;
	private boolean refreshing;
	private boolean loading;
	private boolean scrollEnabled = true;
	private float lastY = -1;
	/** Whether the scroller is folding the header (else the footer). */
	private boolean scrollingHeader;

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		headerHeight = (int) (HEADER_HEIGHT_DP * density);
		pullLoadMoreDelta = (int) (PULL_LOAD_MORE_DP * density);
		scroller = new Scroller(context, new DecelerateInterpolator());

		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerHint = new TextView(context);
		headerHint.setGravity(Gravity.CENTER);
		headerTime = new TextView(context);
		headerTime.setGravity(Gravity.CENTER);
		headerTime.setVisibility(View.GONE);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding((int) (8 * density), 0, 0, 0);
		texts.addView(headerHint);
		texts.addView(headerTime);
		headerContent = new LinearLayout(context);
		headerContent.setGravity(Gravity.CENTER);
		headerContent.addView(headerProgress);
		headerContent.addView(texts);

		// The holder's height is the open part of the header; the content keeps its full height,
		// its bottom showing first.
		headerHolder = new FrameLayout(context);
		headerHolder.addView(headerContent, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, headerHeight, Gravity.BOTTOM));
		LinearLayout header = new LinearLayout(context);
		header.addView(headerHolder, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0));
		setHeaderState(HEADER_NORMAL);
		addHeaderView(header, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * The footer row, added to the list with the adapter.
	 */
	public void setFooterView(XListViewFooter footer) {
		this.footer = footer;
		setPullLoadEnable(pullLoadEnabled);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Before the adapter, as older platforms require.
		if (footer != null && !footerAdded) {
			addFooterView(footer, null, false);
			footerAdded = true;
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (footer == null) {
			return;
		}
		if (enable) {
			footer.show();
			footer.setState(XListViewFooter.STATE_NORMAL);
			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			footer.hide();
			footer.setOnClickListener(null);
		}
	}

	/**
	 * Shows when the list was last brought up to date.
	 */
	public void setRefreshTime(String time) {
		headerTime.setText("上次更新时间：" + time);
		headerTime.setVisibility(View.VISIBLE);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderState(HEADER_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footer.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void startScroll() {
		scrollEnabled = true;
	}

	public void stopScroll() {
		scrollEnabled = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!scrollEnabled && ev.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The down may have gone to a row; then the first move starts the count.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefreshEnabled && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (pullLoadEnabled && footer != null && getLastVisiblePosition() == getCount() - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (pullRefreshEnabled && !refreshing && getVisibleHeight() > headerHeight) {
					refreshing = true;
					setHeaderState(HEADER_REFRESHING);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (footer != null && getLastVisiblePosition() == getCount() - 1) {
				if (pullLoadEnabled && footer.getBottomMargin() > pullLoadMoreDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollingHeader) {
				setVisibleHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	private void startLoadMore() {
		if (loading) {
			return;
		}
		loading = true;
		footer.setState(XListViewFooter.STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setHeaderState(int state) {
		headerProgress.setVisibility(state == HEADER_REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case HEADER_READY:
			headerHint.setText("松开刷新数据");
			break;
		case HEADER_REFRESHING:
			headerHint.setText("正在加载...");
			break;
		default:
			headerHint.setText("下拉刷新");
			break;
		}
	}

	private int getVisibleHeight() {
		return headerHolder.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerHolder.getLayoutParams();
		lp.height = Math.max(0, height);
		headerHolder.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setVisibleHeight(getVisibleHeight() + (int) delta);
		if (!refreshing) {
			setHeaderState(getVisibleHeight() > headerHeight ? HEADER_READY : HEADER_NORMAL);
		}
		// Keeps the list at its top while the header opens.
		setSelection(0);
	}

	/**
	 * Folds the header away, or back to its full height while refreshing.
	 */
	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		if (height == 0 || (refreshing && height <= headerHeight)) {
			return;
		}
		int finalHeight = refreshing ? headerHeight : 0;
		scrollingHeader = true;
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_BACK_MS);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = footer.getBottomMargin() + (int) delta;
		if (!loading) {
			footer.setState(height > pullLoadMoreDelta ? XListViewFooter.STATE_READY
					: XListViewFooter.STATE_NORMAL);
		}
		footer.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int margin = footer.getBottomMargin();
		if (margin > 0) {
			scrollingHeader = false;
			scroller.startScroll(0, margin, 0, -margin, SCROLL_BACK_MS);
			invalidate();
		}
	}
}
