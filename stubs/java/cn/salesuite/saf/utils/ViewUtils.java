/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class ViewUtils {
	/** Widens the view's touch area by that many dp on each side. */
	public static void increaseHitRectBy(final int dp, final View view) {
		final View parent = (View) view.getParent();
		parent.post(new Runnable() {
			@Override
			public void run() {
				int px = (int) (dp * view.getResources().getDisplayMetrics().density + 0.5f);
				Rect rect = new Rect();
				view.getHitRect(rect);
				rect.inset(-px, -px);
				parent.setTouchDelegate(new TouchDelegate(rect, view));
			}
		});
	}
}
