/*
 * Walks the round search screen opened from the map. It runs a category around my position and
 * tries an empty keyword. It resolves a typed place through a choice dialog, then runs a bus
 * search and a keyword search with a second page. Finally it tries an empty place and a point
 * picked on the map. Each search opens a list screen whose first texts are compared. Back returns
 * to the same RoundSearchActivity, whose fields keep their values between steps.
 */
package com.valvaria.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.valvaria.view.RoundSearchActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RoundSearchTest {
	@Test
	public void searchesAroundMyPositionATypedPlaceAndAPointOnTheMap() throws Exception {
		Phone phone = new Phone();
		MapShowActivity map = phone.toMap(null);
		// The fix is awaited so the place field starts as my position.
		phone.waitFix();
		phone.click(R.id.mapshowRoundSearch);
		RoundSearchActivity rs = phone.until(RoundSearchActivity.class);
		assertEquals("我的位置", KeywordSearchTest.text(rs, R.id.RoundSearchPlaceEt));
		// The category popup opens with the screen, and picking a row starts the search.
		category(1); // 美食
		assertEquals(Arrays.asList("周边", "我的位置", "共6条结果", "1", "星巴克咖啡", "杭州市西湖区文三路477号华星科技大厦", "2", "阿里小厨"),
				screen(phone, BusinessRoundSearchActivity.class, 8));
		phone.back();

		EditText what = (EditText) rs.findViewById(R.id.RoundSearchWhat);
		// With the keyword empty, confirm only shows a toast and opens nothing.
		what.setText("");
		phone.click(R.id.RoundSearchConfirm);
		assertEquals("请输入搜索关键字", phone.toast());

		// a typed place (through the keyboard) is resolved by name and chosen from a list
		EditText place = (EditText) rs.findViewById(R.id.RoundSearchPlaceEt);
		place.requestFocus();
		// The text goes in through an input connection, as a keyboard's would, rather than through
		// setText.
		place.onCreateInputConnection(new EditorInfo()).commitText("武林", 1);
		what.setText("美食");
		phone.click(R.id.RoundSearchConfirm);
		phone.until("the places named 武林", () -> phone.dialog() != null
				&& Phone.texts(phone.dialog().getWindow().getDecorView()).contains("选择地点"));
		ListView choose = (ListView) shadowOf((AlertDialog) phone.dialog()).getView();
		assertEquals(Arrays.asList("选择地点", "武林停车场", "武林广场"), Phone.texts(phone.dialog().getWindow().getDecorView()));
		// Row 1 is the second name in the list, and the result screen then searches around it.
		choose.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("周边", "武林广场", "共6条结果", "1", "红星咖啡厅"), screen(phone, BusinessRoundSearchActivity.class, 5));
		phone.back();

		what.setText("公交");
		phone.click(R.id.RoundSearchConfirm);
		assertEquals(Arrays.asList("武林广场", "地图", "武林广场北", "地图", "延安路"), screen(phone, BusinessBusStationListActivity.class, 5));
		phone.back();

		what.setText("杭州市");
		phone.click(R.id.RoundSearchConfirm);
		assertEquals("共31条结果", screen(phone, BusinessRoundSearchActivity.class, 3).get(2));
		ListView rows = (ListView) phone.top().findViewById(R.id.nameList);
		Phone.scrollToEnd(rows);
		// Dragging to the end loads the second page, and the wait is on the row count it brings.
		phone.until("page 2", () -> rows.getCount() == 21);
		phone.back();

		place.setText("");
		phone.click(R.id.RoundSearchConfirm);
		assertEquals("请选择或输入搜索的中心点...", phone.toast());

		// a point picked on the map
		phone.click(R.id.RoundSearchMore);
		phone.dialog().findViewById(R.id.tv_busSearch_mappos).performClick();
		phone.run(0);
		// A touch at screen point 100,100 marks a point on the map, and the map's select view
		// hands it back to the round search.
		phone.top(MapShowActivity.class).onMyTouchUp(100, 100, map.findViewById(R.id.mapview));
		((View) ReflectionHelpers.getField(map, "mapPointSelect")).performClick();
		// rs is read again as the screen now showing.
		rs = phone.until(RoundSearchActivity.class);
		assertEquals("地图选点", KeywordSearchTest.text(rs, R.id.RoundSearchPlaceEt));
		// This time the category popup is opened by its button.
		phone.click(R.id.RoundSearchCategory);
		category(4); // 银行
		assertEquals(Arrays.asList("周边", "地图选点", "共2条结果", "1", "工商银行文三支行"), screen(phone, BusinessRoundSearchActivity.class, 5));
	}

	/** The user picks a category from the popup the screen opens with. */
	private static void category(int row) {
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.categoryList)).performItemClick(null, row, row);
	}

	/** The first n texts of the list screen the search opened. */
	private static List<String> screen(Phone phone, Class<? extends android.app.Activity> cls, int n) {
		phone.until(cls);
		// A further 100 ms lets the list fill once the screen shows.
		phone.run(100);
		// subList throws when fewer than n texts show.
		return Phone.texts(phone.top().getWindow().getDecorView()).subList(0, n);
	}
}
