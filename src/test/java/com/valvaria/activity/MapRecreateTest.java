/*
 * Builds MapShowActivity with a place's X and Y extras and a saved Bundle, as the system does when
 * restoring after process death, and expects it to be finishing once create returns. Background
 * threads are watched through the default uncaught-exception handler. After destroy the test
 * sleeps half a second, so any such thread has time to fail before died[0] is checked.
 */
package com.valvaria.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A map opened on a place (not the root map), recreated after the process died (fresh statics), just closes. */
@RunWith(RobolectricTestRunner.class)
public class MapRecreateTest {
	@Test
	public void nonRootMapClosesAfterProcessDeath() throws Exception {
		// A one-element array lets the lambda store the exception where the test can read it.
		Throwable[] died = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> died[0] = e);
		Intent place = new Intent(RuntimeEnvironment.getApplication(), MapShowActivity.class).putExtra("X", 5002)
				.putExtra("Y", 6295);
		ActivityController<MapShowActivity> map = Robolectric.buildActivity(MapShowActivity.class, place).create(new Bundle());
		assertTrue(map.get().isFinishing());
		map.destroy();
		Thread.sleep(500);
		assertNull(died[0]);
	}
}
