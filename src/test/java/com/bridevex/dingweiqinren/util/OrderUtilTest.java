/*
 * Steps OrderUtil through one user's order states on the test server, reading each reply's what.
 * It expects 410 with no subscription and 411 for a single order with time left. A monthly
 * subscription gives 1 from authOrder and 200 from checkOrdered, any billing call gives -4, and a
 * lost session gives 408.
 */
package com.bridevex.dingweiqinren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.bridevex.stubserver.Gateway;

import org.junit.Test;

public class OrderUtilTest extends GatewayTestCase {

	@Test
	public void billingIsUnpaidUntilTheStubCallSubscribesTheUser() throws Exception {
		OrderUtil order = new OrderUtil();
		Replies replies = new Replies();
		order.checkOrdered(replies, context);
		assertEquals(410, replies.next().what);
		order.monthOrder(replies, context);
		Message unpaid = replies.next();
		assertEquals(-4, unpaid.what);
		assertTrue(((String) unpaid.obj).length() > 0);

		server.route(Gateway.class).subscribe(USER, "once", 5430);
		order.authOrder(replies, context);
		Message once = replies.next();
		assertEquals(411, once.what);
		// Seconds may pass between subscribing with 5430 and this check, so only the first two
		// digits are pinned: anything from 5400 to 5499 passes.
		assertTrue(((String) once.obj).matches(".*avaiTime\\[1\\]:54[0-9][0-9]"));
		// billing answers unpaid whatever the user holds
		order.onceOrder(replies, context);
		assertEquals(-4, replies.next().what);
		server.route(Gateway.class).subscribe(USER, "month", 0);
		order.authOrder(replies, context);
		assertEquals(1, replies.next().what);
		order.checkOrdered(replies, context);
		assertEquals(200, replies.next().what);
		order.deleteOrder(replies, context);
		// deleteOrder answers 1, and the next check is back to 410, so the unsubscribe took
		// effect.
		assertEquals(1, replies.next().what);
		order.checkOrdered(replies, context);
		assertEquals(410, replies.next().what);

		prefs().edit().putString("x-session-id", "lost").commit();
		order.checkOrdered(replies, context);
		assertEquals(408, replies.next().what);
	}
}
