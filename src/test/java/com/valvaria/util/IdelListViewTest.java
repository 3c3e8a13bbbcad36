/*
 * Checks IdelListView's paging on a bare ListView and a plain adapter. The callback receives the
 * page number to load, a page is asked for once until dataLoaded or dataUnLoaded answers, and
 * asking stops once the total is shown. The rows list backs the adapter, so adding to it stands
 * for a page arriving.
 */
package com.valvaria.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valvaria.activity.Phone;
import com.valvaria.activity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The paging rule the keyword, nearby and company lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class IdelListViewTest {
	@Test
	public void asksForTheNextPageOnceAtTheEndAndAppendsIt() {
		Activity a = Robolectric.setupActivity(Activity.class);
		ListView list = new ListView(a);
		a.setContentView(list);
		List<String> rows = new ArrayList<String>();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(a, R.layout.black_text, rows);
		add(rows, 1, 10);
		List<Integer> asked = new ArrayList<Integer>();
		// 25 rows in all; asked records every page number requested, and the first request is for
		// page 2 because rows 1 to 10 are already there.
		IdelListView paging = new IdelListView(a, 25, 2, list, adapter, asked::add);
		list.setAdapter(adapter);

		// stopping at the end twice before the page comes asks once; a failed page is asked again
		Phone.scrollToEnd(list);
		Phone.scrollToEnd(list);
		assertEquals(Arrays.asList(2), asked);
		// dataUnLoaded clears the pending request, so the next stop at the end asks for page 2
		// again.
		paging.dataUnLoaded();
		Phone.scrollToEnd(list);
		assertEquals(Arrays.asList(2, 2), asked);

		add(rows, 11, 20);
		paging.dataLoaded();
		// Idling the main looper runs the posted list refresh before the new row is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("row 11", list.getItemAtPosition(10));
		Phone.scrollToEnd(list);
		assertEquals(Arrays.asList(2, 2, 3), asked);

		// all 25 shown: no more asking, the footer goes and the user is told once
		add(rows, 21, 25);
		paging.dataLoaded();
		shadowOf(Looper.getMainLooper()).idle();
		Phone.scrollToEnd(list);
		assertEquals(Arrays.asList(2, 2, 3), asked);
		// 25 with no footer row, since paging removes it once everything is shown.
		assertEquals(25, list.getCount());
		assertEquals("已达最后一页", ShadowToast.getTextOfLatestToast());
	}

	private static void add(List<String> rows, int from, int to) {
		for (int i = from; i <= to; i++)
			rows.add("row " + i);
	}
}
