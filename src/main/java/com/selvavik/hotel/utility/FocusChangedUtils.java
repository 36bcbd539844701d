package com.selvavik.hotel.utility;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pressed-state darkening and larger touch areas for plain views.
 */
public class FocusChangedUtils {

    /**
     * ColorMatrix of the pressed (selected) state: every colour channel 50 darker.
     */
    public static float[] BT_SELECTED = new float[] {
            1, 0, 0, 0, -50,
            0, 1, 0, 0, -50,
            0, 0, 1, 0, -50,
            0, 0, 0, 1, 0 };

    /**
     * ColorMatrix of the normal state: the colours unchanged.
     */
    public static float[] BT_NOT_SELECTED = new float[] {
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0 };

    private static final int DEFAULT_EXPAND_DP = 20;

    /**
     * Darkens the view's background while it is touched. Clicks still reach the view.
     */
    public static void setViewFocusChanged(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable bg = v.getBackground();
                if (bg != null) {
                    // its own state, so other views sharing the drawable stay as they are
                    bg = bg.mutate();
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            bg.setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            bg.setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
                            v.invalidate();
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Widens the view's touch area by 20dp on each side.
     */
    public static void expandTouchArea(View view) {
        int px = (int) (DEFAULT_EXPAND_DP * view.getResources().getDisplayMetrics().density + 0.5f);
        expandTouchArea(view, px, px, px, px);
    }

    /**
     * Widens the view's touch area by the given pixels through a TouchDelegate on its parent, set
     * once the view is laid out. Several children of one parent can be widened.
     */
    public static void expandTouchArea(final View view, final int left, final int top, final int right,
            final int bottom) {
        view.post(new Runnable() {
            @Override
            public void run() {
                if (!(view.getParent() instanceof View)) {
                    return;
                }
                View parent = (View) view.getParent();
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.left -= left;
                rect.top -= top;
                rect.right += right;
                rect.bottom += bottom;
                Delegates delegates;
                if (parent.getTouchDelegate() instanceof Delegates) {
                    delegates = (Delegates) parent.getTouchDelegate();
                } else {
                    delegates = new Delegates(parent);
                    parent.setTouchDelegate(delegates);
                }
                delegates.children.put(view, new TouchDelegate(rect, view));
            }
        });
    }

    /**
     * A parent holds one TouchDelegate, so this one hands each event to the delegates of all its
     * widened children, until one takes it.
     */
    private static class Delegates extends TouchDelegate {
        final Map<View, TouchDelegate> children = new LinkedHashMap<View, TouchDelegate>();

        Delegates(View parent) {
            super(new Rect(), parent);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            for (TouchDelegate delegate : children.values()) {
                // a TouchDelegate moves the event it forwards, so each gets its own copy
                MotionEvent copy = MotionEvent.obtain(event);
                boolean handled = delegate.onTouchEvent(copy);
                copy.recycle();
                if (handled) {
                    return true;
                }
            }
            return false;
        }
    }
}
