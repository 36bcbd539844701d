package com.garmevex.jjzx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garmevex.jjzx.activity.SplashScreen;
import com.garmevex.jjzx.app.JJZXApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.jjzx.JjzxServer;

/**
 * Runs the legacy program as a phone would: its stand-in server, its Application, its launcher.
 */
public final class App {
	private static JjzxServer server;

	private App() {
	}

	/** The stand-in server, started once; the program is pointed at it. */
	public static JjzxServer server() {
		if (server == null) {
			server = JjzxServer.start(0);
			// The program's crash handler ends the process after its report; only the test run
			// itself ends this one.
			System.setSecurityManager(new SecurityManager() {
				public void checkPermission(java.security.Permission perm) {
				}

				public void checkExit(int status) {
					for (StackTraceElement frame : new Throwable().getStackTrace()) {
						if (frame.getClassName().startsWith("org.apache.maven.surefire")) {
							return;
						}
					}
					throw new SecurityException("the test run outlives the program's exit");
				}
			});
		}
		// Outside hosts (Baidu's geocoder) are reached through the server, which stands in for them.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(java.net.URI.create(server.url()).getPort()));
		System.setProperty(JJZXApp.HOST_PROPERTY, server.url());
		JJZXApp.getInstance().urlhost = server.url();
		JJZXApp.getInstance().unionPayUrl = server.url();
		return server;
	}

	/**
	 * Starts the program from its launcher, the phone in Shanghai, and returns the screen that the
	 * splash screen hands over to.
	 */
	public static Activity start() throws Exception {
		server();
		// A new start has a new event bus: the last test's screens, never destroyed, hear no more.
		java.lang.reflect.Field bus = cn.salesuite.saf.eventbus.EventBus.class.getDeclaredField("defaultBus");
		bus.setAccessible(true);
		bus.set(null, null);
		// ... and a new location manager, which hands its fixes to this start's program.
		java.lang.reflect.Field location = com.garmevex.jjzx.location.LocationManager.class.getDeclaredField("lmInstance");
		location.setAccessible(true);
		location.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix);

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		return next(splash, "the splash screen hands over");
	}

	/** The screen that the activity starts next, started. */
	public static <T extends Activity> T next(final Activity from, String what) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(what, new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(next[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, next[0]).setup().get();
	}

	/** Lets the program work (its threads and its main loop) until the condition holds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting: " + what);
			}
			// The program's clock goes with the wall clock, so its delayed posts run too.
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/** The texts that a person sees on the screen, one line each, in the order they are laid out. */
	public static String screenText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb, "");
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb, String indent) {
		// Hidden, or laid out with no room to show in.
		if (view.getVisibility() != View.VISIBLE
				|| view.isLaidOut() && (view.getWidth() == 0 || view.getHeight() == 0)) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				sb.append(indent).append(text.toString().trim().replace('\n', ' ')).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			String inner = view instanceof AdapterView ? indent + "  | " : indent;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb, inner);
			}
		}
	}

	/** A view keeps the picture of its last drawing until it is invalidated, and then shows an old state. */
	private static void invalidate(View view) {
		view.invalidate();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				invalidate(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** Draws the window as it shows into a PNG file. */
	public static File savePng(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		invalidate(decor);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
