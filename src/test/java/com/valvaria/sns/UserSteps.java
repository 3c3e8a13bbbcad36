/*
 * Shared steps for the account tests, each acting on whichever activity the Phone has on top. It
 * turns map pixels into touches on the map view, calls the app's services one at a time to seed
 * history, and scrolls paged lists while waiting for the page that answers. It also reads list
 * rows, texts and dialogs. Most steps call phone.run(0) after acting so that queued main-thread
 * work has run before the next read, and a subclass must set phone before any step.
 */
package com.valvaria.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaria.activity.MapShowActivity;
import com.valvaria.activity.Phone;
import com.valvaria.activity.R;
import com.valvaria.util.MapUtil;
import com.valvaria.util.WindowParams;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

/** What the account tests' user does: the way to the map of 杭州 (as AppRun), touches, lists, texts. */
abstract class UserSteps {
	protected Phone phone;

	void toMap() {
		phone.toMap(null);
	}

	/** Touches the map at level-0 pixel (x, y) and lifts after millis: a tap, or a long press. */
	void touch(int x, int y, long millis) {
		View map = phone.top(MapShowActivity.class).findViewById(R.id.mapview);
		// The level-0 pixel is shifted down by the zoom level, turned into a big-map position,
		// then offset by the map's own position to give view coordinates; the assert makes a spot
		// off screen fail here instead of missing silently.
		int[] c = MapUtil.getBigMapPosPixelFromAbsMap(x >> WindowParams.ZOOM_MAP_LEVEL, y >> WindowParams.ZOOM_MAP_LEVEL);
		float sx = c[0] - Math.abs(MapUtil.ME_X), sy = c[1] - Math.abs(MapUtil.ME_Y);
		assertTrue(sx > 0 && sy > 0 && sx < map.getWidth() && sy < map.getHeight());
		// Down and up share one down time, as the events of one gesture do; the up time is taken
		// after the wait, so a non-zero millis makes a long press.
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
		phone.run(millis);
		map.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, sx, sy, 0));
		phone.run(0);
	}

	/** What the user did before, one after another, through the app's services. */
	static void before(int n, BiConsumer<Integer, SNSListener4Data> call) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			// A new latch for each call keeps the calls strictly one after another; only
			// onSNSDataFinished releases it, so an error leaves the wait to time out and the
			// assert to fail after ten seconds.
			CountDownLatch done = new CountDownLatch(1);
			call.accept(i, new SNSListener4Data() {
				public void onSNSDataError(int t, String msg) {
				}

				public void onSNSDataFinished(int t, SNSData[] d, Bundle extra) {
					done.countDown();
				}
			});
			assertTrue(done.await(10, TimeUnit.SECONDS));
		}
	}

	/** The user scrolls a paged list to its end and stops there, and the next page comes in while the list shows. */
	void scrollToEnd(int list) throws InterruptedException {
		ListView lv = (ListView) phone.top().findViewById(list);
		// The count before scrolling lets the wait notice any change, whether rows were added or
		// the footer removed.
		int n = lv.getCount();
		Phone.scrollToEnd(lv);
		told(list);
		phone.until("the next page", () -> lv.getCount() != n);
		// and on to the new rows
		lv.setSelection(lv.getCount() - 1);
		// Running after selecting the last row lets the list lay out the rows just brought into
		// view.
		phone.run(0);
	}

	/** Once an answer reaches the main thread (not run meanwhile), the list was told of every row its adapter holds. */
	void told(int list) throws InterruptedException {
		ListView lv = (ListView) phone.top().findViewById(list);
		long end = System.currentTimeMillis() + 20000;
		// Polls every 5 ms, for at most 20 s, while the main looper has nothing queued; the loop
		// never runs the looper, so the posted answer is still waiting while the two counts are
		// compared.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
			Thread.sleep(5);
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
	}

	/** The list's rows as they show, once the list has laid out what its adapter holds. */
	List<String> rows(int list) {
		phone.run(0);
		return Phone.texts(phone.top().findViewById(list));
	}

	int count(int list) {
		ListView lv = (ListView) phone.top().findViewById(list);
		// A list with no adapter yet, before its first page, counts 0; otherwise the adapter's
		// count includes any next-page row it holds.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	void pick(int list, int pos) {
		ListView lv = (ListView) phone.top().findViewById(list);
		// getChildAt takes an index among the visible children, so the first visible position is
		// subtracted; a row that is not laid out gives a null view.
		lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, pos);
		phone.run(0);
	}

	String text(int id) {
		return ((TextView) phone.top().findViewById(id)).getText().toString();
	}

	void waitToast(String t) {
		phone.waitToast(t);
	}

	/** Waits for a dialog holding the view id. */
	void waitDialog(int id) {
		phone.until("a dialog", () -> phone.dialog() != null && phone.dialog().findViewById(id) != null);
	}

	String dialogText(int id) {
		return ((TextView) phone.dialog().findViewById(id)).getText().toString();
	}
}
