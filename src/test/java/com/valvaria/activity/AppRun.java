/*
 * Runs the app once as a single JUnit test and records what it shows. A new Phone is driven to the
 * map, printing each screen as it goes. It then runs for a number of seconds read from a system
 * property and prints a description of the top screen. Finally it draws that screen's decor view
 * into a bitmap and saves it as a PNG. Native graphics mode is set so the drawing produces real
 * pixels.
 */
package com.valvaria.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a *Test: surefire skips it; AppMain runs it). Brings up the replacement servers
 * and the phone, taps the app's icon and runs it as a new user to the map (Phone.toMap), printing
 * each screen it passes; then prints the map, runs app.seconds more and writes
 * target/app-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
	@Test
	public void run() throws Exception {
		Phone phone = new Phone();
		phone.toMap(System.out);
		// app.seconds defaults to 0, so without the property the phone runs no extra time; the
		// value is converted to milliseconds.
		phone.run(Long.getLong("app.seconds", 0) * 1000);
		System.out.println("[app] " + phone.describe());
		Activity a = phone.top();
		View root = a.getWindow().getDecorView();
		// The bitmap is sized to the decor view's current width and height, so the view must
		// already be laid out.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// The path is made absolute so getParentFile is not null when the property names a bare
		// file.
		File out = new File(System.getProperty("app.screenshot", "target/app-screen.png")).getAbsoluteFile();
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			// Quality 100 is ignored for PNG, which is lossless. The stream is closed by
			// try-with-resources even if compress fails.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("[app] screenshot " + out);
	}
}
