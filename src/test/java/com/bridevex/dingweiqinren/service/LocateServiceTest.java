/*
 * Starts LocateService by hand with number and name extras and waits for the broadcast it sends: a
 * location result for a number the gateway knows, or a failure when the session is refused. The
 * success path also checks that the locate was written to the history LocationUtil reads back.
 */
package com.bridevex.dingweiqinren.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bridevex.Waits;
import com.bridevex.dingweiqinren.util.GatewayTestCase;
import com.bridevex.dingweiqinren.util.LocationUtil;
import com.bridevex.stubserver.FamilyNumbers;
import com.bridevex.stubserver.Gateway;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Nothing in the app starts LocateService: it runs from its manifest entry with the extras it reads. */
public class LocateServiceTest extends GatewayTestCase {

	private static final String CHILD = "13800000031";

	private void start(String number, String name) {
		Intent intent = new Intent(context, LocateService.class).putExtra("number", number).putExtra("name", name);
		// Passes flags 0 and start id 1, running onCreate and then onStartCommand as the system
		// would.
		Robolectric.buildService(LocateService.class, intent).create().startCommand(0, 1);
	}

	private static Intent broadcast(final String action) throws Exception {
		final Intent[] found = new Intent[1];
		// Rescans every broadcast sent so far on each poll and keeps the last one with the action,
		// so an earlier broadcast with the same action is not the one returned.
		Waits.until(action, () -> {
			for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if (action.equals(sent.getAction())) {
					found[0] = sent;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void aFamilyNumberIsLocatedOverTheXmlGateway() throws Exception {
		server.route(FamilyNumbers.class).addMember(USER, CHILD, "1", "01", "");
		server.route(Gateway.class).phone(CHILD, "116.3975", "39.9087", "北京市东城区");
		start(CHILD, "小明");

		Intent result = broadcast("com.bridevex.dingweiqinren.locationresult");
		// The gateway stub takes longitude before latitude, so the second coordinate given to
		// phone comes back as lat.
		assertEquals("39.9087", result.getStringExtra("lat"));
		assertEquals("116.3975", result.getStringExtra("lon"));
		assertEquals("北京市东城区", result.getStringExtra("location"));
		Map<String, String> last = new LocationUtil().getHistoryLocate(context).get(0);
		assertEquals(CHILD, last.get("number"));
		assertEquals("小明", last.get("name"));
	}

	@Test
	public void aRequestTheGatewayTurnsDownEndsAsLocationFailed() throws Exception {
		// A session id the server never issued, so the gateway turns the request down.
		prefs().edit().putString("x-session-id", "lost").commit();
		start(CHILD, "小明");
		broadcast("com.bridevex.dingweiqinren.locationfailed");
	}
}
