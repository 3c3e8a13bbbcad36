/*
 * Checks where "my position" puts the map. First it uses the cell-tower fix the app asks for at
 * start, then a simulated GPS fix. Last comes a network fix that the app rejects with a toast,
 * leaving the centre unchanged. Fixes are built from the city's linear lat/lng formula, so a
 * level-0 pixel goes in and the test can predict where the man is drawn. The GPS provider is
 * enabled before the Phone and the map exist.
 */
package com.valvaria.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;

import com.valvaria.util.MapUtil;
import com.valvaria.vo.CityConfig;
import com.valvaria.vo.GPSInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job: my position, from the cell tower at the start and from the device's location providers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPositionTest {
	private Phone phone;

	@Test
	public void myPositionCentresTheMapOnTheMan() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Enabled before the map is built, so the provider is already on when the map starts.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		phone = new Phone();
		MapShowActivity map = phone.toMap(null);
		// the root map's start asked the location service for cell 4321/1234: level-0 20040,25270
		phone.waitFix();
		myPosition(20040, 25270);
		Bitmap man = BitmapFactory.decodeResource(map.getResources(), R.drawable.man), dot = Bitmap.createBitmap(1, 1,
				Bitmap.Config.RGB_565);
		dot.eraseColor(man.getPixel(man.getWidth() / 2, man.getHeight() / 2));
		int[] p = MapUtil.getBigMapPosPixelFromAbsMap(OnMap.centre()[0], OnMap.centre()[1]);
		// The man's middle pixel must show half a man's height above the centre's map pixel. dot
		// carries the expected colour through an RGB_565 bitmap.
		phone.until("the man drawn in the middle", () -> dot.getPixel(0, 0) == MapUtil.getBigMapCache().getPixel(p[0], p[1] - man.getHeight() / 2));

		// the GPS reports the station 城站
		shadowOf(lm).simulateLocation(at(LocationManager.GPS_PROVIDER, 22300, 25600));
		// run(0) still does one step, and that step lets the main looper deliver the simulated
		// location to the app.
		phone.run(0);
		myPosition(22300, 25600);

		// now only the network provider; leaving the map and coming back registers it
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		phone.menu("版本信息");
		phone.back();
		phone.until(MapShowActivity.class);
		// The centre before the rejected fix; pressing the button must leave it unchanged.
		int[] c = OnMap.centre();
		// A fix far from the earlier points, which the app judges to lie outside the current city.
		shadowOf(lm).simulateLocation(at(LocationManager.NETWORK_PROVIDER, 150000, 25600));
		phone.run(0);
		phone.click(R.id.myPositionBt);
		assertEquals("你现在不在当前城市中,无法给你定位...", phone.toast());
		// 300 ms give any move of the map time to begin, so an unchanged centre afterwards means
		// no move took place.
		phone.run(300);
		assertArrayEquals(c, OnMap.centre());
	}

	/**
	 * Presses "my position" and waits for the map's centre to reach the man, drawn where the city's
	 * lat/lng formula puts the fix: near the level-0 point (level 2: a quarter).
	 */
	private void myPosition(int x0, int y0) {
		phone.click(R.id.myPositionBt);
		// The fix is converted back to pixels at the current level. The formula's rounding keeps
		// it only near x0/4, y0/4, hence the 16-pixel tolerance.
		int[] man = MapUtil.convertLL2MapPixel(GPSInfo.getGPSInfo().getLat(), GPSInfo.getGPSInfo().getLng());
		assertTrue(Math.abs(man[0] - x0 / 4) < 16 && Math.abs(man[1] - y0 / 4) < 16);
		// The wait ends only when the map has reached the man and its move thread has stopped, so
		// the next step starts from rest.
		phone.until("the map at " + x0 + "," + y0, () -> Arrays.equals(man, OnMap.centre()) && !OnMap.moving());
	}

	private static Location at(String provider, int x0, int y0) {
		CityConfig c = CityConfig.CITY_CONFIG;
		Location l = new Location(provider);
		// The formula runs forward from the level-0 pixel, lat = latIntercept + latX*x0 + latY*y0,
		// so the fix lands where myPosition expects the man.
		l.setLatitude(c.latIntercept + c.latX * x0 + c.latY * y0);
		l.setLongitude(c.lngIntercept + c.lngX * x0 + c.lngY * y0);
		// The fix carries the current wall time, like a fresh reading.
		l.setTime(System.currentTimeMillis());
		return l;
	}
}
