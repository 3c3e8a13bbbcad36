package com.valvaria.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.valvaria.util.MapSwitcher;
import com.valvaria.util.MapUtil;
import com.valvaria.util.WindowParams;
import com.valvaria.vo.MapObject;

/** The way to the map and a finger on it, for the map's tests. */
final class OnMap {
	private OnMap() {
	}

	/** A new user's start: picks 杭州, skips the intro and waits for the map's tiles and hot data. */
	static MapShowActivity open(Phone phone) {
		phone.launch();
		phone.until("the city list", () -> phone.top() instanceof BusinessCitySelectActivity);
		((ListView) phone.top().findViewById(R.id.cityList)).performItemClick(null, 1, 1);
		phone.until(NewUserActivity.class);
		phone.click(R.id.btn_stepover);
		MapShowActivity map = phone.until(MapShowActivity.class);
		ready(phone);
		return map;
	}

	/** Waits until every tile on the screen has its picture and (below level 4) its hot data. */
	static void ready(Phone phone) {
		phone.until("the map's tiles", () -> {
			for (MapObject mo : MapUtil.mapList)
				if (mo.isInScreen() && (mo.isNeedDownLoad() || !mo.isLoaded()
						|| mo.getHotElements() == null && WindowParams.ZOOM_MAP_LEVEL < 4))
					return false;
			return true;
		});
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
