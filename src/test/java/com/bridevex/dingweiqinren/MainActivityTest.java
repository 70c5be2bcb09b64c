/*
 * Robolectric tests of MainActivity's start-up paths against the stub server: sign-in with a
 * stored operator token, a failed sign-in, no network, forced and optional update offers, quitting
 * with the back key, a changed SIM and the terms dialog. signedIn stores a token, starts
 * MainActivity and waits for the static Constants.LOGIN_FLAG to reach 1. The After hook resets the
 * stub server's update level, so one test's forced update never reaches the next test.
 */
package com.bridevex.dingweiqinren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.bridevex.Host;
import com.bridevex.ServerTestCase;
import com.bridevex.dingweiqinren.activity.FirstLoginActivity;
import com.bridevex.dingweiqinren.activity.ZoneActivity;
import com.bridevex.dingweiqinren.util.LoginUtil;
import com.bridevex.framework.service.DownloadFileService;
import com.bridevex.framework.service.UserLoginService;
import com.bridevex.stubserver.Accounts;
import com.bridevex.stubserver.Messages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestCase {

	private static final String USER = "13800000071";
	private Application app;

	@Before
	public void phone() {
		Host.allowActivityGroup();
		app = Phone.sim();
		app.getSharedPreferences("login_account", 0).edit().putString("disclaimer_show_flag", "1").commit();
	}

	@After
	public void noUpdates() {
		server.route(Messages.class).setUpdateLevel(0);
	}

	/**
	 * The app's own preferences file, named after the package, where the session id, end time and
	 * access token are kept.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences(app.getPackageName(), 0);
	}

	private MainActivity signedIn() throws Exception {
		Phone.operatorToken(server, USER);
		MainActivity main = (MainActivity) Phone.start(Phone.main());
		// LOGIN_FLAG is static and is the test's only signal that the background login finished; a
		// failed login leaves -1 instead.
		Phone.until("login", 20, () -> Constants.LOGIN_FLAG == 1);
		return main;
	}

	/** The dialog the version check shows once the session it asked with is renewed. */
	private static Dialog update(MainActivity main) throws Exception {
		// Waits for exactly one dialog over the screen or its tabs; while a second one such as the
		// terms dialog is also showing, the count is 2 and the wait goes on.
		Phone.until("the version dialog", 20, () -> Phone.dialogs(main).size() == 1);
		return Phone.dialogs(main).get(0);
	}

	@Test
	public void storedTokenSignsInAndKeepsTheSession() throws Exception {
		signedIn();
		// The stub server's store maps the saved session id back to the signed-in number, which
		// proves the session came from this login.
		assertEquals(USER, server.store.user(prefs().getString("x-session-id", "")));
		assertFalse(prefs().getString("endtime", "").isEmpty());
		assertEquals(2, app.getSharedPreferences("login", 0).getInt("login_type", 0));
	}

	@Test
	public void failedLoginOpensTheLoginScreen() throws Exception {
		Phone.sim(null); // no SIM: the operator login fails at once
		MainActivity main = (MainActivity) Phone.start(Phone.main());
		assertTrue(Phone.dialogs(main).get(0) instanceof ProgressDialog); // no token yet: "正在登录"
		// The failure ends with the login screen started, so the wait is on any started activity
		// and started() then checks its class.
		Phone.until("login screen", 20, () -> shadowOf(app).peekNextStartedActivity() != null);
		Phone.started(FirstLoginActivity.class);
		assertTrue(main.isFinishing());
		assertEquals("登录失败，请手动登入", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, Constants.LOGIN_FLAG);
	}

	@Test
	public void noNetworkOffersOnlyQuitToTheLoginScreen() throws Exception {
		// A null active network makes the app see no connection while starting.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		MainActivity main = (MainActivity) Phone.start(Phone.main());
		// ProgressDialogs are skipped so the wait ends only when the network alert itself is
		// showing.
		Phone.until("network dialog", 5, () -> Phone.dialogs(main).stream().anyMatch(d -> !(d instanceof ProgressDialog)));
		AlertDialog dialog = (AlertDialog) Phone.dialogs(main).stream().filter(d -> !(d instanceof ProgressDialog)).findFirst().get();
		assertEquals(app.getString(R.string.dialog_netstate_title), shadowOf(dialog).getTitle());
		// It can't be dismissed with back, so the negative button is the only way out; it starts
		// FirstLoginActivity and finishes MainActivity.
		assertFalse(shadowOf(dialog).isCancelable());
		Phone.press(dialog, DialogInterface.BUTTON_NEGATIVE);
		Phone.started(FirstLoginActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void forcedUpdateDownloadsAndInstallsOrQuits() throws Exception {
		// Level 1 makes the stub server demand the update; at level 0, set again by the After
		// hook, the offer is optional, as optionalUpdateCanBeSilenced relies on.
		server.route(Messages.class).setUpdateLevel(1);
		MainActivity main = signedIn();
		// Cancelling a forced update quits the app.
		Phone.click(update(main), "cancel");
		assertTrue(main.isFinishing());

		// A second MainActivity signs in again so the forced offer can be accepted this time.
		final MainActivity again = signedIn();
		Phone.click(update(again), "submit");
		// The download runs in DownloadFileService, which Phone.until starts; the installer intent
		// appears only after the download ends.
		Phone.until("the installer", 20, () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The installer is an ACTION_VIEW with the package-archive MIME type, and the download
		// service must have been stopped afterwards.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(again.isFinishing());
		assertEquals(DownloadFileService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void optionalUpdateCanBeSilenced() throws Exception {
		MainActivity main = signedIn();
		Dialog offer = update(main);
		((android.widget.CheckBox) offer.getWindow().getDecorView().findViewWithTag("notPrompt")).setChecked(true);
		Phone.click(offer, "cancel");
		assertFalse(main.isFinishing());

		MainActivity again = signedIn();
		// CheckVersion keeps its receivers registered until the check is over
		Phone.until("the version check", 20, () -> shadowOf(app).getRegisteredReceivers().stream()
				.noneMatch(w -> w.getIntentFilter().getAction(0).startsWith("com.bridevex.framework.receiver.checkversion.")));
		// Once no check receiver is left the check is over, so an empty dialog list shows that the
		// silenced version was not offered again.
		assertTrue(Phone.dialogs(again).isEmpty());
	}

	@Test
	public void backAsksThenQuitsAndForgetsTheSmsToken() throws Exception {
		// an SMS login leaves its token for MainActivity (sms_login=1)
		LoginUtil util = new LoginUtil();
		// sms asks the stub server for a code, which the test reads back from Accounts instead of
		// receiving an SMS.
		util.sms(new android.os.Handler(), app, USER);
		Phone.until("code", 10, () -> server.route(Accounts.class).sms(USER) != null);
		// login trades the code for a token kept as sms_token, which MainActivity picks up when
		// started with sms_login=1.
		util.login(new android.os.Handler(), app, USER, server.route(Accounts.class).sms(USER));
		Phone.until("token", 10, () -> !app.getSharedPreferences("login_account", 0).getString("sms_token", "").isEmpty());
		MainActivity main = (MainActivity) Phone.start(Phone.main().putExtra("sms_login", 1));
		Phone.until("login", 20, () -> Constants.LOGIN_FLAG == 1);
		assertFalse(prefs().getString("accessToken", "").isEmpty());

		// The same ACTION_DOWN event is dispatched twice: the first quit dialog is cancelled and
		// MainActivity stays, the second is confirmed.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		Phone.click(Phone.dialogs(main).get(0), "cancel");
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		Phone.click(Phone.dialogs(main).get(0), "submit");
		assertTrue(main.isFinishing());
		// Quitting leaves accessToken as an empty string rather than removing it, as the default
		// "x" proves, and stops UserLoginService.
		assertEquals("", prefs().getString("accessToken", "x"));
		assertEquals(UserLoginService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void simChangeWipesTheStoredAccount() throws Exception {
		// The stored IMSI differs from the SIM's, so starting MainActivity must blank every stored
		// account key.
		prefs().edit().putString("userIMSI", "460009999999999").putString("accessToken", "t").putString("userMsisdn", USER)
				.putString("userPassword", "p").putString("x-session-id", "s").commit();
		Phone.start(Phone.main());
		for (String key : new String[] { "userIMSI", "accessToken", "userMsisdn", "userPassword", "x-session-id" }) {
			// Each key must be present and empty; the null default makes a removed key fail as
			// well.
			assertEquals(key, "", prefs().getString(key, null));
		}
	}

	@Test
	public void termsOnFirstZoneOpenRejectClosesAcceptOpensTheZone() throws Exception {
		SharedPreferences terms = app.getSharedPreferences("login_account", 0);
		// Without the flag, the zone tab shows the terms the first time it opens.
		terms.edit().remove("disclaimer_show_flag").commit();
		MainActivity main = signedIn();
		AlertDialog dialog = (AlertDialog) Phone.dialogs(main).get(0);
		assertEquals("服务条款", shadowOf(dialog).getTitle());
		assertEquals(app.getString(R.string.help_fwtk), Phone.text(dialog.getWindow().getDecorView(), R.id.disclamer_content));
		Phone.press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(Phone.tab(main).isFinishing()); // a finishing tab ends MainActivity (Robolectric stops at the tab)
		// Rejecting leaves the flag empty, so the terms show again at the next start, which the
		// second sign-in below depends on.
		assertEquals("", terms.getString("disclaimer_show_flag", ""));

		main = signedIn();
		// Accepting stores "1" and leaves the zone tab open with its input field showing.
		Phone.press(Phone.dialogs(main).get(0), DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", terms.getString("disclaimer_show_flag", ""));
		ZoneActivity zone = (ZoneActivity) Phone.tab(main);
		assertTrue(zone.findViewById(R.id.locate_input_edt).isShown());
		assertFalse(main.isFinishing());
	}
}
