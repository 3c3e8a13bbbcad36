/*
 * Searches two places from the map and checks their detail screens text by text. It then opens the
 * second place's company list and one company from it, refreshes the place, and ends with its map
 * buttons. buttons is shared with CompanyDetailTest: it expects the detail activity d on top and
 * brings d back to the top after each button, so the four checks can run in a row.
 */
package com.valvaria.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.valvaria.service.BusinessDetailService;
import com.valvaria.view.BusSearchTabActivity;
import com.valvaria.view.RoundSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntityDetailTest {
	@Test
	public void showsAPlaceWithItsCompaniesAndButtons() throws Exception {
		Phone phone = new Phone();
		phone.toMap(null);
		Activity d = KeywordSearchTest.detail(phone, "华星科技大厦", 0, BusinessEntityDetailActivity.class);
		assertEquals(asList("华星科技大厦", "收藏", "地址:杭州市西湖区文三路477号", "057188230001", "楼主:暂无", "查看地图", "搜周边", "签到",
				"到这里去", "从这里出发", "企业列表", "有谁来过(0)", "短信分享"), Phone.texts(d.getWindow().getDecorView()));
		phone.back();
		phone.back();
		d = KeywordSearchTest.detail(phone, "西湖文化广场", 0, BusinessEntityDetailActivity.class);
		assertEquals(asList("西湖文化广场", "收藏", "地址:杭州市下城区中山北路1号", "057185123456", "楼主:alice", "查看地图", "搜周边", "签到",
				"到这里去", "从这里出发", "企业列表", "有谁来过(3)", "短信分享"), Phone.texts(d.getWindow().getDecorView()));

		((ListView) d.findViewById(R.id.listMenu)).performItemClick(null, 0, 0);
		ListView rows = (ListView) phone.until(BusinessCompanyListActivity.class).findViewById(R.id.nameList);
		// Lets the list fill before its texts are read and a row is tapped.
		phone.run(100);
		assertEquals(asList("企业列表", "西湖文化广场", "共2条结果", "1", "浙江省科技馆", "杭州市下城区中山北路1号西湖文化广场", "2", "西湖书店",
				"杭州市下城区中山北路1号西湖文化广场"), Phone.texts(phone.top().getWindow().getDecorView()));
		rows.performItemClick(null, 1, rows.getItemIdAtPosition(1));
		assertEquals("西湖书店", KeywordSearchTest.text(phone.until(BusinessCompanyDetailActivity.class), R.id.companyname));
		phone.back();
		// The two backs leave the company detail and the company list, so d is on top again for
		// the refresh click.
		phone.back();

		phone.click(R.id.refreash);
		// the refresh's thread asks for the detail and its extras, then posts both to the screen
		phone.until("the refreshed details", () -> !Phone.running(BusinessDetailService.class));
		// Lets what the service's thread posted reach the views before they are read.
		phone.run(0);
		// Index 11 follows the name, 收藏, address, phone, owner, five buttons and 企业列表, as in the
		// list checked above; the count 3 must survive the refresh.
		assertEquals("有谁来过(3)", Phone.texts(d.getWindow().getDecorView()).get(11));
		buttons(phone, d, "西湖文化广场");
	}

	/** The detail's map buttons: show on map, search around, start here, arrive here. */
	static void buttons(Phone phone, Activity d, String name) {
		phone.click(R.id.showMap);
		assertTrue(Phone.texts(phone.top(MapShowActivity.class).getWindow().getDecorView()).contains(name));
		// A single back closes that map, while the other buttons may open more than one screen, so
		// they return through back(phone, d).
		phone.back();
		phone.click(R.id.searcharround);
		assertEquals(name, KeywordSearchTest.text(phone.until(RoundSearchActivity.class), R.id.RoundSearchPlaceEt));
		back(phone, d);
		phone.click(R.id.starthere);
		// The start and end fields are Suggestion views, so field reads their inner EditText.
		assertEquals(name, field(phone.until(BusSearchTabActivity.class), R.id.etBusSearchStart));
		back(phone, d);
		phone.click(R.id.arrivehere);
		assertEquals(name, field(phone.until(BusSearchTabActivity.class), R.id.etBusSearchEnd));
		back(phone, d);
	}

	private static String field(Activity bus, int id) {
		return ((com.valvaria.view.Suggestion) bus.findViewById(id)).getEditText().getText().toString();
	}

	/**
	 * Presses back until the given activity is on top; if it never comes back, this loop does not
	 * end.
	 */
	private static void back(Phone phone, Activity to) {
		while (phone.top() != to)
			phone.back();
	}
}
