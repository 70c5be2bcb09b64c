/*
 * Drives OrderActivity under Robolectric against the test server: each test logs a number of its
 * own in, opens the screen with an order_type extra and an optional order_content, then checks
 * which views show and which toast or finish follows a click. The order_type values are the what
 * codes OrderUtil reports, as OrderUtilTest shows: 410 with no subscription, 411 for a single
 * order with time left and 200 for a monthly one.
 */
package com.bridevex.dingweiqinren.activity.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bridevex.Waits;
import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.util.GatewayTestCase;
import com.bridevex.stubserver.Gateway;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OrderActivityTest extends GatewayTestCase {

	/** The server lives for the whole class: each test orders as a user of its own. */
	private String logInAs(String msisdn) {
		// Overwrites the session id the base class stored for USER, so subscriptions made in a
		// test touch only that test's number.
		prefs().edit().putString("x-session-id", server.store.openSession(msisdn)).commit();
		return msisdn;
	}

	private OrderActivity open(int orderType, String content) {
		Intent intent = new Intent(context, OrderActivity.class).putExtra("order_type", orderType);
		if (content != null) {
			intent.putExtra("order_content", content);
		}
		// setup() runs the activity through create, start and resume, so the views read afterwards
		// already reflect the extras.
		return Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
	}

	private static int shown(OrderActivity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	private static void toast(final String text) throws Exception {
		// Polls because the toast follows a reply from another thread; only the latest toast is
		// compared, so an older identical toast still satisfies the wait unless ShadowToast is
		// reset first.
		Waits.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void ordersStayUnpaidWhateverTheUserHolds() throws Exception {
		String user = logInAs("13900000021");
		OrderActivity screen = open(410, null);
		assertEquals(View.VISIBLE, shown(screen, R.id.tip_sure));
		assertEquals(View.VISIBLE, shown(screen, R.id.tip_cancel));
		assertEquals(View.GONE, shown(screen, R.id.tuiding_layout));
		assertEquals(View.GONE, shown(screen, R.id.time));

		screen.findViewById(R.id.tip_sure).performClick();
		toast("计费失败：您的账户未开通支付，订购未成功");
		assertFalse(screen.isFinishing());

		// a subscribed user too: only the billing stand-in's own call subscribes
		server.route(Gateway.class).subscribe(user, "once", 600);
		// Without the reset the first failure toast would already match, and the second wait would
		// prove nothing.
		ShadowToast.reset();
		screen.findViewById(R.id.tip_cancel).performClick();
		toast("计费失败：您的账户未开通支付，订购未成功");
		assertFalse(screen.isFinishing());
	}

	@Test
	public void monthlyUsersUnsubscribeAndSingleOrdersShowTheTimeLeft() throws Exception {
		String user = logInAs("13900000023");
		OrderActivity single = open(411, "单次订购剩余时间avaiTime[1]:5430");
		assertEquals(View.GONE, shown(single, R.id.tip_cancel));
		assertEquals(View.VISIBLE, shown(single, R.id.tip_sure));
		// The content ends in 5430 seconds: 5430 / 3600 gives 1 hour and the remaining 1830
		// seconds give 30 minutes, with the last 30 seconds dropped.
		assertEquals("剩余时间 ：1小时30分", ((TextView) single.findViewById(R.id.time)).getText().toString());

		OrderActivity monthly = open(200, null);
		assertEquals(View.VISIBLE, shown(monthly, R.id.tuiding_layout));
		assertEquals(View.GONE, shown(monthly, R.id.tip_sure));
		monthly.findViewById(R.id.tip_delete).performClick();
		toast("您尚未订购，无需退订");

		server.route(Gateway.class).subscribe(user, "month", 0);
		monthly.findViewById(R.id.tip_delete).performClick();
		toast("退订成功！");
		// A successful unsubscribe closes the screen, unlike the failed orders in the other test.
		assertTrue(monthly.isFinishing());
	}
}
