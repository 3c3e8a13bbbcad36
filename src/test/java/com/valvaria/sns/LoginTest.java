/*
 * Drives the register and login screen under Robolectric on a phone with a fixed device id. It
 * checks the screen's own input rules and the server's refusals, then the generated name, then
 * refusals in login mode, and ends with a registration reached from the map menu, checked in the
 * saved preferences and the centre. submit fills both fields on whichever register/login activity
 * is on top, presses one button and waits for the given toast, so each call relies on that screen
 * still being on top.
 */
package com.valvaria.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.valvaria.activity.MapShowActivity;
import com.valvaria.activity.Phone;
import com.valvaria.activity.R;
import com.valvaria.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 1 on a phone no account is bound to: the login / register screen, its rules, the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends UserSteps {
	private void submit(int button, String name, String pwd, String toast) {
		Activity a = phone.top(SNSActivity4UserRegOrLogin.class);
		((EditText) a.findViewById(R.id.snsUserName)).setText(name);
		((EditText) a.findViewById(R.id.snsUserPwd)).setText(pwd);
		phone.click(button);
		waitToast(toast);
	}

	@Test
	public void registerAndLogInOnTheScreen() throws Exception {
		phone = new Phone();
		Context app = RuntimeEnvironment.getApplication();
		// The id is set before launch so that start-up sees it; the test then expects the register
		// screen rather than the map.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000099");
		phone.launch();
		Activity a = phone.until(SNSActivity4UserRegOrLogin.class);
		assertEquals("注册页面", text(R.id.title));

		// the rules the screen checks, then the server's refusals: a taken name, an illegal name
		submit(R.id.register, "a", "abc", "用户名必须多于2个字母!");
		submit(R.id.register, "carol", "ab", "密码必须大于3位!");
		submit(R.id.register, "Alice", "abc123", "用户名已被他人使用...");
		submit(R.id.register, "admin7", "abc123", "用户名存在非法字符...");

		// the automatic name
		phone.click(R.id.autoUserName);
		// The generated name is 'u' plus six digits, so only its pattern can be asserted, while
		// the password filled in beside it is fixed.
		assertTrue(((EditText) a.findViewById(R.id.snsUserName)).getText().toString().matches("u\\d{6}"));
		assertEquals("123456", ((EditText) a.findViewById(R.id.snsUserPwd)).getText().toString());

		// switch to logging in: a wrong password, an unknown user
		phone.click(R.id.statusSwitch);
		assertEquals("登录页面", text(R.id.title));
		assertEquals(View.VISIBLE, a.findViewById(R.id.login).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.register).getVisibility());
		submit(R.id.login, "alice", "alice99", "帐户或密码错误...");
		submit(R.id.login, "nobody", "abc123", "帐户被禁止...");

		// no account yet: the map's login-gated centre asks first; a new account, saved, with the welcome
		phone.back();
		// Backing out leaves the user with no account, so asking for the centre from the map must
		// lead back to this screen.
		toMap();
		phone.menu("个人中心");
		phone.until(SNSActivity4UserRegOrLogin.class);
		((EditText) phone.top().findViewById(R.id.snsUserNickNameInput)).setText("小卡");
		((EditText) phone.top().findViewById(R.id.snsUserName)).setText("carol");
		((EditText) phone.top().findViewById(R.id.snsUserPwd)).setText("carol1");
		phone.click(R.id.register);
		phone.until(MapShowActivity.class);
		waitToast("欢迎你,小卡!");
		// waitToast only catches the latest toast, so showedToast checks that the earlier
		// verification toast was also shown.
		assertTrue(ShadowToast.showedToast("验证用户成功，欢迎使用E都市地图!"));
		SharedPreferences sp = app.getSharedPreferences("userconfig", 0);
		assertEquals("carol", sp.getString("username", ""));
		// The password is saved as its MD5 digest rather than as typed, so the check hashes the
		// same text with the app's own helper.
		assertEquals(CommonUtil.MD5Encryption("carol1"), sp.getString("password", ""));
		phone.menu("个人中心");
		phone.until(SNSActivity4UserCenter.class);
		assertEquals("carol", text(R.id.userName));
	}
}
