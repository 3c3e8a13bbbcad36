/*
 * Logs in a saved account at start-up and walks through the account settings. Each field is edited
 * and saved through one modify screen. The password change checks the old password, and an expired
 * session is refused once, renews its key and then saves. modify counts toasts before saving, so a
 * toast repeating the last text still counts as new.
 */
package com.valvaria.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.valvaria.activity.MapShowActivity;
import com.valvaria.activity.Phone;
import com.valvaria.activity.R;
import com.valvaria.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1 (login at start with the saved account, S_0_Init's welcome), job 10 (account settings) and an expired key. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest extends UserSteps {
	/** Opens a row of the settings, enters a value (edit != 0) and saves; waits for the toast. */
	private void modify(int row, int edit, String value, String toast) {
		// A refused save leaves the modify screen open, so the next call edits it in place instead
		// of opening the row again.
		if (!(phone.top() instanceof SNSActivity4UserInfoModify)) {
			phone.click(row);
			phone.until(SNSActivity4UserInfoModify.class);
		}
		if (edit != 0)
			((EditText) phone.top().findViewById(edit)).setText(value);
		int toasts = phone.toasts();
		phone.click(R.id.save);
		phone.waitToast(toast, toasts);
		// a save the server took closes the screen (after its toast): back on the settings
		if (toast.endsWith("成功..."))
			phone.until(SNSActivity4UserInfo.class);
	}

	@Test
	public void settings() throws Exception {
		phone = new Phone();
		phone.ranBefore("alice", "alice88", "hz");
		phone.launch();
		phone.until(MapShowActivity.class);

		// 1: the saved account logs in on the map, which shows S_0_Init's welcome
		waitToast("欢迎你,小红!你的城市:杭州");
		assertEquals("alice", SNSData4User.getSNSSelfUser().getName());

		// 10: the settings: nickname, sex, age, QQ, e-mail, city
		phone.menu("个人中心");
		phone.until(SNSActivity4UserCenter.class);
		pick(R.id.listMenu, 2);
		phone.until(SNSActivity4UserInfo.class);
		assertEquals("小红", text(R.id.userNick));
		assertEquals("女", text(R.id.userSex));
		modify(R.id.userNickLay, R.id.userNick, "红红", "修改个人信息成功...");
		// The age written in words is refused; the screen stays open and the next call types 23
		// into it.
		modify(R.id.userAgeLay, R.id.userAge, "二十", "年龄必须是数字...");
		modify(R.id.userAgeLay, R.id.userAge, "23", "修改个人信息成功...");
		modify(R.id.userQQLay, R.id.userQQ, "20002", "修改个人信息成功...");
		modify(R.id.userMailLay, R.id.userMail, "hong@example.com", "修改个人信息成功...");
		modify(R.id.userCityLay, R.id.userCity, "宁波", "修改个人信息成功...");
		// Sex has no text field, so the boy option is clicked first and modify only saves.
		phone.click(R.id.userSexLay);
		phone.until(SNSActivity4UserInfoModify.class);
		phone.top().findViewById(R.id.userSexBoy).performClick();
		modify(R.id.userSexLay, 0, null, "修改个人信息成功...");
		// The settings' visible texts in order: the new values, with the password masked.
		assertEquals("[alice, 昵称, 红红, 密码, ******, 性别, 男, 年龄, 23, 城市, 宁波, 邮箱, hong@example.com, QQ, 20002]",
				Phone.texts(phone.top().getWindow().getDecorView()).toString());

		// 10: the password: a wrong old one is refused, then changed and saved
		phone.click(R.id.userPWDLay);
		phone.until(SNSActivity4UserInfoModify.class);
		((EditText) phone.top().findViewById(R.id.userPWD)).setText("alice99");
		modify(R.id.userPWDLay, R.id.userOldPWD, "alice00", "原始密码错误,请重试...");
		modify(R.id.userPWDLay, R.id.userOldPWD, "alice88", "密码修改成功...");
		// The saved password is the MD5 of the new one.
		assertEquals(CommonUtil.MD5Encryption("alice99"),
				RuntimeEnvironment.getApplication().getSharedPreferences("userconfig", 0).getString("password", ""));

		// an expired key: the call is refused, the app logs in again (with the new password) and the retry works
		stubs.StubServer.start().expireSessions();
		String key = SNSData4User.getSNSSelfUser().getKey();
		modify(R.id.userCityLay, R.id.userCity, "杭州", "登录已超时,请重新尝试...");
		assertTrue(phone.top() instanceof SNSActivity4UserInfoModify);
		phone.until("the new key", () -> !key.equals(SNSData4User.getSNSSelfUser().getKey()));
		// With edit 0, the 杭州 typed on the refused try is sent again, now under the new key.
		modify(R.id.userCityLay, 0, null, "修改个人信息成功...");
		assertEquals("杭州", text(R.id.userCity));
	}
}
