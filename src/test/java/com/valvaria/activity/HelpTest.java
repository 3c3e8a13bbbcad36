/*
 * Reaches HelpActivity through the map menu and checks the version and legal tabs. It then tries
 * the update button twice, first with no newer client and then with 3.3 offered, and replays the
 * intro flipper from help. The update screen opened by the offer is finished directly through its
 * controller, so the test returns to help without an install. A second test checks that, after the
 * server drops hz, the update check still answers with its toast and opens no dialog.
 */
package com.valvaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TabHost;
import android.widget.ViewFlipper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map's menu 版本信息: version and legal tabs, the update check, and the intro again. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	@Test
	public void helpShowsTheVersionChecksForUpdatesAndReplaysTheIntro() throws Exception {
		Phone phone = new Phone();
		phone.toMap(null);
		phone.menu("版本信息");
		HelpActivity help = phone.until(HelpActivity.class);
		List<String> texts = Phone.texts(help.getWindow().getDecorView());
		// The texts list is passed as the failure message, so a wrong layout shows what was found.
		assertTrue(texts.toString(), texts.contains("3.2版") && texts.contains("法律声明"));
		((TabHost) help.findViewById(android.R.id.tabhost)).setCurrentTabByTag("law");
		assertTrue(Phone.texts(help.getWindow().getDecorView()).contains(help.getString(R.string.law_statement)));

		phone.click(R.id.update);
		// Before the versions are set, the check finds no newer client.
		phone.until("the answer", () -> "当前为最新版本,无需更新!".equals(phone.toast()));
		stubs.StubServer.start().setClientVersions("3.3", "3.0");
		phone.click(R.id.update);
		phone.until("the offer", () -> phone.dialog() != null && Phone.texts(phone.dialog().getWindow().getDecorView())
				.contains("发现有更新的版本3.3,是否需要升级?"));
		phone.press(DialogInterface.BUTTON_POSITIVE);
		phone.until(ClientUpdateActivity.class);
		phone.until("the installer", () -> !phone.external.isEmpty());
		// The last entry in phone.stack is the update screen; finishing it skips the install, and
		// the next wait expects help on top again.
		phone.stack.get(phone.stack.size() - 1).controller.get().finish();
		phone.until(HelpActivity.class);

		phone.click(R.id.newVersionGuide);
		NewUserActivity intro = phone.until(NewUserActivity.class);
		ViewFlipper pages = (ViewFlipper) intro.findViewById(R.id.new_user_flipper);
		assertEquals(5, pages.getChildCount());
		// A swipe from x 300 to 50 moves forward one page, and 50 to 300 moves back, as the
		// displayed-child checks show.
		swipe(intro, pages, 300, 50);
		assertEquals(1, pages.getDisplayedChild());
		swipe(intro, pages, 50, 300);
		assertEquals(0, pages.getDisplayedChild());
		phone.click(R.id.btn_stepover);
		phone.until(HelpActivity.class);
	}

	@Test
	public void theCheckAnswersAfterTheServerRemovedHangzhou() throws Exception {
		Phone phone = new Phone();
		stubs.StubServer.start().addCity("sh", "上海");
		stubs.StubServer.start().removeCity("hz");
		phone.toMap(null);
		phone.menu("版本信息");
		phone.until(HelpActivity.class);
		phone.click(R.id.update);
		// The dialog check makes sure the missing city raises no prompt alongside the toast.
		phone.until("the answer", () -> "当前为最新版本,无需更新!".equals(phone.toast()) && phone.dialog() == null);
	}

	/**
	 * Feeds a down and an up event 100 ms apart at y 100 straight to the activity's onTouch,
	 * bypassing the view's own touch dispatch.
	 */
	private static void swipe(NewUserActivity intro, ViewFlipper pages, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		intro.onTouch(pages, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		intro.onTouch(pages, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
	}
}
