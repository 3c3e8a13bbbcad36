/*
 * Adds 上海 to the stub server, launches, and follows one city through the app. The new city is
 * announced by toast and listed under its initial letter in the picker. Picking 杭州 leads through
 * the intro to the map, and the map's 城市切换 menu reopens the picker to switch to 上海. The same
 * MapShowActivity must come back as the only screen, with its config on sh and its sh tile data
 * starting to fill.
 */
package com.valvaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.ListView;

import com.valvaria.util.MapUtil;
import com.valvaria.vo.CityConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's new city reaches the database and the picker; the map's menu switches city. */
@RunWith(RobolectricTestRunner.class)
public class CityPickerTest {
	@Test
	public void aNewCityIsListedAndTheMapSwitchesToIt() throws Exception {
		Phone phone = new Phone();
		stubs.StubServer.start().addCity("sh", "上海");
		phone.launch();
		BusinessCitySelectActivity picker = phone.until(BusinessCitySelectActivity.class);
		// The toast text ends with a space, which the assertion keeps.
		assertEquals("新增城市：上海 ", phone.toast());
		// Texts come in layout order, so the letters H and S sit before their cities.
		assertEquals("[当前城市, 未选择, 全部城市, H, 杭州, S, 上海]", Phone.texts(picker.findViewById(R.id.cityList).getRootView()).toString());
		pick(picker, "杭州");
		phone.until(NewUserActivity.class);
		phone.back();
		MapShowActivity map = phone.until(MapShowActivity.class);
		assertEquals("hz", CityConfig.CITY_CONFIG.cityCode);

		phone.menu("城市切换");
		picker = phone.until(BusinessCitySelectActivity.class);
		assertEquals("杭州", ((android.widget.TextView) picker.findViewById(R.id.currentCity)).getText());
		pick(picker, "上海");
		// assertSame together with a stack of one shows that the picker returned to the running
		// map rather than opening a new one.
		assertSame(map, phone.until(MapShowActivity.class));
		assertEquals(1, phone.stack.size());
		assertEquals("sh", CityConfig.CITY_CONFIG.cityCode);
		// the running root map took the city (bring2front) and loads its tiles
		phone.until("tiles of sh", () -> new File(MapUtil.getMapDataFilePath("sh")).length() > 0);
	}

	/**
	 * Clicks each row whose item is a CityConfig with that name, so heading rows, which hold other
	 * items, are never clicked. If no row matches, nothing is clicked, and the caller's next wait
	 * is what fails.
	 */
	private static void pick(BusinessCitySelectActivity picker, String name) {
		ListView list = (ListView) picker.findViewById(R.id.cityList);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof CityConfig
					&& name.equals(((CityConfig) list.getAdapter().getItem(i)).cityName))
				list.performItemClick(null, i, i);
	}
}
