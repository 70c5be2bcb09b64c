/*
 * Checks that LogoutActivity shows the sign-in method from login_type. Confirming logout clears
 * accessToken and login_type, starts FirstActivity and finishes with result 1; with login_type 2
 * the screen names one-click login, and the back button just finishes.
 */
package com.bridevex.dingweiqinren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.bridevex.dingweiqinren.FirstActivity;
import com.bridevex.dingweiqinren.Phone;
import com.bridevex.dingweiqinren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutActivityTest {

	@Test
	public void showsHowTheUserSignedInAndLogsOut() throws Exception {
		Application app = Phone.sim();
		// Token and method are saved before the activity is built, since it reads them when
		// created.
		app.getSharedPreferences(app.getPackageName(), 0).edit().putString("accessToken", "t").commit();
		app.getSharedPreferences("login", 0).edit().putInt("login_type", 1).commit();
		// SetupActivity opens it (request 1) from "账号管理"
		LogoutActivity screen = Robolectric.buildActivity(LogoutActivity.class).setup().get();
		assertEquals("账号管理", Phone.text(screen.getWindow().getDecorView(), R.txt.new_title));
		assertEquals("当前登录方式：短信验证码登录", Phone.text(screen.getWindow().getDecorView(), R.id.logout_tip_title));

		screen.findViewById(R.id.logout_btn).performClick();
		// The negative button confirms the logout.
		Phone.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		// The default x tells a token cleared to the empty string apart from a removed key.
		assertEquals("", app.getSharedPreferences(app.getPackageName(), 0).getString("accessToken", "x"));
		// The default -1 shows that 0 was written, not that the key is absent.
		assertEquals(0, app.getSharedPreferences("login", 0).getInt("login_type", -1));
		Phone.started(FirstActivity.class);
		assertTrue(screen.isFinishing());
		assertEquals(1, shadowOf(screen).getResultCode());

		app.getSharedPreferences("login", 0).edit().putInt("login_type", 2).commit();
		screen = Robolectric.buildActivity(LogoutActivity.class).setup().get();
		assertEquals("当前登录方式：一键登录", Phone.text(screen.getWindow().getDecorView(), R.id.logout_tip_title));
		screen.findViewById(R.id.back_btn).performClick();
		assertTrue(screen.isFinishing());
	}
}
