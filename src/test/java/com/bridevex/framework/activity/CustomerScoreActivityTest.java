/*
 * Starts the score screen with a saved session the server does not accept and reads the screen's
 * state through views found by tag. The first test lets the screen sign in again with the operator
 * token, then checks that the scores are shown and a new session is stored. The second test has no
 * SIM, so signing in again fails, and checks that waiting ends with the refresh button.
 */
package com.bridevex.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bridevex.ServerTestCase;
import com.bridevex.dingweiqinren.Phone;
import com.bridevex.stubserver.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The score screen (from its manifest entry); an expired session signs in again once. */
@RunWith(RobolectricTestRunner.class)
public class CustomerScoreActivityTest extends ServerTestCase {

	private static final String USER = "13933334444";

	/**
	 * Turns a tagged view into one word: "-" when it is not visible, its text for a visible text
	 * view, and "+" for any other visible view. This lets a whole screen state fit in one
	 * assertion.
	 */
	private static String shown(CustomerScoreActivity screen, String tag) {
		View v = screen.getWindow().getDecorView().findViewWithTag(tag);
		return v.getVisibility() != View.VISIBLE ? "-" : v instanceof TextView ? ((TextView) v).getText().toString() : "+";
	}

	private static Application phone(String imsi, String session) {
		Application app = Phone.sim(imsi);
		// Writes the session id and number into the app's default preferences so the screen starts
		// as if a user had signed in earlier.
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("x-session-id", session).putString("userMsisdn", USER).commit();
		return app;
	}

	@Test
	public void expiredSessionSignsInAgainThenShowsTheScores() throws Exception {
		Application app = phone(Phone.IMSI, "expired");
		Phone.operatorToken(server, USER);
		// From these values the screen later shows 120 as the score and 35 as glory; the last two
		// values are not checked.
		server.route(Messages.class).setScore(USER, "120", "35", "2", "3");
		final CustomerScoreActivity screen = (CustomerScoreActivity) Phone.start(new Intent(app, CustomerScoreActivity.class));
		// Right after start the number is shown and both wait indicators are on, but neither value
		// is visible yet.
		assertEquals(USER + " + + - -", shown(screen, "msisdn") + " " + shown(screen, "waitGlory") + " " + shown(screen, "waitScore")
				+ " " + shown(screen, "glory") + " " + shown(screen, "score"));
		Phone.until("scores", 30, () -> !"-".equals(shown(screen, "glory")));
		// Once glory appears, both values are shown, the wait views are hidden and the refresh
		// button shows its label.
		assertEquals("35 120 - - 刷新", shown(screen, "glory") + " " + shown(screen, "score") + " " + shown(screen, "waitGlory") + " "
				+ shown(screen, "wait") + " " + shown(screen, "refresh"));
		// Signing in again replaced the expired session in the preferences.
		assertNotEquals("expired", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("x-session-id", ""));
	}

	@Test
	public void failedSignInStopsWaiting() throws Exception {
		Application app = phone(null, "expired"); // no SIM: signing in again fails at once
		final CustomerScoreActivity screen = (CustomerScoreActivity) Phone.start(new Intent(app, CustomerScoreActivity.class));
		// When the failed sign-in ends, the refresh button shows its label again.
		Phone.until("the failed sign-in", 20, () -> "刷新".equals(shown(screen, "refresh")));
		// Both wait indicators end hidden, and glory stays visible but empty.
		assertEquals("- - ", shown(screen, "waitGlory") + " " + shown(screen, "waitScore") + " " + shown(screen, "glory"));
	}
}
