/*
 * Drives check-ins and the who-came-here lists on a fresh phone. A tap on a place with a location
 * fix checks in. A faked far GPS fix turns the same button into looking on, and each action raises
 * the detail's visit count by one. Ten looks added before the list opens give two pages, newest
 * first. A company with no visits shows the empty view, whose own button checks in and reloads
 * both the list and the detail's count. checkIn handles the dialog pair: first the question with
 * its text box, then the success dialog, whose message it returns.
 */
package com.valvaria.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import com.valvaria.activity.BusinessCompanyDetailActivity;
import com.valvaria.activity.BusinessCompanyListActivity;
import com.valvaria.activity.BusinessEntityDetailActivity;
import com.valvaria.activity.Phone;
import com.valvaria.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 3 (check in: at the place, type 7; away, type 8) and 4 (who came here). */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest extends UserSteps {
	/** The check-in dialog: its question, then the words sent; waits for the success dialog and closes it. */
	private String checkIn(String question, String words, String success) {
		// The question dialog is known by its OK button and the success dialog by its cancel
		// button.
		waitDialog(R.id.snsBuildCheckOk);
		assertEquals(question, dialogText(R.id.snsBuildCheckHint));
		((EditText) phone.dialog().findViewById(R.id.snsBuildCheckMsg)).setText(words);
		phone.dialog().findViewById(R.id.snsBuildCheckOk).performClick();
		waitDialog(R.id.cancel);
		assertEquals(success, dialogText(R.id.snsBuildCheckHint));
		String msg = dialogText(R.id.snsBuildCheckMsg);
		phone.dialog().findViewById(R.id.cancel).performClick();
		// Lets the closed dialog's work finish before the next step.
		phone.run(100);
		return msg;
	}

	@Test
	public void checkIns() throws Exception {
		phone = new Phone();
		toMap();

		// 3: the bubble of 西湖文化广场, by the cell tower beside it: check in (7)
		touch(20010, 25180, 0);
		assertEquals("西湖文化广场", text(R.id.bubbleName));
		phone.waitFix();
		phone.click(R.id.checkIn);
		// The first visit: the message counts it and names the place's lord.
		assertEquals("这是你第1次来到西湖文化广场。这里的楼主是alice。", checkIn("你想在西湖文化广场签到吗?", "到此一游", "签到成功!"));

		// 3: away from the city (a GPS fix in Beijing) the detail's button only looks on (8); the count follows
		Location far = new Location(LocationManager.GPS_PROVIDER);
		far.setLatitude(39.9);
		far.setLongitude(116.4);
		far.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(far);
		phone.click(R.id.bubbleName);
		phone.until(BusinessEntityDetailActivity.class);
		phone.until("the count", () -> rows(R.id.listMenu).contains("有谁来过(4)"));
		phone.click(R.id.checkIn);
		// The look counts as a second visit and raises the count from 4 to 5.
		assertEquals("这是你第2次来到西湖文化广场。这里的楼主是alice。", checkIn("你想在西湖文化广场强势围观吗?", "", "围观成功!"));
		phone.until("the new count", () -> rows(R.id.listMenu).contains("有谁来过(5)"));

		// 4: who came here, with the lord, newest first, ten a page (after 10 more looks by demo)
		before(10, (i, l) -> new SNSService4Building(l).buildCheckIn(SNSData4User.getSNSSelfUser(), "hz", 1001, 0, "", 8, 0));
		pick(R.id.listMenu, 1);
		phone.until(SNSActivity4BuildCheckList.class);
		// Ten entries on page 1 plus the 'more' row make 11.
		phone.until("page 1 and 'more'", () -> count(R.id.checkList) == 11);
		assertEquals("楼主:alice", text(R.id.lordName));
		assertEquals("又来了", text(R.id.lordContent));
		// Newest first: the look just added leads, its numbered name followed by its message.
		assertEquals("[1. demo, 在这里强势围观。]", rows(R.id.checkList).subList(0, 2).toString());
		scrollToEnd(R.id.checkList);
		// The five earlier visits plus the ten looks put entry 15 on page 2.
		phone.until("page 2", () -> rows(R.id.checkList).contains("15. alice"));
		assertTrue(rows(R.id.checkList).contains("湖边散步真舒服"));
		phone.back();

		// 4: a company nobody came to: check in from its empty list, which reloads; so does the detail's count
		pick(R.id.listMenu, 0);
		phone.until(BusinessCompanyListActivity.class);
		phone.until("the companies", () -> rows(R.id.nameList).size() > 0);
		pick(R.id.nameList, 0);
		phone.until(BusinessCompanyDetailActivity.class);
		phone.until("the count", () -> rows(R.id.listMenu).contains("有谁来过(0)"));
		pick(R.id.listMenu, 0);
		phone.until(SNSActivity4BuildCheckList.class);
		phone.until("nobody", () -> phone.top().findViewById(R.id.nothing).getVisibility() == View.VISIBLE);
		assertEquals("无人问津", text(R.id.hint1));
		// The empty view's own check-in button.
		phone.click(R.id.checkIn2);
		assertEquals("这是你第1次来到浙江省科技馆。", checkIn("你想在浙江省科技馆强势围观吗?", "", "围观成功!"));
		// After the check-in, the list reloads with its first visit.
		phone.until("the reloaded list", () -> rows(R.id.checkList).contains("1. demo"));
		assertTrue(rows(R.id.checkList).contains("在这里强势围观。"));
		assertEquals(View.GONE, phone.top().findViewById(R.id.nothing).getVisibility());
		phone.back();
		phone.until(BusinessCompanyDetailActivity.class);
		phone.until("the new count", () -> rows(R.id.listMenu).contains("有谁来过(1)"));
	}
}
