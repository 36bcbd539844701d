/*
 * Builds a TranslateAnimation from four deltas. Duration is set only when positive and the
 * interpolator only when non-null, so zero, a negative value or null leaves the platform defaults.
 * mAccelerateInterpolator is a single shared, reassignable instance that callers can pass in.
 */
package com.selvavik.hotel.utility;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

public class TranslateAnimationFactory {
    public static AccelerateInterpolator mAccelerateInterpolator = new AccelerateInterpolator();
    public static TranslateAnimation create(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long duration, Interpolator mInterpolator) {
        TranslateAnimation mTranslateAnimation = new TranslateAnimation(fromXDelta, toXDelta,
                fromYDelta, toYDelta);
        if (duration > 0) {
            mTranslateAnimation.setDuration(duration);
        }

        if (mInterpolator != null) {
            mTranslateAnimation.setInterpolator(mInterpolator);
        }
        return mTranslateAnimation;
    }
}
