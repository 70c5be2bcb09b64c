/*
 * Tests SetupActivity as the setup tab of MainActivity, signed in with an operator token for a
 * fixed number. Clicks made before LOGIN_FLAG is 1 start nothing and show the waiting toast.
 * ready() waits for the login and for a dialog on MainActivity. After that, each item starts its
 * screen and the recommendation opens an SMS composer. My order opens the order screen, or with a
 * lost session sends the user back to FirstActivity, and a picked number moves the app to the zone
 * tab.
 */
package com.bridevex.dingweiqinren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.bridevex.Host;
import com.bridevex.ServerTestCase;
import com.bridevex.dingweiqinren.Constants;
import com.bridevex.dingweiqinren.MainActivity;
import com.bridevex.dingweiqinren.Phone;
import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.activity.setup.ILocateOthersActivity;
import com.bridevex.dingweiqinren.activity.setup.SetNewUserHelpActivity;
import com.bridevex.dingweiqinren.activity.setup.SetShowTextActivity;
import com.bridevex.dingweiqinren.activity.setup.SettingAboutActivity;
import com.bridevex.dingweiqinren.activity.setup.VersionActivity;
import com.bridevex.dingweiqinren.activity.zone.OrderActivity;
import com.bridevex.framework.activity.MessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest extends ServerTestCase {

	private Application app;
	private MainActivity main;
	private SetupActivity setup;

	/** The Setup tab of a signed-in MainActivity. */
	@Before
	public void setupTab() throws Exception {
		Host.allowActivityGroup();
		app = Phone.sim();
		app.getSharedPreferences("login_account", 0).edit().putString("disclaimer_show_flag", "1").commit();
		Phone.operatorToken(server, "13800000091");
		main = (MainActivity) Phone.start(Phone.main());
		// The setup button switches MainActivity to this tab; Phone.tab returns the activity now
		// shown in it.
		main.findViewById(R.btn.setup).performClick();
		setup = (SetupActivity) Phone.tab(main);
	}

	/** Signed in, and the version check at start is over (it renews the session) with its offer showing. */
	private void ready() throws Exception {
		// Both conditions are polled together, with a limit of 20, so later clicks do not race the
		// session renewal.
		Phone.until("login and version check", 20, () -> Constants.LOGIN_FLAG == 1 && !Phone.dialogs(main).isEmpty());
	}

	/**
	 * Clicks an item and returns the intent Phone.started finds for the expected screen.
	 */
	private Intent click(int id, Class<? extends Activity> screen) {
		setup.findViewById(id).performClick();
		return Phone.started(screen);
	}

	@Test
	public void itemsWaitForTheLoginThenOpenTheirScreens() throws Exception {
		assertEquals("设置", Phone.text(setup.getWindow().getDecorView(), R.txt.new_title));
		setup.findViewById(R.id.lay_huodong).performClick();
		// Before the login nothing is started, and the toast says to wait.
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertEquals(setup.getString(R.string.str_waiting_login), ShadowToast.getTextOfLatestToast());
		ready();

		// Each view id is paired with the screen its click must start; two ids lead to
		// ILocateOthersActivity.
		Object[][] items = { { R.id.lay_huodong, MessageActivity.class }, { R.id.lay_actionMessage, SetShowTextActivity.class },
				{ R.id.lay_recommend, SettingAboutActivity.class }, { R.id.lay_custome, SetNewUserHelpActivity.class },
				{ R.id.lay_customeScore, VersionActivity.class }, { R.id.lay_otherlocateme, LogoutActivity.class },
				{ R.id.lay_ilocateother2, ILocateOthersActivity.class }, { R.id.lay_ilocateother3, ILocateOthersActivity.class } };
		for (Object[] item : items) {
			click((Integer) item[0], (Class<? extends Activity>) item[1]);
		}
		// This id sets i_other_locate to true on the started intent.
		assertTrue(click(R.id.lay_ilocateother2, ILocateOthersActivity.class).getBooleanExtra("i_other_locate", false));
		setup.findViewById(R.id.lay_actionMessage).performClick();
		// The terms screen is taken from the started intent and shows the help_fwtk text.
		Activity terms = Phone.follow(5);
		assertEquals(setup.getString(R.string.help_fwtk), Phone.text(terms.getWindow().getDecorView(), R.id.set_show_text_tv));

		View more = setup.findViewById(R.id.lay_item);
		// The extra items stay hidden until lay_recommend_rel is clicked.
		assertEquals(View.GONE, more.getVisibility());
		setup.findViewById(R.id.lay_recommend_rel).performClick();
		assertEquals(View.VISIBLE, more.getVisibility());
	}

	@Test
	public void recommendOpensTheSmsComposerWithTheShareText() throws Exception {
		ready();
		setup.findViewById(R.id.lay_clockLocate).performClick();
		Phone.until("composer", 20, () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// smsto: carries no recipient, and the body begins with the share text.
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith(setup.getString(R.string.str_message_send_info)));
	}

	@Test
	public void myOrderShowsTheOrderState() throws Exception {
		ready();
		setup.findViewById(R.id.lay_ilocateother).performClick();
		Phone.until("order screen", 20, () -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(410, Phone.started(OrderActivity.class).getIntExtra("order_type", 0));

		// A session id the server does not know makes the next order request fail as a lost
		// session.
		app.getSharedPreferences(app.getPackageName(), 0).edit().putString("x-session-id", "lost").commit();
		setup.findViewById(R.id.lay_ilocateother).performClick();
		Phone.until("back to the start", 20, () -> shadowOf(app).peekNextStartedActivity() != null);
		Phone.started(com.bridevex.dingweiqinren.FirstActivity.class);
		assertEquals(setup.getString(R.string.str_error_session_lost), ShadowToast.getTextOfLatestToast());
		// The lost session also resets login_type to 0; the -1 default proves it was written.
		assertEquals(0, app.getSharedPreferences("login", 0).getInt("login_type", -1));
	}

	@Test
	public void aNumberPickedFromTheTabGoesToTheZoneTab() throws Exception {
		ready();
		setup.findViewById(R.id.lay_ilocateother2).performClick();
		// This item starts its screen from MainActivity for request 6.
		assertEquals(6, shadowOf(main).getNextStartedActivityForResult().requestCode);
		// ILocateOthersActivity returns the tapped number with result 102; the system hands it to the tab
		Phone.result(main, "setup", 6, 102, new Intent().putExtra("number", "13800000092"));
		assertFalse(setup.isFinishing()); // a tab's finish() would end MainActivity
		// The result switches MainActivity to the zone tab, whose input now holds the number.
		assertTrue(Phone.tab(main) instanceof ZoneActivity);
		assertEquals("13800000092", Phone.text(Phone.tab(main).getWindow().getDecorView(), R.id.locate_input_edt));
	}
}
