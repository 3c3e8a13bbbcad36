/*
 * Checks that the map bubble's name opens the right detail screen. Each place is tapped at its
 * level-0 point on the map, and detail then waits for the screen and for a line of text from the
 * server before going back. A company appears only after a search for "书店" has put its mark on the
 * map.
 */
package com.valvaria.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the bubble's name opens the detail of its place (building or company) or bus stop, filled from the server. */
@RunWith(RobolectricTestRunner.class)
public class BubbleDetailTest {
	/**
	 * Set by the test, so that the detail helper can use the same phone.
	 */
	private Phone phone;

	@Test
	public void bubbleNameOpensTheDetail() throws Exception {
		phone = new Phone();
		MapShowActivity map = phone.toMap(null);
		// Level-0 point of the building; the same point is used as the transfer start in
		// BusTransferTest.
		OnMap.tapAt(phone, 20010, 25180);
		detail(BusinessEntityDetailActivity.class, "地址:杭州市下城区中山北路1号");
		// 19950, 25300 is the station's level-0 point; the tap is made a little higher on the map,
		// 8 units above it.
		OnMap.tapAt(phone, 19950, 25300 - 8);
		detail(BusinessBusStationDetailActivity.class, "1路");

		// a company comes on the map as the mark of a search result, beside its building
		map.startActivity(new Intent(Intent.ACTION_SEARCH).setClass(map, MapShowActivity.class)
				.putExtra(SearchManager.QUERY, "书店"));
		phone.until(BusinessResultListActivity.class);
		// Back from the result list to the map, where the search result's mark now stands.
		phone.back();
		OnMap.tapAt(phone, 20058, 25196 - 4);
		detail(BusinessCompanyDetailActivity.class, "地址:杭州市下城区中山北路1号西湖文化广场");
	}

	private void detail(Class<? extends Activity> screen, String fromServer) {
		phone.click(R.id.bubbleName);
		phone.until(screen);
		// Waits for text from the server, not just for the screen, since the detail is filled in
		// after it opens.
		phone.until(fromServer, () -> Phone.texts(phone.top().getWindow().getDecorView()).contains(fromServer));
		phone.back();
		// Each check ends back on the map, so the next tap lands on it.
		phone.until(MapShowActivity.class);
	}
}
