/*
 * Helpers that read and move the map for tests. They turn level-0 points into screen and map
 * pixels, send touch sequences to the map view, and wait through Phone until the map rests or its
 * tiles are loaded. Movement is detected by looking for live threads of MapView's inner classes,
 * because the map moves on its own threads and not only on the main looper.
 */
package com.valvaria.activity;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.valvaria.util.MapSwitcher;
import com.valvaria.util.MapUtil;
import com.valvaria.util.WindowParams;
import com.valvaria.view.MapView;

import java.util.Arrays;

/** A finger on the map, for the map's tests. */
final class OnMap {
	private OnMap() {
	}

	/** The current level's map pixel at the middle of the screen. */
	static int[] centre() {
		return MapUtil.getScreenCenterPixelInAbsMap();
	}

	/** Waits for the map opened on a point (its intent's X, Y) to move there and show its tiles. */
	static MapShowActivity atPoint(Phone phone) {
		MapShowActivity map = phone.until(MapShowActivity.class);
		// The point comes from the intent's X and Y extras, each 0 when absent.
		phone.until("the map at its point", () -> Arrays.equals(new int[] { map.getIntent().getIntExtra("X", 0),
				map.getIntent().getIntExtra("Y", 0) }, centre()));
		phone.until("the map's tiles", () -> Phone.tiles().stream().allMatch(mo -> !mo.isInScreen() || mo.isLoaded()));
		return map;
	}

	/** Where a level-0 point shows on the screen. */
	static int[] screen(int x0, int y0) {
		// A level-0 point is divided by 2 to the zoom level: at level 2, x0 20444 becomes 5111.
		int l = 1 << WindowParams.ZOOM_MAP_LEVEL;
		int[] lt = MapSwitcher.getInstance().getBoundaryPos(MapUtil.getCenterMap(), 4);
		// lt counts in 256-pixel tiles. The screen position subtracts that corner and the absolute
		// offsets ME_X and ME_Y from the level pixel.
		return new int[] { x0 / l - lt[0] * 256 - Math.abs(MapUtil.ME_X), y0 / l - lt[1] * 256 - Math.abs(MapUtil.ME_Y) };
	}

	/** A finger down at (x, y), moved by (dx, dy) and lifted after holdMs. */
	static void drag(Phone phone, int x, int y, int dx, int dy, long holdMs) {
		MapShowActivity a = phone.top(MapShowActivity.class);
		long t = SystemClock.uptimeMillis();
		// All events share one down time and event time. Only the hold between move and up takes
		// real time, and that is what the map's own timing sees.
		a.findViewById(R.id.mapview).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.findViewById(R.id.mapview).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		try {
			Thread.sleep(holdMs);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		a.findViewById(R.id.mapview).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// run(0) lets the main looper handle whatever the touch posted.
		phone.run(0);
	}

	static void tap(Phone phone, int x, int y) {
		drag(phone, x, y, 0, 0, 0);
	}

	/** Taps the screen where the level-0 point shows and waits while a tapped map item moves to the middle. */
	static void tapAt(Phone phone, int x0, int y0) {
		int[] s = screen(x0, y0);
		tap(phone, s[0], s[1]);
		// The wait is on MapView's threads rather than the looper, because the move to the middle
		// runs on such a thread.
		phone.until("the map at rest", () -> !moving());
		// the move's end posted the bubble's showing (MapShowActivity.afterMapReLoadDo) to the main looper
		phone.run(0);
	}

	/** Whether a thread of MapView (a fling, or a move of the map to a new centre) still runs. */
	static boolean moving() {
		return Phone.running(MapView.class);
	}
}
