/*
 * Unit checks of CommonUtil's byte, string, geometry and network helpers, run under Robolectric
 * because the APN check needs a ConnectivityManager; each test pins the output to known values
 * instead of only testing round trips.
 */
package com.valvaria.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

	@Test
	public void intBytesRoundTripLittleEndian() throws Exception {
		// Zero, the sign bit and both extremes are included, so a round trip that lost the sign or
		// the top byte would fail.
		for (int v : new int[] { 0, 1, -1, -100, 12345678, Integer.MAX_VALUE, Integer.MIN_VALUE })
			assertEquals(v, CommonUtil.byteArray4ToInt(CommonUtil.Int2Byte(v)));
		// 0x01020304 comes out lowest byte first, so the layout is little-endian.
		assertArrayEquals(new byte[] { 4, 3, 2, 1 }, CommonUtil.Int2Byte(0x01020304));
		assertEquals(0x01020304, CommonUtil.byteArray4ToInt(new byte[] { 4, 3, 2, 1 }));
	}

	@Test
	public void utf16HeadReadsLittleEndian() throws Exception {
		byte[] raw = "aladdin".getBytes("UTF-16LE");
		// UTF-16LE gives two bytes per character and no byte-order mark: 14 bytes for seven
		// characters.
		assertEquals(14, raw.length);
		// Java's UTF-16 decoder reads big-endian when there is no byte-order mark, so this passes
		// only if the returned bytes carry a little-endian mark or have been swapped.
		assertEquals("aladdin", new String(CommonUtil.bytesToUTF16Bytes_addHead(raw), "UTF-16"));
	}

	@Test
	public void md5AndENOrDigit() {
		// The digest is expected as 32 lowercase hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtil.MD5Encryption("abc"));
		assertTrue(CommonUtil.isENOrDigit("abcXYZ019"));
		assertFalse(CommonUtil.isENOrDigit("ab c"));
		assertFalse(CommonUtil.isENOrDigit("ab_c"));
		assertFalse(CommonUtil.isENOrDigit("用户1"));
		// The empty string is rejected, so at least one character is needed.
		assertFalse(CommonUtil.isENOrDigit(""));
	}

	@Test
	public void lineCrossRect() {
		// The rectangle spans 0 to 768 on both axes; a horizontal line through its middle and a
		// diagonal through it both cross it.
		assertTrue(CommonUtil.isLineCrossRect(-100, 384, 900, 384, 0, 0, 768, 768));
		assertTrue(CommonUtil.isLineCrossRect(-10, -10, 1000, 1000, 0, 0, 768, 768));
		// This segment stays at x of -10 or less, left of the rectangle.
		assertFalse(CommonUtil.isLineCrossRect(-100, -100, -10, 900, 0, 0, 768, 768));
		// 包围盒相交,线段却从角外经过
		assertFalse(CommonUtil.isLineCrossRect(-100, 50, 50, -100, 0, 0, 768, 768));
	}

	@Test
	public void apnTypeFromActiveNetwork() {
		Context ctx = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(mobile).setExtraInfo("cmwap");
		shadowOf(cm).setActiveNetworkInfo(mobile);
		assertEquals(CommonUtil.ConnectType.CMWAP, CommonUtil.getCurrentUsedAPNType(ctx));

		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// Wi-Fi, with no extra info set, maps to CMNET.
		assertEquals(CommonUtil.ConnectType.CMNET, CommonUtil.getCurrentUsedAPNType(ctx));
	}
}
