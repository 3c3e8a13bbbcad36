/*
 * Drives the map's share-point menu on a new phone. After the prompt toast, a tap on the map adds
 * a pick button as the last child of the map's absolute layout. Pressing that button sends exactly
 * one intent, whose text links to the tapped point.
 */
package com.valvaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.valvaria.util.WindowParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: share a point of the map: menu, tap, the pick button, a share of the point's link. */
@RunWith(RobolectricTestRunner.class)
public class SharePointTest {
	@Test
	public void sharesThePickedPoint() throws Exception {
		Phone phone = new Phone();
		MapShowActivity map = phone.toMap(null);
		phone.menu("分享位置");
		assertEquals("请在地图上点击，选择要分享的位置...", phone.toast());
		// 40,60 px right of and below the middle, which shows level-2 5000,6308 (the city's start point)
		OnMap.tap(phone, WindowParams.SCREEN_WIDTH / 2 + 40, WindowParams.SCREEN_HEIGHT / 2 + 60);
		ViewGroup abs = (ViewGroup) map.findViewById(R.id.abslayout);
		// The button added by the tap is the layout's newest child.
		Button pick = (Button) abs.getChildAt(abs.getChildCount() - 1);
		pick.performClick();
		// Lets the click's work run, so the send intent is recorded before it is read.
		phone.run(0);
		assertEquals(1, phone.external.size());
		Intent share = phone.external.get(0);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The link carries the tapped level-2 pixel 5040,6368 scaled by 4, giving x=20160 and
		// y=25472, followed by the city code and the level.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains(
				"http://mobile.citymap.example/CityData/Pic.aspx?x=" + (5040 * 4) + "&y=" + (6368 * 4) + "&citycode=hz&level=2"));
		// Once used, the pick button is gone from the layout.
		assertEquals(-1, abs.indexOfChild(pick));
	}
}
