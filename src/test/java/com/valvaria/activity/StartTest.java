/*
 * Starts a fresh phone to the map and checks what start-up leaves behind: the saved login of the
 * account found for the device, the picked city with its index file, and the root map centred at
 * level 2. A second test reports too little free space on the SD card. It expects start-up to stop
 * with a toast and leave no activity.
 */
package com.valvaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Environment;

import com.valvaria.sns.SNSData4User;
import com.valvaria.util.MapUtil;
import com.valvaria.vo.CityConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** Start-up: from the app's icon to the root map of a city. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void newUserGetsTheAccountOfThePhoneAndTheMapOfThePickedCity() throws Exception {
		Phone phone = new Phone();
		MapShowActivity map = phone.toMap(null);

		// U_P_FindUser found demo, bound to this IMEI; the login is saved for the next start
		SharedPreferences prefs = map.getSharedPreferences("userconfig", 0);
		assertEquals("demo", prefs.getString("username", ""));
		assertTrue(SNSData4User.getSNSSelfUser().isLogin());
		// the city picked on the picker, with an index for its bounds: 46881 records of 12 bytes
		assertEquals("hz", CityConfig.CITY_CONFIG.cityCode);
		// 24 header bytes plus 46881 records of 12 bytes gives 562596 bytes.
		assertEquals(24 + 46881 * 12, new File(MapUtil.getMapIndexFilePath("hz")).length());
		// the root map on the city's centre, at level 2
		assertTrue(map.getIntent().getBooleanExtra("Root", false));
		int[] centre = MapUtil.getScreenCenterPixelInAbsMap();
		// The centre 20000,25234 divided by 4 is level-2 pixel 5000,6308.5, so a delta of 1
		// absorbs the rounding.
		assertEquals(20000 / 4, centre[0], 1);
		assertEquals(25234 / 4, centre[1], 1);
	}

	@Test
	public void aFullSdCardEndsTheStart() throws Exception {
		Phone phone = new Phone();
		// The external storage reports only 10000 free and available blocks, which falls under the
		// 64M that start-up demands.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 10000, 10000);
		phone.launch();
		phone.run(200);
		assertEquals("sd卡空间不能少于64M", phone.toast());
		// No activity is left on top, because start-up ended.
		assertEquals(null, phone.top());
	}
}
