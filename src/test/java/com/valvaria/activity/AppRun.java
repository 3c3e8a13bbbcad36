package com.valvaria.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.valvaria.util.MapUtil;
import com.valvaria.vo.MapObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a *Test: surefire skips it; AppMain runs it). Brings up the replacement servers
 * and the phone, taps the app's icon and runs it; where a screen waits for the user it takes the
 * plain choice (the first city, skip the intro), printing each screen it passes. Ends on the map:
 * prints it and writes target/app-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
	@Test
	public void run() throws Exception {
		Phone phone = new Phone();
		phone.launch();
		System.out.println("[app] " + phone.describe());
		phone.until("the first screen after start-up", () -> !(phone.top() instanceof MainActivity));
		System.out.println("[app] " + phone.describe());
		if (phone.top() instanceof BusinessCitySelectActivity) {
			ListView cities = (ListView) phone.top().findViewById(R.id.cityList);
			System.out.println("[user] picks " + cities.getAdapter().getItem(1));
			cities.performItemClick(null, 1, 1);
			phone.until("the map", () -> !(phone.top() instanceof BusinessCitySelectActivity));
		}
		if (phone.top() instanceof NewUserActivity) {
			System.out.println("[app] " + phone.describe());
			System.out.println("[user] skips the intro");
			phone.click(R.id.btn_stepover);
			phone.until(MapShowActivity.class);
		}
		phone.until("the map's tiles", () -> {
			for (MapObject mo : MapUtil.mapList)
				if (mo.isInScreen() && (mo.isNeedDownLoad() || !mo.isLoaded() || mo.getHotElements() == null))
					return false;
			return true;
		});
		phone.run(Long.getLong("app.seconds", 0) * 1000);
		System.out.println("[app] " + phone.describe());
		Activity a = phone.top();
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File(System.getProperty("app.screenshot", "target/app-screen.png")).getAbsoluteFile();
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("[app] screenshot " + out);
	}
}
