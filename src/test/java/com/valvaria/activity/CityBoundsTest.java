/*
 * Seeds an earlier run for city hz, then writes a six-int header into map/hz/cache.index on
 * external storage before launch, so the app finds a stored index with other bounds and asks
 * whether to download 杭州 again. Both tests must call startOnOldIndex first, which leaves that
 * dialog open. One test answers yes and expects the index to be rebuilt; the other answers no and
 * expects the stored bounds to stay and no tile data to arrive.
 */
package com.valvaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;

import com.valvaria.util.CommonUtil;
import com.valvaria.util.MapUtil;
import com.valvaria.vo.CityConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SD card holds an index of 杭州 written for other bounds (an older map). */
@RunWith(RobolectricTestRunner.class)
public class CityBoundsTest {
	private Phone phone;

	private void startOnOldIndex() throws Exception {
		phone = new Phone();
		phone.ranBefore("demo", "123456", "hz");
		// The folders may not exist on a fresh card, so mkdirs runs before the stream opens.
		File index = new File(Environment.getExternalStorageDirectory(), "map/hz/cache.index");
		index.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(index)) {
			// Each int is turned into bytes by CommonUtil.Int2Byte; the third and fifth values are
			// the -50 and 190 that the negative test later finds as minX and maxX.
			for (int v : new int[] { 24, 4, -50, 0, 190, 139 })
				out.write(CommonUtil.Int2Byte(v));
		}
		phone.launch();
		phone.until("the question", () -> phone.dialog() != null && Phone.texts(phone.dialog().getWindow().getDecorView())
				.contains("杭州的地图数据有更新,是否重新下载?"));
	}

	@Test
	public void yesRebuildsTheIndexForTheCitysBounds() throws Exception {
		startOnOldIndex();
		phone.press(DialogInterface.BUTTON_POSITIVE);
		phone.until(MapShowActivity.class);
		assertFalse(MapUtil.isMapError);
		// The rebuilt file is a 24-byte header plus one 12-byte record per tile: 24 + 46881 * 12 =
		// 562596 bytes.
		phone.until("the rebuilt index", () -> new File(MapUtil.getMapIndexFilePath("hz")).length() == 24 + 46881 * 12);
	}

	@Test
	public void noKeepsTheStoredBoundsWithoutDownloads() throws Exception {
		startOnOldIndex();
		phone.press(DialogInterface.BUTTON_NEGATIVE);
		phone.until(MapShowActivity.class);
		// Lets time pass before the checks, so that any late work would already show in the data
		// file.
		phone.run(1000);
		assertTrue(MapUtil.isMapError);
		assertEquals(-50, CityConfig.CITY_CONFIG.minX);
		assertEquals(190, CityConfig.CITY_CONFIG.maxX);
		assertEquals(0, new File(MapUtil.getMapDataFilePath("hz")).length());
	}
}
