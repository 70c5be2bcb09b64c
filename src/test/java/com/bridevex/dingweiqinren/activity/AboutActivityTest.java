/*
 * Tests the about screen, built directly with a session id that the stub server opened for a
 * number. Each item must start its screen or service, and back must finish the screen. The version
 * check either offers the new version in the browser or, when the server can't be reached, says
 * the app is up to date.
 */
package com.bridevex.dingweiqinren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.bridevex.ServerTestCase;
import com.bridevex.dingweiqinren.Phone;
import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.activity.setup.SetNewUserHelpActivity;
import com.bridevex.dingweiqinren.activity.setup.SetShowTextActivity;
import com.bridevex.dingweiqinren.activity.setup.SettingAboutActivity;
import com.bridevex.framework.activity.MessageActivity;
import com.bridevex.framework.service.RecommendFriendService;
import com.bridevex.framework.utils.ServerAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends ServerTestCase {

	private Application app;
	private AboutActivity about;

	/** Opened from the settings screen's "关于", signed in. */
	@Before
	public void open() {
		app = Phone.sim();
		app.getSharedPreferences(app.getPackageName(), 0).edit()
				.putString("x-session-id", server.store.openSession("13800000111")).commit();
		// Built with Robolectric directly rather than through Phone.start, so Phone keeps no
		// controller for this screen.
		about = Robolectric.buildActivity(AboutActivity.class).setup().get();
	}

	@Test
	public void itemsOpenTheirScreens() throws Exception {
		assertEquals("关于", Phone.text(about.getWindow().getDecorView(), R.txt.new_title));
		Object[][] items = { { R.id.lay_huodong, MessageActivity.class }, { R.id.lay_actionMessage, SetShowTextActivity.class },
				{ R.id.lay_custome, SetNewUserHelpActivity.class }, { R.id.lay_recommend, SettingAboutActivity.class } };
		// Each click is checked at once, because started consumes the started-activity queue up to
		// its match.
		for (Object[] item : items) {
			about.findViewById((Integer) item[0]).performClick();
			Phone.started(((Class<? extends Activity>) item[1]));
		}
		// This item starts RecommendFriendService rather than an activity.
		about.findViewById(R.id.lay_clockLocate).performClick();
		Phone.startedService(RecommendFriendService.class);
		about.findViewById(R.id.back_btn).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void updateCheckOffersTheNewVersionInTheBrowserOrSaysUpToDate() throws Exception {
		about.findViewById(R.id.lay_customeScore).performClick();
		// checked waits past the progress dialog; submit on the offer then opens a browser on a
		// link under the stub server's /files/ path.
		Phone.click(Phone.checked(about), "submit");
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith("http://" + server.address() + "/files/"));

		System.setProperty(ServerAddress.PROPERTY, "127.0.0.1:1"); // no answer: any failure reads "up to date"
		// The finally restores the stub server's address for the later tests of the class.
		try {
			about.findViewById(R.id.lay_customeScore).performClick();
			Dialog upToDate = Phone.checked(about);
			// The up-to-date dialog is recognised by its message among the dialog's visible texts.
			assertTrue(Phone.texts(upToDate.getWindow().getDecorView()).contains(app.getString(R.string.dialog_message_version)));
		} finally {
			System.setProperty(ServerAddress.PROPERTY, server.address());
		}
	}
}
