/*
 * Exercises ActualLocationUtil.locate and getLocateResult against the test server. For a family
 * number, locate answers at once with a JSON position once the user holds a monthly subscription,
 * with "02" when the user holds no time, and with "408" when the session is lost. For a number
 * outside the family list, it returns a value that getLocateResult waits on until that number's
 * owner accepts or refuses.
 */
package com.bridevex.dingweiqinren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridevex.stubserver.FamilyNumbers;
import com.bridevex.stubserver.Gateway;

import org.json.JSONObject;
import org.junit.Test;

public class ActualLocationUtilTest extends GatewayTestCase {

	@Test
	public void aFamilyNumberIsLocatedAtOnce() throws Exception {
		server.route(FamilyNumbers.class).addMember(USER, "13800000001", "1", null, null);
		server.route(Gateway.class).phone("13800000001", "116.39", "39.91", "北京市东城区");
		// not subscribed (a single order with no time left): "02", the order path
		server.route(Gateway.class).subscribe(USER, "once", 0);
		assertEquals("02", new ActualLocationUtil().locate("13800000001", "爸爸", context));
		server.route(Gateway.class).subscribe(USER, "month", 0);

		JSONObject at = new JSONObject(new ActualLocationUtil().locate("13800000001", "爸爸", context));
		assertEquals("39.91", at.getString("y"));
		assertEquals("北京市东城区", at.getString("location"));

		// a number with a plus sign reaches the gateway as typed
		server.route(FamilyNumbers.class).addMember(USER, "+8613800000004", "1", null, null);
		server.route(Gateway.class).phone("+8613800000004", "116.40", "39.92", "北京市西城区");
		assertEquals("39.92", new JSONObject(new ActualLocationUtil().locate("+8613800000004", "姐姐", context)).getString("y"));

		prefs().edit().putString("x-session-id", "lost").commit();
		// "408" is what locate returns once the server no longer accepts the stored session id.
		assertEquals("408", new ActualLocationUtil().locate("13800000001", "爸爸", context));
	}

	@Test
	public void anotherNumberWaitsForItsOwnerToAcceptOrRefuse() throws Exception {
		Gateway gateway = server.route(Gateway.class);
		gateway.subscribe(USER, "month", 0);
		gateway.phone("13800000002", "121.47", "31.23", null);
		// This number was never added as a family member, so the returned value is handed to
		// getLocateResult rather than parsed as a position.
		final String trans = new ActualLocationUtil().locate("13800000002", "妈妈", context);
		final String[] result = new String[1];
		// getLocateResult blocks until the owner answers, so it runs on its own thread; an
		// exception's text lands in result[0] and then fails the JSON parse below.
		Thread poll = new Thread() {
			public void run() {
				try {
					result[0] = new ActualLocationUtil().getLocateResult(trans, context);
				} catch (Exception e) {
					result[0] = e.toString();
				}
			}
		};
		poll.start();
		poll.join(1000);
		// After one second the thread must still be waiting, which proves the result is held back
		// until consent.
		assertTrue("waits for the owner", poll.isAlive());
		gateway.consent("13800000002", true);
		// The wait is bounded: if consent never reaches the poll, result[0] stays null and the
		// JSON parse fails.
		poll.join(15000);
		assertEquals("121.47", new JSONObject(result[0]).getString("x"));

		gateway.phone("13800000003", "113.26", "23.13", "广州");
		// Consent is refused before the locate, so getLocateResult can return the refusal, error
		// code 20104, without waiting.
		gateway.consent("13800000003", false);
		String refused = new ActualLocationUtil().locate("13800000003", "", context);
		JSONObject answer = new JSONObject(new ActualLocationUtil().getLocateResult(refused, context));
		assertEquals("20104", answer.getString("error_code"));
		assertTrue(answer.getString("error_desc").contains("拒绝"));
	}
}
