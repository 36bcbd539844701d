package com.selvavik.hotel.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager used for the banner and welcome pages. Its listener type is declared here so callers
 * and AutoScrollImageView name MViewPager.OnPageChangeListener; it is a plain ViewPager listener,
 * so the inherited setOnPageChangeListener takes it as is.
 */
public class MViewPager extends ViewPager {

	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	public MViewPager(Context context) {
		super(context);
	}

	public MViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
