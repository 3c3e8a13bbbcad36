/*
 * Runs a keyword search from the map, then comes back to the map and checks that the show-list and
 * clear buttons are visible. It also checks that a result's mark is drawn at its spot. It then
 * reopens the results through the show-list button. Finally it presses clear and expects the
 * result cache emptied, both buttons gone and the mark's pixel changed. One Phone drives every
 * step: its run and until advance the main looper and real time together.
 */
package com.valvaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.valvaria.util.BusinessUtil;
import com.valvaria.util.MapUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job: a search's results on the map: marks, the show-list button back to their list, the clear button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapResultsTest {
	@Test
	public void showListAndClear() throws Exception {
		Phone phone = new Phone();
		MapShowActivity map = phone.toMap(null);
		// The search intent is started straight from the map activity. Phone.manage finds it among
		// the recorded started activities on its next step and builds the results list on top of
		// the map.
		map.startActivity(new Intent(Intent.ACTION_SEARCH).setClass(map, MapShowActivity.class)
				.putExtra(SearchManager.QUERY, "咖啡"));
		phone.until(BusinessResultListActivity.class);
		// Back from the list returns to the map with the results still cached, and that cache is
		// what shows the two buttons.
		phone.back();
		phone.until(MapShowActivity.class);
		assertEquals(View.VISIBLE, map.findViewById(R.id.showListBt).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.cleanListBt).getVisibility());
		// 红星咖啡厅 (level-0 20444,25536) has its mark on the map
		Bitmap mark = BitmapFactory.decodeResource(map.getResources(), R.drawable.mark), dot = Bitmap.createBitmap(1, 1,
				Bitmap.Config.RGB_565);
		// The expected colour is the mark's middle pixel after passing through a one-pixel RGB_565
		// bitmap, so it is reduced to that format's precision before it is compared with the map
		// cache.
		dot.eraseColor(mark.getPixel(mark.getWidth() / 2, mark.getHeight() / 2));
		// The level-0 point is divided by 4 for the current level, e.g. y 25536 / 4 = 6384. The
		// probe then moves up by half the mark's height, to where the test expects the mark's
		// middle pixel to land.
		int[] p = MapUtil.getBigMapPosPixelFromAbsMap(20444 / 4, 25536 / 4 - mark.getHeight() / 2);
		assertEquals(dot.getPixel(0, 0), MapUtil.getBigMapCache().getPixel(p[0], p[1]));

		phone.click(R.id.showListBt);
		phone.until(BusinessResultListActivity.class);
		// texts only walks visible views, so both names must show on screen and not merely sit in
		// the adapter.
		List<String> texts = Phone.texts(phone.top().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("星巴克咖啡") && texts.contains("红星咖啡厅"));
		phone.back();
		phone.until(MapShowActivity.class);

		phone.click(R.id.cleanListBt);
		assertNull(BusinessUtil.CACHE_LIST);
		assertEquals(View.GONE, map.findViewById(R.id.showListBt).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.cleanListBt).getVisibility());
		// The cache is gone, so the mark is no longer drawn and the same map pixel must now hold
		// another colour.
		assertNotEquals(dot.getPixel(0, 0), MapUtil.getBigMapCache().getPixel(p[0], p[1]));
	}
}
