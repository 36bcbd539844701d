/*
 * Robolectric tests for how push messages reach the app. Starting the app registers the device
 * with the push service under the user's id as its alias. A broadcast with ACTION_RECEIVE_MESSAGE
 * hands the receiver a message, and its "t" extra names the target screen while "v" holds that
 * screen's value. A message not yet shown becomes a notification whose tap intent goes to
 * SwitchActivity, which starts the target and finishes. A message the push service already showed
 * skips the notification and starts the link intent at once.
 */
package com.selvavik.hotel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.selvavik.hotel.App;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.order.OrderDetailActivity;
import com.selvavik.hotel.view.SwitchActivity;
import com.selvavik.hotel.view.consumerservice.ConsumerServiceActivity;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

	/**
	 * The device is known to the push service by the user's id; a message to it becomes a
	 * notification, and its tap goes through the link screen to the order it names.
	 */
	@Test
	public void aPushedMessageBecomesANotificationThatOpensItsTarget() throws Exception {
		App.start();
		final Application app = RuntimeEnvironment.getApplication();
		// The alias is set asynchronously after start, so the test waits for it.
		App.waitFor("the push alias", new Callable<Boolean>() {
			public Boolean call() {
				return MiPushClient.getAllAlias(app).contains(Constants.uid);
			}
		});
		// The user's id must be the device's only alias.
		assertEquals(1, MiPushClient.getAllAlias(app).size());

		MiPushMessage message = new MiPushMessage();
		message.setMessageId("m1");
		message.setTitle("订单已确认");
		message.setDescription("您的订单已确认，请按时入住");
		HashMap<String, String> extra = new HashMap<String, String>();
		extra.put("t", "orderdetail");
		// "orderdetail" with value "900" must open the order detail for order "900".
		extra.put("v", "900");
		message.setExtra(extra);
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
				.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
		// The broadcast is delivered on the main looper, so the looper has to run before the
		// receiver has acted.
		ShadowLooper.idleMainLooper();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("订单已确认", shadowOf(shown).getContentTitle().toString());

		// Firing the notification's content intent records the activity it starts.
		shown.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(SwitchActivity.class.getName(),
				app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
		SwitchActivity switcher = Robolectric.buildActivity(SwitchActivity.class, tap).setup().get();
		Intent target = shadowOf(switcher).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("900", target.getStringExtra("oid"));
		// SwitchActivity only forwards to the target, and it finishes itself.
		assertTrue(switcher.isFinishing());
	}

	/** A message the push service already showed opens its target at once, with no second notification. */
	@Test
	public void aMessageAlreadyShownOpensItsTargetAtOnce() {
		// This test does not start the app or sign in first.
		Application app = RuntimeEnvironment.getApplication();
		MiPushMessage message = new MiPushMessage();
		message.setMessageId("m2");
		// Marked as already notified, the message must not add a second notification.
		message.setNotified(true);
		HashMap<String, String> extra = new HashMap<String, String>();
		extra.put("t", "customservice");
		message.setExtra(extra);
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
				.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
		ShadowLooper.idleMainLooper();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
		Intent open = shadowOf(app).getNextStartedActivity();
		// The link carries the target from "t" as a query parameter of the app's own scheme.
		assertEquals("innmall://inmall?t=customservice", open.getDataString());
		SwitchActivity switcher = Robolectric.buildActivity(SwitchActivity.class, open).setup().get();
		// The same switch screen turns that link into the customer service screen.
		assertEquals(ConsumerServiceActivity.class.getName(),
				shadowOf(switcher).getNextStartedActivity().getComponent().getClassName());
	}
}
