/*
 * Tests NewSetupActivity as opened from the zone tab's settings button of a signed-in
 * MainActivity. Setup signs in with an operator token for a fixed number, waits for LOGIN_FLAG
 * before clicking, then takes the started settings screen from Phone.follow. One test walks the
 * items and passes a picked number, as result 102, through settings back to the zone tab's input.
 * The other confirms logout and checks that it also ends the zone tab.
 */
package com.bridevex.dingweiqinren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.bridevex.Host;
import com.bridevex.ServerTestCase;
import com.bridevex.dingweiqinren.Constants;
import com.bridevex.dingweiqinren.FirstActivity;
import com.bridevex.dingweiqinren.MainActivity;
import com.bridevex.dingweiqinren.Phone;
import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.activity.setup.ILocateOthersActivity;
import com.bridevex.dingweiqinren.activity.zone.OrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewSetupActivityTest extends ServerTestCase {

	private Application app;
	private MainActivity main;
	private NewSetupActivity settings;

	/** The settings screen the zone screen's settings button opens (request 101), signed in. */
	@Before
	public void open() throws Exception {
		Host.allowActivityGroup();
		app = Phone.sim();
		app.getSharedPreferences("login_account", 0).edit().putString("disclaimer_show_flag", "1").commit();
		Phone.operatorToken(server, "13800000101");
		main = (MainActivity) Phone.start(Phone.main());
		// LOGIN_FLAG is static, and settings items are clicked only once it reads 1.
		Phone.until("login", 20, () -> Constants.LOGIN_FLAG == 1);
		Phone.tab(main).findViewById(R.id.entry_setting).performClick();
		settings = (NewSetupActivity) Phone.follow(5);
	}

	@Test
	public void itemsOpenTheirScreensAndAPickGoesToTheZoneInput() throws Exception {
		assertEquals("设置", Phone.text(settings.getWindow().getDecorView(), R.txt.new_title));
		settings.findViewById(R.id.lay_ilocateother3).performClick();
		Phone.started(ILocateOthersActivity.class);
		settings.findViewById(R.id.lay_recommend_rel).performClick();
		Phone.started(AboutActivity.class);
		// one recommendation, one composer, though the zone tab lives
		settings.findViewById(R.id.lay_clockLocate).performClick();
		// Waits for the first started intent, then drains the queue counting SMS composers: one
		// click must start exactly one.
		Phone.until("the composer", 20, () -> shadowOf(app).peekNextStartedActivity() != null);
		int composers = 0;
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			composers += Intent.ACTION_SENDTO.equals(i.getAction()) ? 1 : 0;
		}
		assertEquals(1, composers);
		settings.findViewById(R.id.lay_ilocateother).performClick();
		Phone.until("order screen", 20, () -> shadowOf(app).peekNextStartedActivity() != null);
		// Order type 410 is what the order screen receives from this item.
		assertEquals(410, Phone.started(OrderActivity.class).getIntExtra("order_type", 0));

		settings.findViewById(R.id.lay_ilocateother2).performClick();
		Intent pick = Phone.started(ILocateOthersActivity.class);
		// 102 is the result code of the pick; settings passes it on as its own result with the
		// number, and finishes.
		shadowOf(settings).receiveResult(pick, 102, new Intent().putExtra("number", "13800000102"));
		assertTrue(settings.isFinishing());
		assertEquals(102, shadowOf(settings).getResultCode());
		// Hands that result to MainActivity for the zone tab under request 101, as the system
		// would, and the tab writes the number into its input.
		Phone.result(main, "zone", 101, 102, shadowOf(settings).getResultIntent());
		assertEquals("13800000102", Phone.text(Phone.tab(main).getWindow().getDecorView(), R.id.locate_input_edt));
	}

	@Test
	public void logoutClearsTheTokenAndStartsOver() throws Exception {
		settings.findViewById(R.id.logout).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		Phone.press(confirm, DialogInterface.BUTTON_NEGATIVE);
		// The defaults x and -1 prove the values were written, not just absent.
		assertEquals("", app.getSharedPreferences(app.getPackageName(), 0).getString("accessToken", "x"));
		assertEquals(0, app.getSharedPreferences("login", 0).getInt("login_type", -1));
		Phone.started(FirstActivity.class);
		assertTrue(settings.isFinishing());
		// and the zone tab, which ends its MainActivity (finishFromChild; Robolectric's finish() stops at the tab)
		assertTrue(Phone.tab(main).isFinishing());
	}
}
