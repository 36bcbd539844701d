/*
 * Animates this layout's scrolled content vertically with a decelerating Scroller, then calls a
 * one-shot callback when the movement settles. moveDown and moveUp store the callback, jump to the
 * start offset, make the view visible and start the Scroller. computeScroll, which runs on each
 * redraw, applies the current offset and keeps requesting redraws until the Scroller finishes,
 * then fires and clears the callback. The callback lives in one field, so starting a new move
 * before the old one ends replaces the pending callback.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class MoveableContainer extends LinearLayout {
    private static final String TAG = "MoveableContainer";
    Scroller mScroller;
    OnReach mOnReach;

    public MoveableContainer(Context context) {
        super(context);
        init();
    }

    public MoveableContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext(), new DecelerateInterpolator());
    }

    public void moveRight(int distance, OnReach onReach) {

    }

    public void moveLeft(int distance, OnReach onReach) {

    }

    public void moveDown(int origY, int distance, OnReach onReach) {
        mOnReach = onReach;
        int ox = -getLeft();
        scrollTo(0, origY);
        setVisibility(VISIBLE);
        // Scroll offsets run opposite to content movement, so a negative dy lowers scrollY; e.g.
        // origY 0 and distance 200 end at scrollY -200, which shows the content 200 px further
        // down.
        move(0, origY, 0, -distance);
    }

    public void moveUp(int currentY, int distance, OnReach onReach) {
        mOnReach = onReach;
        int ox = -getLeft();
        scrollTo(0, currentY);
        setVisibility(VISIBLE);
        move(0, currentY, 0, distance);
    }

    public void move(int startX, int startY, int x, int y) {
        move(startX, startY, x, y, 600);
    }

    public void move(int startX, int startY, int x, int y, int duration) {
        // startScroll only records start, delta and duration; the animation advances because
        // invalidate leads to a draw, which calls computeScroll.
        mScroller.startScroll(startX, startY, x, y, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        } else {
            // Reached once computeScrollOffset returns false; clearing the field makes the
            // callback fire once per move even though later redraws also land here.
            if (mOnReach != null) {
                mOnReach.onReach();
                mOnReach = null;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnReach {
        public void onReach();
    }
}
