/*
 * Takes LoginUtil through an SMS login against the test server: it requests a code, tries a wrong
 * one, then the right one, and proves that the stored sms_token works with UserLogin. It extends
 * ServerTestCase directly, so no session is opened beforehand, and the IMSI comes from the
 * shadowed TelephonyManager.
 */
package com.bridevex.dingweiqinren.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.bridevex.ServerTestCase;
import com.bridevex.framework.fun.UserLogin;
import com.bridevex.framework.utils.AESUtils;
import com.bridevex.framework.utils.MD5;
import com.bridevex.stubserver.Accounts;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilTest extends ServerTestCase {

	static final String IMSI = "460001234567861";
	static final String MSISDN = "13000000061";

	@Test
	public void logsInWithTheTextedCodeAndGetsAWorkingToken() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// LoginUtil reads the subscriber id, so both phone permissions are granted and the shadow
		// then returns IMSI.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(IMSI);
		// The version name keys the token's encryption and is also sent to UserLogin.
		String svn = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;

		HandlerThread thread = new HandlerThread("replies");
		thread.start();
		final BlockingQueue<Message> replies = new LinkedBlockingQueue<Message>();
		// Keeps a copy of each reply, because Android recycles the message after handleMessage
		// returns.
		Handler handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(Message.obtain(msg));
			}
		};

		LoginUtil util = new LoginUtil();
		util.sms(handler, app, MSISDN);
		assertEquals(200, replies.poll(20, TimeUnit.SECONDS).what);
		// Reads back from the server the code it texted to MSISDN.
		String code = server.route(Accounts.class).sms(MSISDN);

		// Appending a digit makes the code wrong, which answers what 1203 with the text 验证码错误.
		util.login(handler, app, MSISDN, code + "0");
		Message wrong = replies.poll(20, TimeUnit.SECONDS);
		assertEquals(1203, wrong.what);
		assertEquals("验证码错误", wrong.obj);

		SharedPreferences sp = app.getSharedPreferences("login_account", Context.MODE_PRIVATE);
		util.login(handler, app, MSISDN, code);
		assertEquals(200, replies.poll(20, TimeUnit.SECONDS).what);
		// Polls up to 100 times at 100 ms, about ten seconds in all, for the token to appear.
		for (int i = 0; i < 100 && sp.getString("sms_token", "").length() == 0; i++) {
			Thread.sleep(100); // the token is stored after the reply is sent
		}
		String token = AESUtils.decrypt(sp.getString("sms_token", ""), svn + "YOUR_AES_KEY_SUFFIX");
		String hash = MD5.toMD5(IMSI.getBytes()).toUpperCase();
		// UserLogin takes the IMSI hash, the version and the decrypted token; a header result of
		// "200" shows the token is accepted.
		assertEquals("200", new UserLogin().doPost(hash, svn, token).getHeader().get("result"));
		thread.quit();
	}
}
