package com.selvavik.hotel.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.view.View;
import android.widget.TextView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class CheckVersionTaskImpTest {

	@After
	public void offerTheDataVersion() {
		App.server().offerVersion(null, false);
	}

	/** The update dialog, once it shows. */
	private static Dialog updateDialog() throws Exception {
		final Dialog[] found = new Dialog[1];
		App.waitFor("the update dialog", new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					View title = d.findViewById(R.id.title_tv);
					if (d.isShowing() && title != null && "软件升级".equals(((TextView) title).getText().toString())) {
						found[0] = d;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** A newer version on the server: the main screen offers it, and the update downloads the file the server names. */
	@Test
	public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
		App.server().offerVersion("9.0.0", false);
		App.start();
		Dialog dialog = updateDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.content_tv)).getText().toString().startsWith("发现新版本 9.0.0"));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.negtive_btn).getVisibility());

		final Application app = RuntimeEnvironment.getApplication();
		// The phone reads the downloaded package's signature; the stand-in file carries none, so
		// the phone is told it is signed like the program.
		File apk = new File(app.getCacheDir(), "innMall_9.0.0.apk");
		PackageManager pm = app.getPackageManager();
		PackageInfo installed = shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName());
		installed.signatures = new Signature[] { new Signature("30820123") };
		PackageInfo read = new PackageInfo();
		read.packageName = app.getPackageName();
		read.signatures = installed.signatures;
		shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), read);

		dialog.findViewById(R.id.positive_btn).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(DownloadApkService.class, service).create().startCommand(0, 1);
		final Intent[] install = new Intent[1];
		App.waitFor("the installer", new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
					install[0] = next;
				}
				return install[0] != null;
			}
		});
		assertEquals("file://" + apk.getAbsolutePath(), install[0].getDataString());
		ZipFile zip = new ZipFile(apk);
		assertEquals(5, zip.getEntry("version").getSize());
		zip.close();
	}

	/** A forced update can't be put off, and updating closes the program. */
	@Test
	public void aForcedUpdateClosesTheProgram() throws Exception {
		App.server().offerVersion("9.0.0", true);
		final MainActivity main = App.start();
		Dialog dialog = updateDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.negtive_btn).getVisibility());
		dialog.findViewById(R.id.positive_btn).performClick();
		App.waitFor("the program closes", new Callable<Boolean>() {
			public Boolean call() {
				return main.isFinishing();
			}
		});
		assertFalse(dialog.isShowing());
	}
}
