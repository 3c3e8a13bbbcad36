package com.valvaria.activity;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.valvaria.util.MapSwitcher;
import com.valvaria.util.MapUtil;
import com.valvaria.util.WindowParams;

/** A finger on the map, for the map's tests. */
final class OnMap {
	private OnMap() {
	}

	/** The current level's map pixel at the middle of the screen. */
	static int[] centre() {
		return MapUtil.getScreenCenterPixelInAbsMap();
	}

	/** Where a level-0 point shows on the screen. */
	static int[] screen(int x0, int y0) {
		int l = 1 << WindowParams.ZOOM_MAP_LEVEL;
		int[] lt = MapSwitcher.getInstance().getBoundaryPos(MapUtil.getCenterMap(), 4);
		return new int[] { x0 / l - lt[0] * 256 - Math.abs(MapUtil.ME_X), y0 / l - lt[1] * 256 - Math.abs(MapUtil.ME_Y) };
	}

	/** A finger down at (x, y), moved by (dx, dy) and lifted after holdMs. */
	static void drag(Phone phone, int x, int y, int dx, int dy, long holdMs) {
		MapShowActivity a = phone.top(MapShowActivity.class);
		long t = SystemClock.uptimeMillis();
		a.findViewById(R.id.mapview).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.findViewById(R.id.mapview).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		try {
			Thread.sleep(holdMs);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		a.findViewById(R.id.mapview).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		phone.run(0);
	}

	static void tap(Phone phone, int x, int y) {
		drag(phone, x, y, 0, 0, 0);
	}

	/** Taps the screen where the level-0 point shows and waits while a tapped map item moves to the middle. */
	static void tapAt(Phone phone, int x0, int y0) {
		int[] s = screen(x0, y0);
		tap(phone, s[0], s[1]);
		phone.run(600);
	}
}
