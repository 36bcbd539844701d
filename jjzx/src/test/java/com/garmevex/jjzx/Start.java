package com.garmevex.jjzx;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: the legacy program from its launcher to its first screen that
 * waits for the user, on its stand-in server, printed and drawn to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		Activity first = App.start();
		App.waitFor("the screen settles", () -> true);
		System.out.println("== " + first.getClass().getSimpleName() + " (server " + App.server().url() + ")");
		System.out.print(App.screenText(first));
		File png = App.savePng(first, new File("target/start.png"));
		System.out.println("== picture: " + png.getAbsolutePath());
	}
}
