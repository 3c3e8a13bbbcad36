/*
 * Adds and removes favourites of every kind, then works the favourites list. The favourite
 * button's state is read from the drawable its background was created from. fav counts toasts
 * first, so a toast repeating earlier text is still waited for as new. A transfer scheme is
 * fetched from the bus search service and saved as a favourite. The places and bus tabs are then
 * opened, long-pressed and edited, and each removal or memo is checked when the list reloads.
 */
package com.valvaria.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.valvaria.activity.BusinessBusLineDetailActivity;
import com.valvaria.activity.BusinessBusStationDetailActivity;
import com.valvaria.activity.BusinessBusTransforDetailActivity;
import com.valvaria.activity.BusinessCompanyDetailActivity;
import com.valvaria.activity.BusinessCompanyListActivity;
import com.valvaria.activity.BusinessEntityDetailActivity;
import com.valvaria.activity.MapShowActivity;
import com.valvaria.activity.Phone;
import com.valvaria.activity.R;
import com.valvaria.listener.BusinessDataListener;
import com.valvaria.service.BusSearchJSONService;
import com.valvaria.vo.BusinessBusTransforData;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.CityMapDataList;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 5 (add and remove favourites: a map point, places, a station, a line, a transfer) and 6 (my favourites). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends UserSteps {
	/** The favourite button as drawn: fav_down (a favourite) or fav_up. */
	private int favState() {
		return shadowOf(phone.top().findViewById(R.id.fav).getBackground()).getCreatedFromResId();
	}

	/** Taps the favourite button and waits for its toast (a new one: the last may have the same text). */
	private void fav(String toast) {
		int toasts = phone.toasts();
		phone.click(R.id.fav);
		phone.waitToast(toast, toasts);
	}

	@Test
	public void favourites() throws Exception {
		phone = new Phone();
		toMap();

		// 5: a long press on the map, its button, the name dialog
		touch(20300, 25400, 800);
		ViewGroup abs = (ViewGroup) phone.top().findViewById(R.id.abslayout);
		View add = abs.getChildAt(abs.getChildCount() - 1);
		// The exact class check ensures the last child is the added button.
		assertEquals(Button.class, add.getClass());
		add.performClick();
		// Lets the name dialog open.
		phone.run(0);
		((EditText) phone.dialog().findViewById(R.id.favName)).setText("我的家");
		phone.dialog().findViewById(R.id.ok).performClick();
		waitToast("添加收藏成功...");

		// 5: a place's button adds, removes, adds; a company's adds
		touch(20010, 25180, 0);
		phone.click(R.id.bubbleName);
		phone.until(BusinessEntityDetailActivity.class);
		// The detail has loaded once it shows its visit count.
		phone.until("the detail", () -> rows(R.id.listMenu).contains("有谁来过(3)"));
		assertEquals(R.drawable.fav_up, favState());
		fav("添加收藏成功...");
		assertEquals(R.drawable.fav_down, favState());
		fav("删除收藏成功...");
		assertEquals(R.drawable.fav_up, favState());
		fav("添加收藏成功...");
		pick(R.id.listMenu, 0);
		phone.until(BusinessCompanyListActivity.class);
		phone.until("the companies", () -> rows(R.id.nameList).size() > 0);
		pick(R.id.nameList, 0);
		phone.until(BusinessCompanyDetailActivity.class);
		phone.until("the detail", () -> rows(R.id.listMenu).contains("有谁来过(0)"));
		fav("添加收藏成功...");
		// Three backs pass the company detail, the company list and the place detail, returning to
		// the map.
		phone.back();
		phone.back();
		phone.back();

		// 5: a station's button (its state from U_L_ISFAVCOLLECT), one of its lines'
		touch(19950, 25280, 0);
		assertEquals("文化广场", text(R.id.bubbleName));
		phone.click(R.id.bubbleName);
		phone.until(BusinessBusStationDetailActivity.class);
		phone.until("the lines", () -> count(R.id.bus_single_station_list) > 0);
		assertEquals(R.drawable.fav_up, favState());
		fav("公交站收藏成功...");
		assertEquals(R.drawable.fav_down, favState());
		pick(R.id.bus_single_station_list, 0);
		phone.until(BusinessBusLineDetailActivity.class);
		// The line's detail has loaded once it shows its 6 stations.
		phone.until("the line", () -> text(R.id.bus_line_station_count).equals("共6站"));
		fav("公交线路收藏成功...");
		phone.back();
		phone.back();

		// what demo did before: a transfer found and kept (as the bus search screens do; they do not open here)
		BusinessBusTransforData[] scheme = new BusinessBusTransforData[1];
		// The latch waits up to 10 seconds for the search callback to hand over the scheme.
		CountDownLatch found = new CountDownLatch(1);
		new BusSearchJSONService(new BusinessDataListener() {
			public void onDataError(int t, String msg) {
			}

			public void onDataFinish(int t, BusinessData[] d) {
				scheme[0] = (BusinessBusTransforData) d[0];
				found.countDown();
			}

			public void onDataFinish2(int t, CityMapDataList d, Bundle extra) {
			}
		}).bus_Search_TransforSearch(1001, 0, "西湖文化广场", 20010, 25180, 1016, 0, "杭州东站", 23000, 27900);
		assertTrue(found.await(10, TimeUnit.SECONDS));
		// Saved under '西湖文化广场,杭州东站', which the bus tab later shows joined by '--'.
		before(1, (i, l) -> new SNSService4User(l).favAdd(SNSData4User.getSNSSelfUser(), "hz", "西湖文化广场,杭州东站",
				Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 3, scheme[0].getJson()));

		// 6: my favourites, places first
		phone.menu("我的收藏");
		phone.until(SNSActivity4UserFavList.class);
		phone.until("the places", () -> count(R.id.favList) == 3);
		// The point, the place and the company, in the order they were added.
		phone.until("the places' rows", () -> rows(R.id.favList).toString().equals("[1. 我的家, 2. 西湖文化广场, 3. 浙江省科技馆]"));
		pick(R.id.favList, 0);
		phone.until("the point on the map", () -> phone.top() instanceof MapShowActivity);
		// A map opened from a favourite shows its back button.
		assertEquals(View.VISIBLE, phone.top().findViewById(R.id.btn_mapshow_back).getVisibility());
		phone.back();
		pick(R.id.favList, 1);
		phone.until(BusinessEntityDetailActivity.class);
		phone.until("its state", () -> favState() == R.drawable.fav_down);
		phone.back();
		longPress(0, "查看地图");
		phone.until("the point on the map", () -> phone.top() instanceof MapShowActivity);
		phone.back();
		longPress(2, "查看详情");
		phone.until(BusinessCompanyDetailActivity.class);
		phone.until("the company", () -> text(R.id.companyname).equals("浙江省科技馆"));
		phone.back();
		// Deleting the company leaves two places.
		longPress(2, "删除收藏");
		phone.until("deleted", () -> count(R.id.favList) == 2);

		// 6: the bus tab; 5: a station's state, its removal; a transfer's removal and its adding with a memo
		phone.click(R.id.favBus);
		// The bus tab holds the station, its line and the transfer.
		assertEquals("[1. 文化广场, 2. 1路, 3. 西湖文化广场--杭州东站]", rows(R.id.favList).toString());
		pick(R.id.favList, 0);
		phone.until(BusinessBusStationDetailActivity.class);
		phone.until("its state", () -> favState() == R.drawable.fav_down);
		phone.until("the lines", () -> count(R.id.bus_single_station_list) > 0);
		fav("取消收藏成功...");
		phone.back();
		told(R.id.favList);
		// The list comes back on the places tab, so the bus tab is opened again below.
		phone.until("reloaded", () -> rows(R.id.favList).toString().equals("[1. 我的家, 2. 西湖文化广场]"));
		phone.click(R.id.favBus);
		pick(R.id.favList, 1);
		phone.until(BusinessBusTransforDetailActivity.class);
		assertEquals(R.drawable.fav_down, favState());
		fav("删除收藏成功");
		assertEquals(R.drawable.fav_up, favState());
		// Adding the transfer again asks for memos; the start memo 家 replaces the start name.
		phone.click(R.id.fav);
		((EditText) phone.dialog().findViewById(R.id.memoStart)).setText("家");
		phone.dialog().findViewById(R.id.ok).performClick();
		waitToast("收藏公交换乘方案成功");
		phone.run(100);
		assertEquals(R.drawable.fav_down, favState());
		phone.back();
		phone.until("reloaded", () -> rows(R.id.favList).toString().equals("[1. 我的家, 2. 西湖文化广场]"));
		phone.click(R.id.favBus);
		// The station is gone, the line remains, and the transfer is back as 家--杭州东站.
		assertEquals("[1. 1路, 2. 家--杭州东站]", rows(R.id.favList).toString());
	}

	/** A long press on a row of my favourites, and an item of its menu. */
	private void longPress(int row, String item) {
		// Long-pressing a row through its list opens the context menu as a dialog, whose list is
		// found below.
		ListView favs = (ListView) phone.top().findViewById(R.id.favList);
		favs.showContextMenuForChild(favs.getChildAt(row));
		phone.run(0);
		ListView menu = list(phone.dialog().getWindow().getDecorView());
		// Every item whose text matches is clicked.
		for (int i = 0; i < menu.getCount(); i++)
			if (item.equals(menu.getItemAtPosition(i).toString()))
				menu.performItemClick(menu.getChildAt(i), i, i);
		phone.run(0);
	}

	/**
	 * Searches depth-first for the first ListView under v, returning null if there is none.
	 */
	private static ListView list(View v) {
		ListView l = v instanceof ListView ? (ListView) v : null;
		for (int i = 0; l == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			l = list(((ViewGroup) v).getChildAt(i));
		return l;
	}
}
