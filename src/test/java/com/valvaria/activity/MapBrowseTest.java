/*
 * Browses the map and checks its tile cache after each move. The map opens at zoom 2, and the test
 * first checks that the hot data's bus stops are drawn. It then drags, flings and zooms, each time
 * waiting for the tiles on screen to get pictures and for cache.index to point at their bytes in
 * cache.dat. Finally it quits, makes the stub server refuse map files and launches again, so the
 * tiles shown must come from the cache. assertTilesCachedAndShown is the shared check and reads
 * the index file directly.
 */
package com.valvaria.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valvaria.util.CommonUtil;
import com.valvaria.util.MapUtil;
import com.valvaria.util.WindowParams;
import com.valvaria.vo.CityConfig;
import com.valvaria.vo.HotBus;
import com.valvaria.vo.MapObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job: browse the map (drag, fling, zoom), its tiles kept in cache.index/cache.dat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapBrowseTest {
	@Test
	public void dragFlingZoomAndStartAgainFromTheCache() throws Exception {
		Phone phone = new Phone();
		phone.toMap(null);
		assertEquals(2, WindowParams.ZOOM_MAP_LEVEL);
		// The centre is in zoom-2 pixels: the level-0 point (20000, 25234) divided by 4 gives
		// (5000, 6308).
		assertArrayEquals(new int[] { 20000 / 4, 25234 / 4 }, OnMap.centre());
		assertTilesCachedAndShown(phone);
		// the hot data's bus stops are drawn on the map
		Bitmap bus = MapUtil.getBusPic(), dot = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		// Passing the icon's centre colour through an RGB_565 bitmap gives it that format's
		// precision before it is compared with the map cache pixel.
		dot.eraseColor(bus.getPixel(bus.getWidth() / 2, bus.getHeight() / 2));
		int stops = 0;
		for (MapObject mo : Phone.tiles())
			if (mo.isInScreen() && mo.getHotElements().hotBuses != null)
				for (HotBus b : mo.getHotElements().hotBuses) {
					// Stop positions are level-0 units, so they are divided by 4 for zoom 2 before
					// conversion to cache pixels; the compared pixel sits half an icon above the
					// point, at the icon's centre.
					int[] p = MapUtil.getBigMapPosPixelFromAbsMap(b.getX() / 4, b.getY() / 4);
					phone.until(b.getName() + " drawn", () -> dot.getPixel(0, 0) == MapUtil.getBigMapCache().getPixel(p[0], p[1] - bus.getHeight() / 2));
					stops++;
				}
		assertTrue(stops >= 3);

		OnMap.drag(phone, 200, 200, -300, -40, 600);
		// Dragging by (-300, -40) moves the centre the other way by the same amounts, to (5300,
		// 6348).
		assertArrayEquals(new int[] { 5000 + 300, 6308 + 40 }, OnMap.centre());
		phone.ready();
		assertTilesCachedAndShown(phone);

		// With 0 as the last argument instead of 600, this drag ends in a fling rather than a
		// plain move.
		OnMap.drag(phone, 200, 200, -60, 0, 0);
		// the fling goes on by 60/1.5 / (2, 4, ..., 40) px: 66 px more
		phone.until("the fling's end", () -> OnMap.centre()[0] == 5300 + 60 + 66 && !OnMap.moving());
		phone.ready();

		int[] c = OnMap.centre();
		// Three zoom-out clicks from level 2 give 3, 4, then 4 again, so level 4 is the top.
		for (int level = 3; level <= 5; level++) {
			phone.click(R.id.zoomOutBt);
			assertEquals(Math.min(level, 4), WindowParams.ZOOM_MAP_LEVEL);
		}
		// Two steps up divide the centre by 4 overall; for example, 5426 becomes 1356.
		assertArrayEquals(new int[] { c[0] / 4, c[1] / 4 }, OnMap.centre());
		phone.ready();
		assertTilesCachedAndShown(phone);
		// Four zoom-in clicks from level 4 give 3, 2, 1, then 1 again, so level 1 is the bottom.
		for (int level = 3; level >= 0; level--) {
			phone.click(R.id.zoomInBt);
			assertEquals(Math.max(level, 1), WindowParams.ZOOM_MAP_LEVEL);
		}
		phone.ready();
		assertTilesCachedAndShown(phone);

		// a tap on the tab that slides to the shop page (hidden today) snaps back to the map
		MapShowActivity map = phone.top(MapShowActivity.class);
		View tab = map.findViewById(R.id.moveToShop);
		long t = SystemClock.uptimeMillis();
		tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 40, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 40, 0));
		phone.until("the slide's end", () -> map.findViewById(R.id.moveLay).getVisibility() != View.VISIBLE);
		assertEquals(View.VISIBLE, map.findViewById(R.id.mapLay).getVisibility());

		// quit, stop the tile server and start again: the tiles come from cache.dat
		phone.back();
		((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the quit finish before the server is changed and the app relaunched.
		phone.run(0);
		stubs.StubServer.start().refuseMapFiles(true);
		phone.launch();
		phone.until(MapShowActivity.class);
		phone.until("the cached tiles", () -> {
			for (MapObject mo : Phone.tiles())
				if (mo.isInScreen() && (!mo.isLoaded() || mo.getBitmap() == MapUtil.getBG()))
					return false;
			return true;
		});
		// The relaunch starts at the centre of the first open, not where browsing ended.
		assertArrayEquals(new int[] { 5000, 6308 }, OnMap.centre());
		for (MapObject mo : Phone.tiles())
			if (mo.isInScreen())
				assertNotSame(mo.getFileName(), MapUtil.getBG(), mo.getBitmap());
	}

	/** Each tile on the screen shows its picture, which cache.dat holds at the place its cache.index record gives. */
	private static void assertTilesCachedAndShown(Phone phone) throws Exception {
		// a tile counts as loaded before its picture is set (ReadMapServiceHandler, DownLoadServiceHandler)
		phone.until("the tiles' pictures", () -> {
			for (MapObject mo : Phone.tiles())
				if (mo.isInScreen() && mo.getBitmap() == MapUtil.getBG())
					return false;
			return true;
		});
		String city = CityConfig.CITY_CONFIG.cityCode;
		// Each index record is three 4-byte ints at 24 + 12 * id, after a 24-byte header; for
		// example, tile id 10 starts at byte 144.
		try (RandomAccessFile index = new RandomAccessFile(MapUtil.getMapIndexFilePath(city), "r")) {
			long data = new File(MapUtil.getMapDataFilePath(city)).length();
			for (MapObject mo : Phone.tiles()) {
				if (!mo.isInScreen())
					continue;
				assertNotNull(mo.getBitmap());
				assertNotSame(mo.getFileName(), MapUtil.getBG(), mo.getBitmap());
				byte[] rec = new byte[12];
				index.seek(24 + 12 * mo.getId());
				index.readFully(rec);
				int[] r = new int[3];
				for (int i = 0; i < 3; i++)
					r[i] = CommonUtil.byteArray4ToInt(Arrays.copyOfRange(rec, 4 * i, 4 * i + 4));
				// The first int of the record must be 1, and the failure message names the tile's
				// file.
				assertEquals(mo.getFileName(), 1, r[0]);
				// The other two ints are read as a start and a length in cache.dat: a start of 0
				// or more and a positive length that ends within the file's current size.
				assertTrue(r[1] >= 0 && r[2] > 0 && r[1] + r[2] <= data);
			}
		}
	}
}
