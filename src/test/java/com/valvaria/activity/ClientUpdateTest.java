/*
 * Drives the client-version check at launch against a stub server whose two versions are set per
 * test. With 3.3 and 3.0 the app asks in a dialog. A yes downloads the package and hands an
 * install intent outside the app; a no continues to the city picker. With both values at 3.3 the
 * update screen opens directly, and cancelling it, once confirmed, kills the process.
 */
package com.valvaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.valvaria.util.MapUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** The server's newer client: offered, or forced below the minimum version. */
@RunWith(RobolectricTestRunner.class)
public class ClientUpdateTest {
	@Test
	public void anOfferedUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
		Phone phone = new Phone();
		stubs.StubServer.start().setClientVersions("3.3", "3.0");
		phone.launch();
		phone.until("the offer", () -> phone.dialog() != null);
		assertTrue(Phone.texts(phone.dialog().getWindow().getDecorView()).contains("发现有更新的版本3.3,是否需要升级?"));
		phone.press(DialogInterface.BUTTON_POSITIVE);
		phone.until(ClientUpdateActivity.class);
		// The first intent in phone.external is expected to be the installer request.
		phone.until("the installer", () -> !phone.external.isEmpty());
		Intent install = phone.external.get(0);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(MapUtil.getSoftewarePath());
		// The intent's data must point at the same file the download wrote, compared as absolute
		// paths.
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// The full length is checked, so a partly written file fails here.
		assertEquals(5376, apk.length());
	}

	@Test
	public void aDeclinedOfferGoesOnToTheCities() throws Exception {
		Phone phone = new Phone();
		stubs.StubServer.start().setClientVersions("3.3", "3.0");
		phone.launch();
		phone.until("the offer", () -> phone.dialog() != null);
		phone.press(DialogInterface.BUTTON_NEGATIVE);
		phone.until(BusinessCitySelectActivity.class);
	}

	@Test
	public void cancellingAForcedUpdateEndsTheApp() throws Exception {
		Phone phone = new Phone();
		stubs.StubServer.start().setClientVersions("3.3", "3.3");
		phone.launch();
		ClientUpdateActivity update = phone.until(ClientUpdateActivity.class);
		// Only a non-empty tips text is checked, not its wording.
		assertTrue(((TextView) update.findViewById(R.id.tips)).getText().length() > 0);
		phone.click(R.id.cancel);
		assertTrue(Phone.texts(phone.dialog().getWindow().getDecorView()).contains("确定取消更新下载吗?这样会导致程序也退出..."));
		phone.press(DialogInterface.BUTTON_POSITIVE);
		// ShadowProcess records the kill instead of ending the test JVM, so the wait asks about
		// this process id.
		phone.until("the app's end", () -> ShadowProcess.wasKilled(Process.myPid()));
	}
}
