/*
 * Exercises the map cache under a fixed city. Before each test the stubs are started, the map home
 * is moved under the app's files, the window is fixed at 320 by 470, and the city's index is
 * built; the setup waits on the main looper for the handler's what=3. The tests check how tile
 * positions map to index records, that tiles downloaded into cache.dat read back unchanged, that a
 * missing cache.dat is started again, and how a tile's hot data is parsed and hit-tested.
 * WindowParams.ZOOM_MAP_LEVEL and the handlers' lists are static, so each test sets the level it
 * needs.
 */
package com.valvaria.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valvaria.activity.Phone;
import com.valvaria.util.MapSwitcher;
import com.valvaria.util.MapUtil;
import com.valvaria.util.WindowParams;
import com.valvaria.vo.CityConfig;
import com.valvaria.vo.HotBus;
import com.valvaria.vo.HotElements;
import com.valvaria.vo.HotEntity;
import com.valvaria.vo.MapObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules under the map: index record numbers, the tile cache, the hot data of a tile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapCacheTest {
	/**
	 * Reinstalled as CityConfig.CITY_CONFIG before every test, because that field is static.
	 */
	private final CityConfig city = CityConfig.getDefaultCityConfig();

	@Before
	public void cityOnTheStubs() throws Exception {
		stubs.StubServer.start();
		CityConfig.CITY_CONFIG = city;
		MapUtil.PATH_HOME = new File(RuntimeEnvironment.getApplication().getFilesDir(), "map").getPath();
		new File(MapUtil.PATH_HOME).mkdirs();
		MapUtil.initUsefulPic(RuntimeEnvironment.getApplication());
		WindowParams.setWindowParams(320, 470);
		boolean[] done = new boolean[1];
		// The handler runs on the main looper, so the loop below must idle that looper until
		// what=3 arrives. The one-element array lets the lambda set the flag.
		new MapCacheAndIndexManager().checkMapIndexCacheFile(new Handler(Looper.getMainLooper(), m -> done[0] = m.what == 3), city);
		while (!done[0])
			shadowOf(Looper.getMainLooper()).idle();
	}

	/** Records run level 1 to 4, row by row, and fill cache.index (x from -56: shifts round down). */
	@Test
	public void recordsAreNumberedLevelByLevelRowByRow() {
		// Per level the box holds 252x140, 126x70, 63x35 and 32x18 records: 35280 + 8820 + 2205 +
		// 576 = 46881 in all, the same count start-up checks.
		int n = 0;
		for (int level = 1; level <= 4; level++) {
			WindowParams.ZOOM_MAP_LEVEL = level;
			int[] b = MapCacheAndIndexManager.getMinMaxXY(level, city);
			assertArrayEquals(new int[] { -56 >> level - 1, 0, 195 >> level - 1, 139 >> level - 1 }, b);
			for (int y = b[1]; y <= b[3]; y++)
				for (int x = b[0]; x <= b[2]; x++)
					assertEquals(n++, MapCacheAndIndexManager.getNumInIndexFile(new int[] { x, y }));
			// One column left of the box, or one row below it, has no record.
			assertEquals(-1, MapCacheAndIndexManager.getNumInIndexFile(new int[] { b[0] - 1, b[1] }));
			assertEquals(-1, MapCacheAndIndexManager.getNumInIndexFile(new int[] { b[0], b[3] + 1 }));
		}
		// the index thread sends its what=3 before it closes cache.index, whose last record it still buffers
		File index = new File(MapUtil.getMapIndexFilePath("hz"));
		// Polls for up to 20 seconds until the file reaches its full length.
		for (long end = System.currentTimeMillis() + 20000; index.length() < 24 + 12 * n && System.currentTimeMillis() < end;)
			Thread.yield();
		assertEquals(24 + 12 * n, index.length());
		WindowParams.ZOOM_MAP_LEVEL = 5;
		// Level 5 lies outside 1 to 4, so any position gives -1.
		assertEquals(-1, MapCacheAndIndexManager.getNumInIndexFile(new int[] { 0, 0 }));
	}

	/** Tiles of two levels are appended to cache.dat, indexed, and read back each in its place. */
	@Test
	public void downloadedTilesAreReadBackFromTheCache() {
		// Both handlers are called directly through handleMessage and readMap, so their work is
		// done before the asserts that follow.
		DownLoadServiceHandler down = new DownLoadServiceHandler(Looper.getMainLooper(), null);
		ReadMapServiceHandler read = new ReadMapServiceHandler(Looper.getMainLooper(), null);
		Map<String, Bitmap> got = new HashMap<String, Bitmap>();
		for (int level : new int[] { 1, 4 }) {
			List<MapObject> tiles = grid(level);
			DownLoadServiceHandler.DOWNLOADLIST.addAll(tiles);
			down.handleMessage(Message.obtain(down, DownLoadServiceHandler.LOAD_MAP));
			for (MapObject mo : tiles)
				got.put(level + "/" + mo.getFileName(), mo.getBitmap());
		}
		for (int level : new int[] { 1, 4 }) {
			List<MapObject> tiles = grid(level);
			ReadMapServiceHandler.LOCALLIST.addAll(tiles);
			read.readMap();
			for (MapObject mo : tiles) {
				assertFalse(mo.isNeedDownLoad());
				assertTrue(mo.getFileName(), mo.getBitmap().sameAs(got.get(level + "/" + mo.getFileName())));
			}
			// The first two tiles must differ; otherwise the sameAs checks could pass with one
			// bitmap shared by all.
			assertFalse(tiles.get(0).getBitmap().sameAs(tiles.get(1).getBitmap()));
		}
	}

	/** A tile downloaded while cache.dat is missing starts the file anew, and shows. */
	@Test
	public void aTileIsDownloadedIntoAMissingCacheFile() {
		// The delete must succeed, so the test really starts without cache.dat.
		assertTrue(new File(MapUtil.getMapDataFilePath("hz")).delete());
		List<MapObject> tiles = grid(1);
		DownLoadServiceHandler.DOWNLOADLIST.addAll(tiles);
		DownLoadServiceHandler down = new DownLoadServiceHandler(Looper.getMainLooper(), null);
		down.handleMessage(Message.obtain(down, DownLoadServiceHandler.LOAD_MAP));
		assertFalse(tiles.get(0).isNeedDownLoad());
		assertTrue(tiles.get(0).getBitmap().getWidth() > 0);
	}

	/** The hot data of level-2 tile 19,24: its buildings (outline, name) and bus stops, and a tap finds them. */
	@Test
	public void hotDataOfATileIsParsed() {
		WindowParams.ZOOM_MAP_LEVEL = 2;
		// Level-2 pixel 5002,6295 (20010,25180 divided by 4) lies in tile 19,24.
		MapObject tile = MapSwitcher.getInstance().initiMapCenter(20010 / 4, 25180 / 4);
		assertArrayEquals(new int[] { 19, 24 }, tile.getPosition());
		DownLoadServiceHandler down = new DownLoadServiceHandler(Looper.getMainLooper(), null);
		DownLoadServiceHandler.HOTLIST.add(tile);
		down.handleMessage(Message.obtain(down, DownLoadServiceHandler.LOAD_HOT));
		HotElements he = tile.getHotElements();
		HotEntity place = he.hotCompanys[0];
		assertEquals(1001, place.getId());
		assertEquals("西湖文化广场", place.getName());
		// The outline uses undivided coordinates, 19962 to 20058 by 25148 to 25212, around
		// 20010,25180.
		assertArrayEquals(new int[][] { { 19962, 25148 }, { 20058, 25148 }, { 20058, 25212 }, { 19962, 25212 } }, place.getXy());
		HotBus stop = null;
		for (HotBus b : he.hotBuses)
			if (b.getId() == 5003)
				stop = b;
		assertEquals("文化广场", stop.getName());
		assertArrayEquals(new int[] { 19950, 25300 }, new int[] { stop.getX(), stop.getY() });
		// A hit at the place's centre returns that very object. At 4987,6323, which is 2 px above
		// the stop's 19950/4, 25300/4, the stop is still found.
		assertSame(place, MapUtil.searchHotData(new int[] { 20010 / 4, 25180 / 4 }));
		assertSame(stop, MapUtil.searchHotData(new int[] { 19950 / 4, 25300 / 4 - 2 }));
	}

	/**
	 * Centres level n on 20000>>n, 25234>>n (level 1 gives 10000,12617; level 4 gives 1250,1577)
	 * and keeps only the tiles on screen.
	 */
	private static List<MapObject> grid(int level) {
		WindowParams.ZOOM_MAP_LEVEL = level;
		MapSwitcher.getInstance().initiMapCenter(20000 >> level, 25234 >> level);
		List<MapObject> shown = new ArrayList<MapObject>();
		for (MapObject mo : Phone.tiles())
			if (mo.isInScreen())
				shown.add(mo);
		return shown;
	}
}
