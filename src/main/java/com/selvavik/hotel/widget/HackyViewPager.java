/*
 * Wraps the support ViewPager with two changes. An IllegalArgumentException thrown while deciding
 * whether to intercept a touch is printed and treated as no interception. A leftward drag on the
 * last page can fire a one-shot OnRightEdge callback. onTouchEvent copies each ACTION_DOWN and
 * compares later events against that copy.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selvavik.hotel.utility.ViewUtility;

/**
 * 图片滑动组件，解决部分机型（多点触控）异常错误
 *
 */
public class HackyViewPager extends ViewPager {
    
    OnRightEdge mOnRightEdge;
    MotionEvent lastDownEvent;
    public HackyViewPager(Context context) {
        super(context);
    }
    
    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmOnRightEdge(OnRightEdge mOnRightEdge) {
        this.mOnRightEdge = mOnRightEdge;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While not visible the pager consumes nothing, and super never sees the event.
        if (getVisibility() == View.VISIBLE) {
            if (ev != null) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    // A copy is kept because the framework reuses the event object after dispatch.
                    lastDownEvent = MotionEvent.obtain(ev);
                } else {
                    if (lastDownEvent != null && getAdapter() != null) {
                        int currentItem = getCurrentItem();
                        int adaptercount = getAdapter().getCount();
                        if (currentItem == adaptercount - 1) {
                            // Positive when the finger is left of where it went down; e.g. down at
                            // x=300 and now at 250 gives 50, which fires if 15 dip converts to
                            // fewer than 50 pixels.
                            float disX = lastDownEvent.getX() - ev.getX();
                            if (disX > ViewUtility.dip2pixel(getContext(), 15)) {
                                if (mOnRightEdge != null) {
                                    // Clearing the down copy and the listener stops this drag and
                                    // later drags from firing again, until setmOnRightEdge is
                                    // called again. Returning true keeps the event from the pager.
                                    lastDownEvent = null;
                                    mOnRightEdge.onRightEdge();
                                    mOnRightEdge = null;
                                    return true;
                                }
                            }
                        }
                        
                    }
                }
            }
            return super.onTouchEvent(ev);
        }
        return false;
    }

    public interface OnRightEdge {
        void onRightEdge();
    }
    
}
