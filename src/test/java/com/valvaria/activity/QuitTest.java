/*
 * Checks the two places where back asks before quitting: the root map and the first screen after
 * launch. Pressing yes kills the process, which ShadowProcess records. On the map path the chosen
 * city code stays in the prefs.
 */
package com.valvaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** The back key on the first screen and on the root map asks, and yes ends the app. */
@RunWith(RobolectricTestRunner.class)
public class QuitTest {
	@Test
	public void backOnTheRootMapAsksAndKeepsTheCity() throws Exception {
		Phone phone = new Phone();
		phone.toMap(null);
		phone.back();
		// Back alone must not end the app; it only opens the confirm dialog.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals("[退出, 确定要退出程序吗?, 确定, 取消]", Phone.texts(phone.dialog().getWindow().getDecorView()).toString());
		phone.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(true, ShadowProcess.wasKilled(Process.myPid()));
		// The city picked on the way to the map is saved as the last city.
		assertEquals("hz", phone.top().getSharedPreferences("userconfig", 0).getString("lastcitycode", ""));
	}

	@Test
	public void backOnTheFirstScreenAsks() throws Exception {
		Phone phone = new Phone();
		phone.launch();
		// Back comes right after launch, before the phone has run, so it reaches the first screen.
		phone.back();
		phone.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(true, ShadowProcess.wasKilled(Process.myPid()));
	}
}
