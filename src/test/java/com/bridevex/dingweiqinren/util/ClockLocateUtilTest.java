/*
 * Saves timed-locate rules through ClockLocateUtil, reads them back with clockSync and checks that
 * each save replaces the whole set, what 2 meaning success.
 */
package com.bridevex.dingweiqinren.util;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import org.junit.Test;

public class ClockLocateUtilTest extends GatewayTestCase {

	@Test
	public void timedRulesAreReplacedAsAWholeAndReadBack() throws Exception {
		ClockLocateUtil clock = new ClockLocateUtil();
		Replies replies = new Replies();
		clock.clockLocate(replies, "13800000001", "&data=0730*13&data=2100*0123456", context);
		assertEquals(2, replies.next().what);
		clock.clockSync(replies, "13800000001", context);
		Message rules = replies.next();
		assertEquals(2, rules.what);
		// clockSync writes each rule as time*weekdays, ends every rule with a semicolon and keeps
		// the order in which the rules were saved.
		assertEquals("0730*13;2100*0123456;", rules.obj);

		clock.clockLocate(replies, "13800000001", "", context);
		assertEquals(2, replies.next().what);
		clock.clockSync(replies, "13800000001", context);
		assertEquals("", replies.next().obj);

		clock.clockLocate(replies, "13800000001", "&data=2460*1", context);
		// A rule with the time 2460 is refused and reported as what -4.
		assertEquals(-4, replies.next().what);
	}
}
