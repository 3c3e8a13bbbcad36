/*
 * Checks that sharing from a detail screen sends plain text made of the name, address and phone:
 * first for a place found by keyword, then for a company found the same way. The helper taps a
 * menu row, drains pending work and reads the last intent the phone recorded.
 */
package com.valvaria.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharePlaceTest {
	@Test
	public void sharesNameAddressAndPhoneAsText() throws Exception {
		Phone phone = new Phone();
		phone.toMap(null);
		assertEquals("西湖文化广场\n地址:杭州市下城区中山北路1号\n电话:057185123456",
				share(phone, KeywordSearchTest.detail(phone, "西湖文化广场", 0, BusinessEntityDetailActivity.class), 2));
		// Two backs leave the first detail before the second search.
		phone.back();
		phone.back();
		assertEquals("西湖书店\n地址:杭州市下城区中山北路1号西湖文化广场\n电话:057185091235",
				share(phone, KeywordSearchTest.detail(phone, "西湖书店", 0, BusinessCompanyDetailActivity.class), 1));
	}

	/** Taps the detail's share row and returns the text the phone was asked to send. */
	private static String share(Phone phone, Activity d, int row) {
		((ListView) d.findViewById(R.id.listMenu)).performItemClick(null, row, row);
		phone.run(0);
		// The newest intent is taken, so an earlier send in the same test cannot match.
		Intent send = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}
}
