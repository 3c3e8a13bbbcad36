/*
 * Walks one long session on the sample map, logged in at start as the demo account. It digs once
 * for a treasure and once for nothing, then seeds further history straight through the app's
 * services. It then checks the centre's counts, pages through footprints and treasures, deletes
 * treasures, and switches to another account. Each step reads the screen the step before left on
 * top, and later counts include what earlier steps added, so the steps only hold in this order.
 */
package com.valvaria.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.valvaria.activity.BusinessCompanyDetailActivity;
import com.valvaria.activity.BusinessEntityDetailActivity;
import com.valvaria.activity.Phone;
import com.valvaria.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 (login at start by the phone's IMEI), 2 (dig), 7-9 (centre, footprints, treasures) and 11 (switch account). */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest extends UserSteps {
	@Test
	public void centre() throws Exception {
		phone = new Phone();
		toMap();

		// 1: logged in at start as the account bound to the IMEI, and saved
		SNSData4User me = SNSData4User.getSNSSelfUser();
		assertTrue(me.isLogin());
		assertEquals("demo", me.getName());
		assertEquals("demo", RuntimeEnvironment.getApplication().getSharedPreferences("userconfig", 0).getString("username", ""));

		// 2: dig at the treasure 7001, confirm, the animation, the treasure; continue, dig where there is nothing, stop
		phone.menu("挖宝");
		assertEquals("请点击地图进行挖宝活动!", phone.toast());
		touch(20100, 25300, 0);
		// button1 is the dialog's positive button, which confirms the dig at the touched spot.
		phone.dialog().findViewById(android.R.id.button1).performClick();
		phone.run(0);
		// run(0) lets the queued main-thread work go first, so the view with id 1000 must now be
		// on the top activity.
		assertNotNull(phone.top().findViewById(1000));
		waitDialog(R.id.giftInfo);
		assertEquals("恭喜你挖到了电影票两张!由万达影城提供。", dialogText(R.id.giftInfo));
		phone.dialog().findViewById(R.id.continueDig).performClick();
		touch(19600, 25234, 0);
		waitDialog(R.id.giftInfo);
		assertEquals("这里什么也没有,换个地方再挖挖看吧!", dialogText(R.id.giftInfo));
		phone.dialog().findViewById(R.id.stopDig).performClick();
		// the menu enters dig mode and, picked again, leaves it
		phone.menu("挖宝");
		phone.menu("挖宝");
		assertEquals("您已退出挖宝活动!", phone.toast());

		// what demo did before: 11 check-ins at 红星大酒店, 10 more treasures dug
		before(11, (i, l) -> new SNSService4Building(l).buildCheckIn(me, "hz", 1005, 0, "", 7, 0));
		// The i passed to each call indexes this table, so the ten digs happen at these ten spots
		// in order, each finished before the next starts.
		int[][] t = { { 20700, 25250 }, { 19600, 24850 }, { 21400, 25400 }, { 18000, 28500 }, { 18600, 28500 },
				{ 19200, 28500 }, { 19800, 28500 }, { 20400, 28500 }, { 21000, 28500 }, { 21600, 28500 } };
		before(t.length, (i, l) -> new SNSService4User(l).getGift(me, "hz", t[i][0], t[i][1]));

		// 7: the centre: counts, the newest check-in opens its place
		phone.menu("个人中心");
		phone.until(SNSActivity4UserCenter.class);
		// The count row is waited for, not asserted at once, because the centre fills its menu
		// only after its data arrives.
		phone.until("the counts", () -> rows(R.id.listMenu).contains("我的足迹(12)"));
		assertEquals("demo", text(R.id.userName));
		// 11 treasures: the one dug above plus the ten seeded; the oldest, the first dig, later
		// shows as row 11.
		assertTrue(rows(R.id.listMenu).contains("我的宝贝(11)"));
		assertEquals("最新签到:红星大酒店", text(R.id.newestCheckIn));
		phone.click(R.id.newestCheckIn);
		phone.until(BusinessEntityDetailActivity.class);
		phone.until("the place", () -> text(R.id.entityname).equals("红星大酒店"));
		phone.back();

		// 8: footprints, newest first, ten a page; the end loads the rest; a row opens its place
		pick(R.id.listMenu, 0);
		phone.until(SNSActivity4UserCheckList.class);
		// count reads the adapter, so ten footprints plus the row for the next page make 11.
		phone.until("page 1 and 'more'", () -> count(R.id.checkList) == 11);
		assertEquals("1. 红星大酒店", rows(R.id.checkList).get(0));
		scrollToEnd(R.id.checkList);
		phone.until("page 2", () -> rows(R.id.checkList).contains("12. 海底捞火锅"));
		assertTrue(rows(R.id.checkList).contains("火锅很赞"));
		// Position 11 is the twelfth and oldest footprint, brought in with page 2, and it opens a
		// company detail rather than an entity one.
		pick(R.id.checkList, 11);
		phone.until(BusinessCompanyDetailActivity.class);
		assertEquals("海底捞火锅", text(R.id.companyname));
		// Two backs: out of the detail, then out of the footprint list to the centre, where the
		// next pick is made.
		phone.back();
		phone.back();

		// 9: treasures, paged; edit, tick two, delete them; a treasure's detail and its delete
		pick(R.id.listMenu, 1);
		phone.until(SNSActivity4UserGiftList.class);
		ListView gifts = (ListView) phone.top().findViewById(R.id.digList);
		phone.until("page 1 and 'more'", () -> count(R.id.digList) == 11);
		assertEquals("1. 小笼包券", rows(R.id.digList).get(0));
		scrollToEnd(R.id.digList);
		phone.until("page 2", () -> rows(R.id.digList).contains("11. 电影票两张"));
		// Scrolling back to the top makes the list's first two children rows 0 and 1, the ones
		// whose boxes are ticked.
		gifts.setSelection(0);
		// The first edit click shows the check boxes; the second, with two rows ticked, deletes
		// them.
		phone.click(R.id.edit);
		gifts.getChildAt(0).findViewById(R.id.checkBox).performClick();
		gifts.getChildAt(1).findViewById(R.id.checkBox).performClick();
		phone.click(R.id.edit);
		waitToast("宝贝删除成功...");
		phone.run(100);
		// With the first two gone, the third treasure now heads the list.
		assertEquals("1. 水杯", rows(R.id.digList).get(0));
		pick(R.id.digList, 0);
		phone.until(SNSActivity4UserGiftDetail.class);
		assertEquals("水杯", text(R.id.giftName));
		assertEquals("由星巴克咖啡提供", text(R.id.giftContent));
		phone.click(R.id.del);
		phone.until(SNSActivity4UserGiftList.class);
		phone.waitToast("删除宝贝成功...");
		phone.run(100);
		// Deleting from the detail returns to the list with the next treasure first; 11 less 3
		// deleted leaves the 8 the centre then shows.
		assertEquals("1. 雨伞", rows(R.id.digList).get(0));
		phone.back();
		phone.until("the centre's count", () -> rows(R.id.listMenu).contains("我的宝贝(8)"));

		// 11: switch to alice on the login screen; the centre shows her, with the welcome text
		pick(R.id.listMenu, 3);
		Activity login = phone.until(SNSActivity4UserRegOrLogin.class);
		// The screen opens in register mode, so it is switched to login before the fields are
		// filled.
		phone.click(R.id.statusSwitch);
		((EditText) login.findViewById(R.id.snsUserName)).setText("alice");
		((EditText) login.findViewById(R.id.snsUserPwd)).setText("alice88");
		phone.click(R.id.login);
		phone.until(SNSActivity4UserCenter.class);
		phone.until("alice's counts", () -> rows(R.id.listMenu).contains("我的足迹(2)"));
		assertEquals("alice", text(R.id.userName));
		assertEquals("最新签到:西湖文化广场", text(R.id.newestCheckIn));
		assertEquals("欢迎你,小红!你的城市:杭州", phone.toast());
		// Logging in as the other account replaces the saved user name.
		assertEquals("alice", RuntimeEnvironment.getApplication().getSharedPreferences("userconfig", 0).getString("username", ""));
	}
}
