/*
 * Drives FirstLoginActivity against the server that ServerTestCase provides, reached through its
 * route objects. Each test starts from the application Phone.sim() returns, with
 * disclaimer_show_flag already saved, and builds a fresh activity. The SMS test requests a code,
 * logs in with the code the server recorded, hands over to MainActivity and checks its session.
 * The bad-input test checks each refusal toast. The one-click test confirms the dialog and lets
 * MainActivity sign in with the operator token.
 */
package com.bridevex.dingweiqinren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bridevex.Host;
import com.bridevex.ServerTestCase;
import com.bridevex.dingweiqinren.Constants;
import com.bridevex.dingweiqinren.MainActivity;
import com.bridevex.dingweiqinren.Phone;
import com.bridevex.dingweiqinren.R;
import com.bridevex.framework.utils.MD5;
import com.bridevex.stubserver.Access;
import com.bridevex.stubserver.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstLoginActivityTest extends ServerTestCase {

	private Application app;
	private FirstLoginActivity screen;

	@Before
	public void phone() {
		Host.allowActivityGroup();
		app = Phone.sim();
		// Written before the activity is built, so its creation already sees the flag.
		app.getSharedPreferences("login_account", 0).edit().putString("disclaimer_show_flag", "1").commit();
		// MainActivity opens it when the automatic login fails
		screen = Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
	}

	private void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Compares only the latest toast, so the wait ends once the given text is the newest one; the
	 * limit is 10.
	 */
	private void toast(final String text) throws Exception {
		Phone.until("toast " + text, 10, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void smsCodeLoginSignsInWithItsToken() throws Exception {
		String user = "13800000081";
		type(R.id.login_account_edt, user);
		View getCode = screen.findViewById(R.id.login_dt_password);
		// An 11-digit number enables the code button; clicking it disables the button while the
		// countdown runs.
		assertTrue(getCode.isEnabled());
		getCode.performClick();
		assertFalse(getCode.isEnabled());
		toast(app.getString(R.string.str_first_login_waitingsms));
		// The pattern accepts 50 to 59, so the countdown is checked within its first ten steps.
		Phone.until("countdown", 5, () -> Phone.text(screen.getWindow().getDecorView(), R.id.count_down).matches("5[0-9]"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.count_down).getVisibility());

		// The code the server recorded for this number is typed in as the password.
		type(R.id.login_password_edt, server.route(Accounts.class).sms(user));
		screen.findViewById(R.id.login_login).performClick();
		Phone.until("main", 10, screen::isFinishing);
		assertFalse(app.getSharedPreferences("login_account", 0).getString("sms_token", "").isEmpty()); // saved first
		Intent next = Phone.started(MainActivity.class);
		assertEquals(1, next.getIntExtra("sms_login", 0));
		assertEquals(user, app.getSharedPreferences("login_account", 0).getString("sms_account", ""));

		// Starting the recorded intent makes MainActivity sign in with sms_login 1. login_type 1
		// marks the SMS method, and the server maps the saved session id back to the number.
		Phone.start(next);
		Phone.until("login", 20, () -> Constants.LOGIN_FLAG == 1);
		assertEquals(1, app.getSharedPreferences("login", 0).getInt("login_type", 0));
		String session = app.getSharedPreferences(app.getPackageName(), 0).getString("x-session-id", "");
		assertEquals(user, server.store.user(session));
	}

	@Test
	public void badInputIsRefused() throws Exception {
		View getCode = screen.findViewById(R.id.login_dt_password);
		// With no saved account the button starts disabled, and ten digits keep it disabled.
		assertFalse(getCode.isEnabled()); // no saved number
		type(R.id.login_account_edt, "1380000008");
		assertFalse(getCode.isEnabled());
		type(R.id.login_account_edt, "");
		// The empty account is refused first; then, with a valid account, the empty password is
		// refused.
		screen.findViewById(R.id.login_login).performClick();
		toast(app.getString(R.string.str_first_login_account_tip));
		type(R.id.login_account_edt, "13800000082");
		assertTrue(getCode.isEnabled());
		screen.findViewById(R.id.login_login).performClick();
		toast(app.getString(R.string.str_first_login_pass_tip));
		type(R.id.login_password_edt, "12345");
		getCode.performClick(); // a code request and a login at once: each reaches its own service
		screen.findViewById(R.id.login_login).performClick();
		// showedToast looks at every toast shown, so the two answers may arrive in either order.
		Phone.until("both answers", 10, () -> ShadowToast.showedToast("验证码错误") // the server's description
				&& ShadowToast.showedToast(app.getString(R.string.str_first_login_waitingsms)));
		// A recorded code shows the code request reached the server even though the login failed.
		assertNotNull(server.route(Accounts.class).sms("13800000082"));
		assertFalse(screen.isFinishing());
		// A failed login neither finishes the screen nor starts anything.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void oneClickLoginUsesTheOperatorToken() throws Exception {
		// A saved sms_account is read when the activity is created, hence the rebuild, and it
		// fills the account field.
		app.getSharedPreferences("login_account", 0).edit().putString("sms_account", "13800000083").commit();
		screen = Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
		assertEquals("13800000083", Phone.text(screen.getWindow().getDecorView(), R.id.login_account_edt));
		screen.findViewById(R.id.login_one).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.str_login_dt_msg), shadowOf(confirm).getMessage());
		// The negative button is the one that goes ahead with the one-click login.
		Phone.press(confirm, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(screen.isFinishing());
		Intent next = Phone.started(MainActivity.class);
		// One-click login passes no sms_login extra to MainActivity.
		assertFalse(next.hasExtra("sms_login"));

		// the operator learns the SIM's number from the token-request SMS
		server.route(Access.class).sim(MD5.toMD5(Phone.imsi.getBytes()).toUpperCase(), "13800000083");
		Phone.start(next);
		Phone.until("login", 30, () -> Constants.LOGIN_FLAG == 1);
		// login_type 2 marks the one-click method, and the access token is saved.
		assertEquals(2, app.getSharedPreferences("login", 0).getInt("login_type", 0));
		assertFalse(app.getSharedPreferences(app.getPackageName(), 0).getString("accessToken", "").isEmpty());
	}
}
