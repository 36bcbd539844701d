/*
 * Opens "my coupons" for a signed-in user and waits for the add button, the total and a known
 * coupon to show. It then adds a coupon code through the add dialog and waits for the success
 * toast. It finds the new coupon's row in the list, taps it and waits for the detail screen to
 * show its amount.
 */
package com.garmevex.jjzx.activity;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.garmevex.jjzx.App;
import com.garmevex.jjzx.Main;
import com.garmevex.jjzx.domain.Coupon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyCouponTest {

	/**
	 * "My coupons" shows its add button, total and coupons; a coupon code added there shows in the
	 * list; a tap opens its detail through the route.
	 */
	@Test
	public void addedCouponShowsAndOpens() throws Exception {
		MainActivity main = Main.myTab("jj0001", "jj123456");
		main.findViewById(R.id.btn_my_coupon).performClick();
		MyCouponActivity coupons = App.next(main, "my coupons");
		ListView list = (ListView) coupons.findViewById(R.id.listView);
		App.waitFor("the add button, the total and the coupons shown", () -> {
			String shown = App.screenText(coupons);
			return shown.contains("添加优惠券") && shown.contains("160元") && shown.contains("住房抵用券");
		});

		coupons.findViewById(R.id.btn_add_coupon).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.coupon_code)).setText("JJ100C0001");
		add.findViewById(R.id.btn_confirm).performClick();
		App.waitFor("the added coupon", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// A one-slot array lets the lambda record the row, since a lambda can only capture
		// effectively final locals; -1 means not found yet.
		int[] added = { -1 };
		App.waitFor("the added coupon in the list", () -> {
			for (int i = 0; i < list.getCount(); i++) {
				Object item = list.getItemAtPosition(i);
				// The new coupon is told apart by its amount of 100, the amount its detail later
				// shows. If several rows match, the last index wins.
				if (item instanceof Coupon && ((Coupon) item).Amount == 100f) {
					added[0] = i;
				}
			}
			return added[0] >= 0;
		});
		// There is no row view to pass, so the view is null and the found position also serves as
		// the row id.
		list.performItemClick(null, added[0], added[0]);
		CouponDetailActivity detail = App.next(coupons, "the coupon's detail");
		App.waitFor("the detail", () -> App.screenText(detail).contains("¥100"));
	}
}
