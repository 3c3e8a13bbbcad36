/*
 * Covers the map's keyword search and holds helpers that other detail tests reuse. search goes
 * through phone.search, where a row number picks a suggestion and -1 sends the typed text, and
 * returns the result list. detail builds on search: it taps a row and waits until the screen shows
 * its visitor line. The test checks suggestions, one picked result and its mark on the map, a
 * 36-place keyword paged ten at a time, both kinds of detail screen, the remembered keywords and
 * the empty-result toast.
 */
package com.valvaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaria.util.BusinessUtil;
import com.valvaria.vo.CityMapData;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeywordSearchTest {
	/** The user searches from the map and waits for the result list. */
	static BusinessResultListActivity search(Phone phone, String text, int row) {
		phone.search(text, row);
		return phone.until(BusinessResultListActivity.class);
	}

	/** Searches text from the map, taps result row and waits for the detail screen to fill. */
	static <T extends Activity> T detail(Phone phone, String text, int row, Class<T> cls) {
		ListView rows = (ListView) search(phone, text, -1).findViewById(R.id.nameList);
		// Lets the list load before a row is tapped; the tap passes the row's id from the adapter.
		phone.run(100);
		rows.performItemClick(null, row, rows.getItemIdAtPosition(row));
		T a = phone.until(cls);
		// The visitor line 有谁来过( is taken as the sign that the detail's data has arrived and the
		// screen is filled.
		phone.until("the details", () -> Phone.texts(a.getWindow().getDecorView()).toString().contains("有谁来过("));
		return a;
	}

	@Test
	public void suggestsSearchesPagesAndRemembersKeywords() throws Exception {
		Phone phone = new Phone();
		MapShowActivity map = phone.toMap(null);
		phone.click(R.id.mapshowBlurSearchEt);
		// An empty prefix gives nothing while no keyword is stored; the end of the test checks it
		// again after two searches.
		assertEquals(Collections.emptyList(), phone.suggestions(""));
		assertEquals(Arrays.asList("杭州学军中学"), phone.suggestions("学军"));
		assertEquals("银泰百货", phone.suggestions("银泰").get(0));

		// a picked suggestion
		BusinessResultListActivity list = search(phone, "学军", 0);
		phone.run(200);
		assertEquals(Arrays.asList("搜索结果", "杭州学军中学", "共1条结果", "1", "杭州学军中学", "杭州市西湖区文三路7号"),
				Phone.texts(list.getWindow().getDecorView()));
		// back on the map, the results are marked: the list button shows and the mark in view is drawn
		phone.back();
		assertEquals(View.VISIBLE, map.findViewById(R.id.showListBt).getVisibility());
		phone.until("the mark in view drawn", () -> BusinessUtil.CACHE_LIST.getCityMapDataList()[0].isInMap());

		// a typed keyword: 36 places, shown ten at a time
		list = search(phone, "杭州市", -1);
		phone.run(200);
		ListView rows = (ListView) list.findViewById(R.id.nameList);
		assertTrue(Phone.texts(list.getWindow().getDecorView()).contains("共36条结果"));
		// The first page holds ten places and the list one row more; after page 2 it holds 21.
		assertEquals(11, rows.getCount());
		Phone.scrollToEnd(rows);
		phone.until("page 2", () -> rows.getCount() == 21);
		CityMapData[] shown = BusinessUtil.CACHE_LIST.getCityMapDataList();
		// The cache then holds both pages, 20 places, and index 10 is the first place of page 2.
		assertEquals(20, shown.length);
		assertEquals("湖滨美容中心", shown[10].getName());
		// Row 16 holds a company and row 2 a building, so they open different detail activities.
		rows.performItemClick(null, 16, rows.getItemIdAtPosition(16));
		assertEquals("阿里小厨", text(phone.until(BusinessCompanyDetailActivity.class), R.id.companyname));
		phone.back();
		rows.performItemClick(null, 2, rows.getItemIdAtPosition(2));
		assertEquals("银泰百货", text(phone.until(BusinessEntityDetailActivity.class), R.id.entityname));
		phone.back();
		phone.back();

		// The newer keyword comes first, and the picked suggestion is remembered by its full name
		// 杭州学军中学 rather than the typed 学军.
		phone.until("the remembered keywords", () -> Arrays.asList("杭州市", "杭州学军中学").equals(phone.suggestions("")));
		phone.search("火星", -1);
		phone.waitToast("没有查询到你所需要的结果...");
		// A search with no result stays on the map instead of opening the list.
		assertTrue(phone.top() instanceof MapShowActivity);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
