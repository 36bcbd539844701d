/*
 * Animates this frame layout's scrolled content vertically with a Scroller whose
 * OvershootInterpolator(1f) carries the movement slightly past its target before it settles back.
 * moveDown and moveUp store a one-shot callback, jump to the start offset, make the view visible
 * and start the Scroller. computeScroll applies each intermediate offset and requests another
 * frame until the Scroller finishes, then calls the callback and clears it. A new move started
 * before the previous one finishes overwrites the pending callback.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class MoveableFrameLayout extends FrameLayout {
    private static final String TAG = "MoveableContainer";
    Scroller mScroller;
    OnReach mOnReach;

    public MoveableFrameLayout(Context context) {
        super(context);
        init();
    }

    public MoveableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext(), new OvershootInterpolator(1f));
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
        // A negative dy moves scrollY down, which moves the content down on screen; e.g. origY 0
        // and distance 150 end at scrollY -150.
        move(0, origY, 0, -distance);
    }

    public void moveUp(int currentY, int distance, OnReach onReach) {
        mOnReach = onReach;
        int ox = -getLeft();
        scrollTo(0, currentY);
        setVisibility(VISIBLE);
        move(0, currentY, 0, distance);
    }

    public void move(int startX, int startY, int distance, int endY) {
        // The parameters named distance and endY are handed to startScroll as x and y deltas from
        // the start point, not as end positions.
        mScroller.startScroll(startX, startY, distance, endY, 600);
        invalidate();
    }

    public void move(int startX, int startY, int distance, int y, int duration) {
        mScroller.startScroll(startX, startY, distance, y, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        } else {
            // Runs only after computeScrollOffset reports the end; nulling the field keeps later
            // redraws from calling the callback again.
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
