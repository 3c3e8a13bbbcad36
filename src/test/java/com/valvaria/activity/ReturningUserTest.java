/*
 * Starts the app over prefs from an earlier run and checks three outcomes. With the saved account
 * it goes straight to the map and logs in. It goes to the city picker when the stub server no
 * longer has the last city. It goes to the picker with a toast when the city's map index cannot be
 * read.
 */
package com.valvaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.valvaria.sns.SNSData4User;
import com.valvaria.vo.CityConfig;
import com.valvaria.vo.ConfigList;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start-up of a phone where the app ran before: its saved account and last city. */
@RunWith(RobolectricTestRunner.class)
public class ReturningUserTest {
	@Test
	public void theSavedAccountAndLastCityGoStraightToTheMap() throws Exception {
		Phone phone = new Phone();
		// The prefs are written before launch, so the app finds them at its first read.
		phone.ranBefore("alice", "alice88", "hz");
		phone.launch();
		phone.until(MapShowActivity.class);
		phone.until("the login", () -> SNSData4User.getSNSSelfUser().isLogin());
		// Only the map is on the stack: no start-up screen is left below it.
		assertEquals(1, phone.stack.size());
		assertEquals("hz", CityConfig.CITY_CONFIG.cityCode);
		assertEquals("小红", SNSData4User.getSNSSelfUser().getNickName());
	}

	@Test
	public void aLastCityTheServerRemovedLeadsToThePicker() throws Exception {
		Phone phone = new Phone();
		phone.ranBefore("alice", "alice88", "hz");
		// The server is changed after the constructor has reset it and before launch.
		stubs.StubServer.start().addCity("sh", "上海");
		stubs.StubServer.start().removeCity("hz");
		phone.launch();
		BusinessCitySelectActivity picker = phone.until(BusinessCitySelectActivity.class);
		assertEquals("[S, 上海]", Phone.texts(picker.findViewById(R.id.cityList)).toString());
	}

	@Test
	public void aLastCityWhoseMapIndexCannotBeReadLeadsToThePickerWithTheCities() throws Exception {
		Phone phone = new Phone();
		phone.ranBefore("alice", "alice88", "hz");
		// A directory at the index file's path makes it unreadable as a file.
		new File(Environment.getExternalStorageDirectory(), "map/hz/cache.index").mkdirs();
		phone.launch();
		BusinessCitySelectActivity picker = phone.until(BusinessCitySelectActivity.class);
		assertEquals("初始化城市数据失败!", phone.toast());
		CityConfig[] handed = ((ConfigList) picker.getIntent().getSerializableExtra("DATA")).getConfigs();
		// The picker still receives the cities, with the last city first.
		assertEquals("hz", handed[0].cityCode);
	}
}
