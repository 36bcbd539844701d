package com.selvavik.hotel;

import android.app.Activity;

import com.selvavik.hotel.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: the main program from its launcher to its first screen, on its
 * stand-in server, printed and drawn to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		Activity main = App.start();
		Thread.sleep(1000);
		App.waitFor("the screen settles", () -> true);
		System.out.println("== " + main.getClass().getSimpleName() + " (server " + App.server().url() + ")");
		System.out.print(App.screenText(main));
		File png = App.savePng(main, new File("target/start.png"));
		System.out.println("== picture: " + png.getAbsolutePath());
	}
}
