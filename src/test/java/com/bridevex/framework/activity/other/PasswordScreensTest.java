/*
 * Registers users on the test server, records them in the local user database, opens the account
 * page and follows its links to the find-password and change-password screens. Each step types
 * into fields found by tag, clicks submit and reads a toast or prompt. Local checks come first,
 * then the server's answers. The last checks confirm that a changed password is stored hashed in
 * the preferences and the database and is accepted by a real sign-in request.
 */
package com.bridevex.framework.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridevex.ServerTestCase;
import com.bridevex.dingweiqinren.Phone;
import com.bridevex.framework.db.UserDbHandler;
import com.bridevex.framework.entity.UserInfo;
import com.bridevex.framework.fun.other.OtherUserLoginReq;
import com.bridevex.framework.utils.MD5;
import com.bridevex.stubserver.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account page (from its manifest entry), finding and changing the password from it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest extends ServerTestCase {

	private Application app;

	@Before
	public void setUp() {
		app = Phone.sim(Phone.IMSI);
		// The user database is on external storage, so storage is reported as mounted before each
		// test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static View view(Activity screen, String tag) {
		return screen.getWindow().getDecorView().findViewWithTag(tag);
	}

	private static void type(Activity screen, String tag, String text) {
		((EditText) view(screen, tag)).setText(text);
	}

	/**
	 * Waits for the latest toast to match, for messages that only appear after a server reply.
	 */
	private static void toast(final String text) throws Exception {
		Phone.until(text, 20, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The account page of a user signed in with number and password (saved in user.db). */
	private CustomerActivity account(String user) throws Exception {
		// Only the number and IMSI are stored; the account page then shows this user.
		UserInfo info = new UserInfo();
		info.setMsisdn(user);
		info.setImsi(Phone.IMSI);
		UserDbHandler db = new UserDbHandler(app);
		db.addUser(info);
		db.close();
		return (CustomerActivity) Phone.start(new Intent(app, CustomerActivity.class));
	}

	@Test
	public void findPasswordFromTheAccountPage() throws Exception {
		String user = "18644445555";
		UserLoginActivityTest.register(user, "found1");
		CustomerActivity account = account(user);
		assertEquals(user, ((TextView) view(account, "msisdn")).getText().toString());
		view(account, "findPassword").performClick();
		// The account page only records the intent it starts, so the test starts the find screen
		// from that intent.
		final FindUserPasswordActivity find = (FindUserPasswordActivity) Phone.start(shadowOf(account).getNextStartedActivity());

		view(find, "submit").performClick();
		// An empty number is refused at once without a request, so the toast can be read directly.
		assertEquals("请输入需要找回密码的手机号码！", ShadowToast.getTextOfLatestToast());
		type(find, "msisdn", "18600000000");
		view(find, "submit").performClick();
		toast("您提交的手机号码尚未注册！");
		// An unknown number leaves the screen open.
		assertFalse(find.isFinishing());
		type(find, "msisdn", user);
		view(find, "submit").performClick();
		toast("您的密码已通过短信方式发送到了您填写的手机，请注意查收！");
		assertTrue(find.isFinishing());
		// The text the server recorded as sent by SMS is the user's password itself.
		assertEquals("found1", server.route(Accounts.class).sms(user));
	}

	@Test
	public void changePasswordFromTheAccountPage() throws Exception {
		String user = "18655556666";
		UserLoginActivityTest.register(user, "first1");
		CustomerActivity account = account(user);
		view(account, "changePassword").performClick();
		final ChangePasswordActivity change = (ChangePasswordActivity) Phone.start(shadowOf(account).getNextStartedActivity());

		// "first" has five characters, one under the six-character minimum.
		type(change, "oldpwd", "first");
		view(change, "submit").performClick();
		assertEquals("原始密码长度应介于6 - 20位之间！", ShadowToast.getTextOfLatestToast());
		// The lengths now pass but the confirmation differs, so the mismatch is caught before any
		// request.
		type(change, "oldpwd", "wrong1");
		type(change, "newpwd", "second2");
		type(change, "repwd", "second3");
		view(change, "submit").performClick();
		assertEquals("新密码与确认密码不一致！", ShadowToast.getTextOfLatestToast());
		type(change, "repwd", "second2");
		view(change, "submit").performClick();
		assertEquals(View.VISIBLE, view(change, "wait").getVisibility());
		// The wrong old password reaches the server, whose refusal appears in the prompt rather
		// than a toast.
		Phone.until("refused", 20, () -> view(change, "prompt").getVisibility() == View.VISIBLE);
		assertEquals("原始密码错误！", ((TextView) view(change, "prompt")).getText().toString());
		assertEquals(View.GONE, view(change, "wait").getVisibility());

		type(change, "oldpwd", "first1");
		view(change, "submit").performClick();
		toast("您的密码已修改！");
		assertTrue(change.isFinishing());
		// The stored form is the upper-case MD5 hex of the new password.
		String stored = MD5.toMD5("second2".getBytes()).toUpperCase();
		assertEquals(stored, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("userPassword", ""));
		assertEquals(stored, new UserDbHandler(app).getUser().getPassword());
		// A sign-in request with that hash is accepted with result 200.
		assertEquals("200", new OtherUserLoginReq().doPost(Phone.IMSI, "1.0", user, stored).getHeader().get("result"));
	}
}
