/*
 * Wraps Activity.overridePendingTransition so screens open and close with the app's slide or fade
 * animations. Every helper ends in the Activity overload of applyAnimate, which skips the call
 * below SDK level 5 and logs any exception instead of throwing it.
 */
package com.selvavik.hotel.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.selvavik.hotel.view.R;

public class ActivityAnimate {
    public static void applyAnimate(Activity activity, int enter, int exit) {
        if (Build.VERSION.SDK_INT >= 5) {
            try {
                activity.overridePendingTransition(enter, exit);
            } catch (Exception e) {
                Debug.log("ActivityAnimate", e.toString());
            }
        }
    }

    /**
     * A Context caller gets the same behaviour only when the context is an Activity; any other
     * context does nothing.
     */
    public static void applyAnimate(Context context, int enter, int exit) {
        if (context instanceof Activity) {
            applyAnimate(((Activity)context), enter, exit);
        }
    }

    /**
     * Zero as the enter resource means no enter animation, so only the closing screen fades out.
     */
    public static void finishActivity_dismiss(Activity activity) {
        applyAnimate(activity, 0, R.anim.alpha_dismiss);
    }

    public static void finishActivity(Activity activity) {
        applyAnimate(activity, R.anim.activity_right_show, R.anim.activity_right_dismiss);
    }

    public static void showActivity(Activity activity) {
        applyAnimate(activity, R.anim.activity_left_show, R.anim.activity_left_dismiss);
    }

    public static void showActivity(Context context) {
        if (context instanceof Activity) {
            showActivity(((Activity)context));
        }
    }
}
