package com.garmevex.jjzx.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.garmevex.jjzx.App;
import com.garmevex.jjzx.activity.SplashScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateAPKTest {

	/** The next test's start is offered no upgrade. */
	@After
	public void noNewerVersion() {
		App.server().reset();
	}

	/** When the server offers a newer version, the splash's upgrade downloads the APK and opens the installer. */
	@Test
	public void upgradeDownloadsAndOpensTheInstaller() throws Exception {
		App.server().reset();
		App.server().setNewestVersion("9.9.9", true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// A phone whose storage is mounted and has room for the download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		App.waitFor("the upgrade offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent[] install = new Intent[1];
		App.waitFor("the installer", () -> {
			Intent next;
			while ((next = shadowOf(splash).getNextStartedActivity()) != null) {
				if (Intent.ACTION_VIEW.equals(next.getAction())) {
					install[0] = next;
				}
			}
			return install[0] != null;
		});
		assertTrue("application/vnd.android.package-archive".equals(install[0].getType()));
		assertTrue(new File(install[0].getData().getPath()).length() > 0);
	}
}
