package com.garmevex.jjzx.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures to swipe through, with a row of dots marking the one showing. Set the pictures up,
 * pick the dots' style, then show(). Turning to a picture tells the OnItemChangeListener its
 * position and the count; tapping one tells the OnItemClickListener.
 */
public class ImageIndicatorView extends RelativeLayout {

	public interface OnItemChangeListener {
		void onPosition(int position, int total);
	}

	public interface OnItemClickListener {
		void OnItemClick(View view, int position);
	}

	/** Dots at the bottom right, over the pictures, as for banners. The default. */
	public static final int INDICATE_BANNER_STYLE = 0;
	/** Dots centred near the bottom, as for a first-run guide. */
	public static final int INDICATE_GUIDE_STYLE = 1;

	private static final int DOT_SIZE_DP = 8;
	private static final int DOT_MARGIN_DP = 4;
	private static final int COLOR_DOT_SELECTED = 0xffed7539;
	private static final int COLOR_DOT = 0xffc0c0c0;

	private final ViewPager viewPager;
	private final LinearLayout indicateLayout;
	private final List<View> viewList = new ArrayList<View>();
	private final float density;
	private int indicateStyle = INDICATE_BANNER_STYLE;
	private OnItemChangeListener onItemChangeListener;
	private OnItemClickListener onItemClickListener;

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		indicateLayout = new LinearLayout(context);
		addView(indicateLayout);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshIndicator(position);
				if (onItemChangeListener != null) {
					onItemChangeListener.onPosition(position, viewList.size());
				}
			}
		});
	}

	/**
	 * One picture per drawable resource, in order.
	 */
	public void setupLayoutByDrawable(Integer[] resArray) {
		clearImageViews();
		for (Integer resId : resArray) {
			addImageView().setImageResource(resId);
		}
	}

	public void setIndicateStyle(int style) {
		indicateStyle = style;
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		onItemChangeListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/**
	 * Puts the pictures set up so far on the pager, from the first, with one dot each.
	 */
	public void show() {
		int dotSize = (int) (DOT_SIZE_DP * density);
		int dotMargin = (int) (DOT_MARGIN_DP * density);
		indicateLayout.removeAllViews();
		for (int i = 0; i < viewList.size(); i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
			lp.setMargins(dotMargin, dotMargin, dotMargin, dotMargin);
			indicateLayout.addView(new View(getContext()), lp);
		}

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		if (indicateStyle == INDICATE_GUIDE_STYLE) {
			lp.addRule(CENTER_HORIZONTAL);
			lp.bottomMargin = 3 * dotSize;
		} else {
			lp.addRule(ALIGN_PARENT_RIGHT);
			lp.rightMargin = dotSize;
		}
		indicateLayout.setLayoutParams(lp);

		viewPager.setAdapter(new ViewListAdapter(new ArrayList<View>(viewList)));
		refreshIndicator(0);
	}

	/**
	 * Adds an empty picture, tappable, at the end of the list.
	 */
	protected ImageView addImageView() {
		ImageView image = new ImageView(getContext());
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		final int position = viewList.size();
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.OnItemClick(v, position);
				}
			}
		});
		viewList.add(image);
		return image;
	}

	/**
	 * Drops the pictures set up so far.
	 */
	protected void clearImageViews() {
		viewList.clear();
	}

	private void refreshIndicator(int position) {
		for (int i = 0; i < indicateLayout.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position ? COLOR_DOT_SELECTED : COLOR_DOT);
			indicateLayout.getChildAt(i).setBackgroundDrawable(dot);
		}
	}

	private static class ViewListAdapter extends PagerAdapter {
		private final List<View> views;

		ViewListAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
