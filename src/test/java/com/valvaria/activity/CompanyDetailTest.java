/*
 * Opens two company results from the map search through KeywordSearchTest.detail and compares
 * every text on each detail screen in layout order, including the visitor count in 有谁来过(n).
 * Between searches, two backs leave the detail and the result list to return to the map. The
 * second company then goes through EntityDetailTest.buttons for its map actions.
 */
package com.valvaria.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompanyDetailTest {
	@Test
	public void showsACompanyAndItsButtons() throws Exception {
		Phone phone = new Phone();
		phone.toMap(null);
		Activity d = KeywordSearchTest.detail(phone, "星巴克", 0, BusinessCompanyDetailActivity.class);
		assertEquals(asList("星巴克咖啡", "收藏", "地址:杭州市西湖区文三路477号华星科技大厦", "057188230102", "查看地图", "搜周边", "签到",
				"到这里去", "从这里出发", "有谁来过(0)", "短信分享"), Phone.texts(d.getWindow().getDecorView()));
		phone.back();
		phone.back();
		d = KeywordSearchTest.detail(phone, "海底捞", 0, BusinessCompanyDetailActivity.class);
		assertEquals(asList("海底捞火锅", "收藏", "地址:杭州市下城区延安路530号银泰百货", "057185001202", "查看地图", "搜周边", "签到",
				"到这里去", "从这里出发", "有谁来过(1)", "短信分享"), Phone.texts(d.getWindow().getDecorView()));
		EntityDetailTest.buttons(phone, d, "海底捞火锅");
	}
}
