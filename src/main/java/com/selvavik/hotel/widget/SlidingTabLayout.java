package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavik.hotel.utility.ViewUtility;

/**
 * Tab strip for a ViewPager: one tab per page, titled with the adapter's page title, and an
 * indicator line under the selected tab that follows the pager while it is dragged. Tapping a
 * tab shows its page; the shown page's tab is selected. The strip scrolls horizontally when the tabs do not fit.
 */
public class SlidingTabLayout extends HorizontalScrollView {
	static final int DEFAULT_INDICATOR_COLOR = 0xff1bb3a6;

	TabStrip mTabStrip;
	ViewPager mViewPager;
	int mTabViewLayoutId;
	int mTabViewTextViewId;
	boolean mDistributeEvenly;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Each tab is inflated from layoutResId; its title goes into the TextView textViewId.
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	/** true gives every tab the same width, together filling the strip. */
	public void setDistributeEvenly(boolean distributeEvenly) {
		mDistributeEvenly = distributeEvenly;
	}

	/** Tab i's indicator uses colors[i % colors.length]. */
	public void setSelectedIndicatorColors(int... colors) {
		mTabStrip.indicatorColors = colors;
		mTabStrip.invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(new PageListener());
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		final PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter == null) return;
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView;
			TextView titleView;
			if (mTabViewLayoutId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
				titleView = (TextView) tabView.findViewById(mTabViewTextViewId);
			} else {
				titleView = new TextView(getContext());
				titleView.setGravity(Gravity.CENTER);
				int padding = ViewUtility.dip2pixel(getContext(), 12);
				titleView.setPadding(padding, padding, padding, padding);
				tabView = titleView;
			}
			if (mDistributeEvenly) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
				tabView.setLayoutParams(lp);
			}
			if (titleView != null) titleView.setText(adapter.getPageTitle(i));
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			mTabStrip.addView(tabView);
		}
		mTabStrip.onPageScrolled(mViewPager.getCurrentItem(), 0);
		selectTab(mViewPager.getCurrentItem());
	}

	/** Marks the tab of the shown page as selected, for state-list text colours. */
	private void selectTab(int position) {
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			mTabStrip.getChildAt(i).setSelected(i == position);
		}
	}

	/** Keeps the selected tab in view, a little in from the left edge. */
	private void scrollToTab(int position, float offset) {
		View tab = mTabStrip.getChildAt(position);
		if (tab == null) return;
		int target = tab.getLeft() + (int) (offset * tab.getWidth());
		if (position > 0 || offset > 0) target -= ViewUtility.dip2pixel(getContext(), 24);
		scrollTo(target, 0);
	}

	class PageListener implements ViewPager.OnPageChangeListener {
		int scrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mTabStrip.onPageScrolled(position, positionOffset);
			scrollToTab(position, positionOffset);
		}

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
			// A tap or setCurrentItem without drag still moves the indicator at once.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				mTabStrip.onPageScrolled(position, 0);
				scrollToTab(position, 0);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;
		}
	}

	/** Row of tabs that draws the indicator line under the selected one. */
	static class TabStrip extends LinearLayout {
		int[] indicatorColors = { DEFAULT_INDICATOR_COLOR };
		int selectedPosition;
		float selectionOffset;
		int indicatorHeight;
		Paint indicatorPaint = new Paint();

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
			indicatorHeight = ViewUtility.dip2pixel(context, 2);
		}

		void onPageScrolled(int position, float offset) {
			selectedPosition = position;
			selectionOffset = offset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			View tab = getChildAt(selectedPosition);
			if (tab == null || indicatorColors == null || indicatorColors.length == 0) return;
			int left = tab.getLeft();
			int right = tab.getRight();
			int color = indicatorColors[selectedPosition % indicatorColors.length];
			View next = getChildAt(selectedPosition + 1);
			if (selectionOffset > 0f && next != null) {
				// Slides towards the next tab and blends into its colour on the way.
				left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
				right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
				color = blend(indicatorColors[(selectedPosition + 1) % indicatorColors.length], color, selectionOffset);
			}
			indicatorPaint.setColor(color);
			canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
		}

		static int blend(int color1, int color2, float ratio) {
			final float inverse = 1f - ratio;
			int a = (int) (((color1 >>> 24) & 0xff) * ratio + ((color2 >>> 24) & 0xff) * inverse);
			int r = (int) (((color1 >> 16) & 0xff) * ratio + ((color2 >> 16) & 0xff) * inverse);
			int g = (int) (((color1 >> 8) & 0xff) * ratio + ((color2 >> 8) & 0xff) * inverse);
			int b = (int) ((color1 & 0xff) * ratio + (color2 & 0xff) * inverse);
			return (a << 24) | (r << 16) | (g << 8) | b;
		}
	}
}
