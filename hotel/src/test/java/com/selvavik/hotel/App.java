package com.selvavik.hotel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.data.InitData;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.HotelServer;

/**
 * Runs the main program as a phone would: its stand-in server, its Application, its launcher.
 */
public final class App {
	private static HotelServer server;
	private static Application serverApp;

	private App() {
	}

	/** The stand-in server, started once; the program is pointed at it. */
	public static HotelServer server() {
		if (server == null) {
			// On the port that Phone has set aside, when the tests run through it.
			String host = System.getProperty(InnmallApp.HOST_PROPERTY);
			server = HotelServer.start(host == null ? 0 : java.net.URI.create(host).getPort());
		}
		// Each test starts from the server's data files (each test has an Application of its own).
		if (serverApp != RuntimeEnvironment.getApplication()) {
			serverApp = RuntimeEnvironment.getApplication();
			server.reset();
		}
		System.setProperty(InnmallApp.HOST_PROPERTY, server.url());
		Constants.HOST = server.url();
		return server;
	}

	/**
	 * Starts the program from its launcher, as after an install: the phone is in Beijing. Returns
	 * the main screen once the splash screen has handed over to it.
	 */
	public static MainActivity start() throws Exception {
		server();
		Application app = RuntimeEnvironment.getApplication();
		// The install grants what the manifest asks (target SDK 22).
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9087);
		fix.setLongitude(116.3975);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix);
		Address place = new Address(Locale.CHINA);
		place.setLocality("北京市");
		place.setThoroughfare("东长安街");
		place.setAddressLine(0, "北京市东城区东长安街");
		shadowOf(GeocodeSearch.getGeocoder(app)).setFromLocation(Collections.singletonList(place));
		// A new process: the program's statics start over.
		InitData.needSetup();
		Constants.TOKEN = null;
		Constants.uid = null;
		InnmallApp.getInstance().locationProvider = null;
		// ... its event bus too: a post that the last test left queued must not block this one's.
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
		// ... and its queue of serial tasks: one that waited on the last test's main loop waits on.
		Field serialField = TaskManager.class.getDeclaredField("SERIAL_EXECUTOR");
		serialField.setAccessible(true);
		Object serial = serialField.get(null);
		synchronized (serial) {
			Field active = serial.getClass().getDeclaredField("mActive");
			active.setAccessible(true);
			active.set(serial, null);
			Field queued = serial.getClass().getDeclaredField("mTasks");
			queued.setAccessible(true);
			((java.util.Collection<?>) queued.get(serial)).clear();
		}

		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		final Intent[] next = new Intent[1];
		final Application application = app;
		waitFor("the splash screen hands over", new Callable<Boolean>() {
			public Boolean call() {
				ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
				next[0] = shadowOf(application).getNextStartedActivity();
				return next[0] != null && MainActivity.class.getName().equals(next[0].getComponent().getClassName());
			}
		});
		return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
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
