/*
 * Covers signing in and registration. A stored password the server refuses makes the main screen
 * start the login screen for request 5001. The login screen first checks its fields locally and
 * shows each error, as well as the server's refusal, in its prompt. A correct sign-in finishes
 * with 5002, and handing that result to the main screen sets LOGIN_FLAG and the session.
 * Registration runs over three pages: number and agreement, then code and password, then a
 * confirmation that finishes with 5006. The login screen then signs the new user in without any
 * typing.
 */
package com.bridevex.framework.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevex.Host;
import com.bridevex.ServerTestCase;
import com.bridevex.dingweiqinren.Constants;
import com.bridevex.dingweiqinren.MainActivity;
import com.bridevex.dingweiqinren.Phone;
import com.bridevex.framework.db.UserDbHandler;
import com.bridevex.framework.fun.other.GetSMSCodeReq;
import com.bridevex.framework.fun.other.UserRegReq;
import com.bridevex.framework.utils.MD5;
import com.bridevex.stubserver.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The 联通/电信 login screen (MainActivity's request 5001) and registration (the login screen's request 5005). */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest extends ServerTestCase {

	private Application app;

	@Before
	public void setUp() {
		app = Phone.sim(Phone.IMSI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // user.db lives on the SD card
	}

	/**
	 * Registers the way the app does: it asks for a code, reads that code back from the test
	 * server and registers with it. It is package-private so PasswordScreensTest can reuse it.
	 */
	static void register(String msisdn, String password) throws Exception {
		new GetSMSCodeReq().doPost(Phone.IMSI, "1.0", msisdn);
		new UserRegReq().doPost(Phone.IMSI, "1.0", msisdn, password, server.route(Accounts.class).sms(msisdn));
	}

	private static View view(Activity screen, String tag) {
		return screen.getWindow().getDecorView().findViewWithTag(tag);
	}

	private static void type(Activity screen, String tag, String text) {
		((EditText) view(screen, tag)).setText(text);
	}

	/**
	 * Waits until the prompt is visible and returns its text; the prompt shows after local checks
	 * and after server replies.
	 */
	private static String prompt(Activity screen) throws Exception {
		Phone.until("the prompt", 20, () -> view(screen, "prompt").getVisibility() == View.VISIBLE);
		return ((TextView) view(screen, "prompt")).getText().toString();
	}

	private static boolean shown(Activity screen, String tag) {
		return view(screen, tag).getVisibility() == View.VISIBLE;
	}

	@Test
	public void rejectedStoredPasswordAsksAgainAndSignsIn() throws Exception {
		Host.allowActivityGroup();
		String user = "18611112222";
		register(user, "secret1");
		// signed in here before with a password changed since
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("userIMSI", Phone.IMSI).putString("userMsisdn", user)
				.putString("userPassword", MD5.toMD5("old-one".getBytes()).toUpperCase()).commit();
		final MainActivity main = (MainActivity) Phone.start(Phone.main());
		// The stored password is refused, so the main screen starts the login screen for a result
		// instead of signing in.
		Phone.until("the login screen", 20, () -> shadowOf(main).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(5001, request.requestCode);
		final UserLoginActivity login = (UserLoginActivity) Phone.start(request.intent);
		RelativeLayout.LayoutParams pwd = (RelativeLayout.LayoutParams) view(login, "pwd").getLayoutParams();
		// The password field is placed to the left of its delete button.
		assertEquals(view(login, "deletePwd").getId(), pwd.getRule(RelativeLayout.LEFT_OF));

		view(login, "submit").performClick();
		assertEquals("请输入联通/电信的手机号码！", prompt(login));
		// A seven-digit number fails the eleven-digit check.
		type(login, "msisdn", "1861111");
		view(login, "submit").performClick();
		assertEquals("请输入11位的手机号码！", prompt(login));
		type(login, "msisdn", user);
		// The delete button for the number appears once the field has text.
		assertTrue(shown(login, "deleteMsisdn"));
		view(login, "submit").performClick();
		assertEquals("请输入您的登录密码！", prompt(login));
		type(login, "pwd", "secret2");
		view(login, "submit").performClick();
		// Right after submit the wait layout shows and the prompt stays hidden until the server
		// answers.
		assertTrue(shown(login, "waitLayout") && !shown(login, "prompt"));
		assertEquals("手机号码或密码不正确，请重新输入！", prompt(login));

		type(login, "pwd", "secret1");
		view(login, "submit").performClick();
		// With the correct password the screen finishes, and its result code is 5002.
		Phone.until("signed in", 20, () -> login.isFinishing());
		assertEquals(5002, shadowOf(login).getResultCode());
		// Robolectric does not pass results between started activities, so the login result is
		// handed to the main screen by the test.
		shadowOf(main).receiveResult(request.intent, 5002, shadowOf(login).getResultIntent());
		assertEquals(1, Constants.LOGIN_FLAG);
		// On the server, the session id now stored in the preferences belongs to this user.
		assertEquals(user, server.store.user(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("x-session-id", "")));
		assertEquals(user, new UserDbHandler(app).getUser().getMsisdn());
		for (Intent sent : shadowOf(app).getBroadcastIntents()) { // the session goes to this app alone
			if (sent.getAction().startsWith(com.bridevex.framework.receiver.other.OtherUserLoginReceiver.ACTION_NAME)) {
				assertEquals(app.getPackageName(), sent.getPackage());
			}
		}

		// the links, and Back answers "cancelled"
		UserLoginActivity other = (UserLoginActivity) Phone.start(new Intent(app, UserLoginActivity.class));
		view(other, "findpwd").performClick();
		assertEquals(FindUserPasswordActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
		view(other, "register").performClick();
		// The register link opens registration for request 5005.
		assertEquals(5005, shadowOf(other).getNextStartedActivityForResult().requestCode);
		other.onBackPressed();
		// Back ends the screen with result 5004.
		assertEquals(5004, shadowOf(other).getResultCode());
	}

	@Test
	public void registrationInThreeStepsThenSignsIn() throws Exception {
		String user = "18622223333";
		final UserLoginActivity login = (UserLoginActivity) Phone.start(new Intent(app, UserLoginActivity.class));
		view(login, "register").performClick();
		ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		final RegisterUserActivity reg = (RegisterUserActivity) Phone.start(request.intent);
		// Registration starts on page 1, with neither step mark shown.
		assertTrue(shown(reg, "page1") && !shown(reg, "page2") && !shown(reg, "ok1") && !shown(reg, "ok2"));

		view(reg, "sendCode").performClick();
		// Without the agreement ticked, sending a code is refused before the number is checked.
		assertEquals("请勾选已阅读并同意《使用协议》", ShadowToast.getTextOfLatestToast());
		((CheckBox) view(reg, "read")).setChecked(true);
		// This number has eleven digits but is still refused, so the check looks at more than the
		// length.
		type(reg, "msisdn", "12345678901");
		view(reg, "sendCode").performClick();
		assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
		type(reg, "msisdn", user);
		view(reg, "sendCode").performClick();
		Phone.until("page 2", 20, () -> shown(reg, "page2"));
		assertTrue(!shown(reg, "page1") && shown(reg, "ok1") && !shown(reg, "ok2"));
		Phone.until("the code", 20, () -> "短信验证码已发送至您填写的手机号码！".equals(ShadowToast.getTextOfLatestToast()));
		// After a code is sent, the resend button shows a countdown in brackets.
		assertTrue(((TextView) view(reg, "reSendCode")).getText().toString().startsWith("重发验证码("));

		type(reg, "pwd", "abc12");
		view(reg, "submit").performClick();
		assertEquals("请输入您接收到的验证码！", ShadowToast.getTextOfLatestToast());
		// A code is filled in so the next check is reached: the password "abc12" has only five
		// characters.
		type(reg, "code", "000000");
		view(reg, "submit").performClick();
		assertEquals("密码应介于6 - 20位之间！", ShadowToast.getTextOfLatestToast());
		type(reg, "pwd", "abc123");
		type(reg, "repwd", "abc124");
		view(reg, "submit").performClick();
		assertEquals("密码与确认密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
		type(reg, "repwd", "abc123");
		view(reg, "submit").performClick();
		// All local checks now pass, and the server refuses the code 000000.
		Phone.until("wrong code", 20, () -> "验证码不正确，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
		// The code the server actually sent to this number.
		type(reg, "code", server.route(Accounts.class).sms(user));
		view(reg, "submit").performClick();
		Phone.until("page 3", 20, () -> shown(reg, "page3"));
		assertTrue(shown(reg, "ok2"));
		assertEquals(user, ((TextView) view(reg, "msisdnTxt")).getText().toString());
		// Page 3 shows the number and then the screen finishes by itself with 5006.
		Phone.until("done", 20, () -> reg.isFinishing());
		assertEquals(5006, shadowOf(reg).getResultCode());

		// the login screen signs the new user in
		shadowOf(login).receiveResult(request.intent, 5006, shadowOf(reg).getResultIntent());
		// Given 5006, the login screen signs the new user in without typing and returns 5002 with
		// the number.
		Phone.until("signed in", 20, () -> login.isFinishing());
		assertEquals(5002, shadowOf(login).getResultCode());
		assertEquals(user, shadowOf(login).getResultIntent().getStringExtra("userMsisdn"));
	}

	@Test
	public void registeredNumberIsRefusedAlsoInTestMode() throws Exception {
		register("18633334444", "secret1");
		com.bridevex.framework.Constants.TEST = true; // the test address of ywRegCheck
		try {
			RegisterUserActivity reg = (RegisterUserActivity) Phone.start(new Intent(app, RegisterUserActivity.class));
			((CheckBox) view(reg, "read")).setChecked(true);
			type(reg, "msisdn", "18633334444");
			view(reg, "sendCode").performClick();
			// Even in test mode the server's answer that the number is already registered is
			// shown, and page 1 stays.
			Phone.until("refused", 20, () -> "手机号码已注册，请修改!".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(shown(reg, "page1"));
		} finally {
			// TEST is static, so it is reset in finally to keep it from carrying into later tests.
			com.bridevex.framework.Constants.TEST = false;
		}
	}
}
