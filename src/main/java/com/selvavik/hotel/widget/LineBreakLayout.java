/*
 * Measures children into rows with a greedy break rule, and onLayout repeats the same rule on the
 * measured sizes to place them, so onMeasure must have run before layout. Widths and heights
 * include each child's margins plus the spacing fields, and the gravity field only chooses where
 * each row starts horizontally.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.selvavik.hotel.utility.ViewUtility;

/**
 * Lays its children out left to right in rows, starting a new row when the next child does not
 * fit. Children are spaced 5dp apart in a row and rows 5dp apart. setGravity(Gravity.RIGHT) packs
 * each row against the right edge instead of the left. Children are centred vertically in a row.
 */
public class LineBreakLayout extends ViewGroup {
	/**
	 * Pixel value computed in init from 5dp; both spacings are counted between items and between
	 * rows, never at the outer edges.
	 */
	int horizontalSpacing;
	int verticalSpacing;
	/**
	 * Only the horizontal bits are tested in onLayout; any value other than RIGHT there lays rows
	 * out from the left padding.
	 */
	int gravity = Gravity.LEFT;

	public LineBreakLayout(Context context) {
		super(context);
		init();
	}

	public LineBreakLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LineBreakLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		horizontalSpacing = ViewUtility.dip2pixel(getContext(), 5);
		verticalSpacing = ViewUtility.dip2pixel(getContext(), 5);
	}

	/**
	 * Only a real change triggers requestLayout, so repeated calls with the same value cost
	 * nothing.
	 */
	public void setGravity(int gravity) {
		if (this.gravity != gravity) {
			this.gravity = gravity;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With an unspecified width everything goes into one row.
		final int maxLine = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		// A lineWidth of 0 means the row is still empty, so a row's first child is always accepted
		// even when wider than maxLine. Example with maxLine 100 and spacing 10: widths 40, 40, 40
		// give a row of 90 (40+10+40), then 90+10+40=140 exceeds 100, so the third child starts a
		// second row.
		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int height = 0;
		// Tells whether the row being added is the first, so verticalSpacing goes only between
		// rows.
		boolean first = true;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Same break test as in onLayout; the two must stay identical or rows measured and
			// rows laid out would differ.
			if (lineWidth > 0 && lineWidth + horizontalSpacing + cw > maxLine) {
				height += (first ? 0 : verticalSpacing) + lineHeight;
				first = false;
				usedWidth = Math.max(usedWidth, lineWidth);
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + cw;
			lineHeight = Math.max(lineHeight, ch);
		}
		// Flushes the last row; with no visible children height and usedWidth stay 0 and the size
		// is the padding alone.
		if (lineWidth > 0) {
			height += (first ? 0 : verticalSpacing) + lineHeight;
			usedWidth = Math.max(usedWidth, lineWidth);
		}
		// EXACTLY keeps the given width; otherwise the widest row plus padding is used, capped at
		// the spec size for AT_MOST.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) width = Math.min(width, widthSize);
		height += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the width actually assigned, so if it differs from the measuring width the rows may
		// break at other children.
		final int maxLine = r - l - getPaddingLeft() - getPaddingRight();
		int top = getPaddingTop();
		int start = 0;
		final int count = getChildCount();
		// Each pass advances end past at least one child, because the break only happens once
		// lineWidth is above 0, so the loop always ends.
		while (start < count) {
			// Collects one row: its end index, width and height.
			int end = start;
			int lineWidth = 0;
			int lineHeight = 0;
			for (; end < count; end++) {
				View child = getChildAt(end);
				if (child.getVisibility() == GONE) continue;
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
				if (lineWidth > 0 && lineWidth + horizontalSpacing + cw > maxLine) break;
				lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + cw;
				lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
			}
			// For RIGHT, the row ends at the right padding edge: the start is the inner right edge
			// minus the row width, which includes margins and spacing.
			int left = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT
					? r - l - getPaddingRight() - lineWidth : getPaddingLeft();
			for (int i = start; i < end; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == GONE) continue;
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				int cl = left + lp.leftMargin;
				// Centres the child in the row; with a row height of 30 and a 20-pixel child
				// without margins, it sits 5 pixels below the row top.
				int ct = top + lp.topMargin + (lineHeight - lp.topMargin - lp.bottomMargin - child.getMeasuredHeight()) / 2;
				child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
				left = cl + child.getMeasuredWidth() + lp.rightMargin + horizontalSpacing;
			}
			top += lineHeight + verticalSpacing;
			start = end;
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	/**
	 * Together with the generateLayoutParams overrides, this makes every child carry
	 * MarginLayoutParams, which the casts in onMeasure and onLayout depend on.
	 */
	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}
}
