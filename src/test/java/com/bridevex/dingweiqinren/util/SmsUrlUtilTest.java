/*
 * Makes a real locate so the server records a shared-location link, then has SmsUrlUtil fetch that
 * link. It checks the record's name, latitude and address, and that an unknown link answers what
 * -4.
 */
package com.bridevex.dingweiqinren.util;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.bridevex.dingweiqinren.widget.DRRBean;
import com.bridevex.stubserver.FamilyNumbers;
import com.bridevex.stubserver.Gateway;
import com.bridevex.stubserver.SharedLocations;
import com.google.gson.Gson;

import java.util.List;

import org.junit.Test;

public class SmsUrlUtilTest extends GatewayTestCase {

	@Test
	public void aLinkFetchesTheRecordOfACompletedLocate() throws Exception {
		server.route(FamilyNumbers.class).addMember(USER, "13800000006", "1", null, null);
		server.route(Gateway.class).subscribe(USER, "month", 0);
		// The address holds a space, a plus sign and a percent sign, to check that it comes back
		// unchanged through the link.
		server.route(Gateway.class).phone("13800000006", "116.40", "39.90", "天安门 1+1%");
		new ActualLocationUtil().locate("13800000006", "小明", context);
		List<String> links = server.route(SharedLocations.class).links(USER);

		Replies replies = new Replies();
		// Uses the last link the server lists for USER.
		new SmsUrlUtil().smsToLocation(replies, context, links.get(links.size() - 1));
		Message record = replies.next();
		assertEquals(1, record.what);
		DRRBean bean = new Gson().fromJson((String) record.obj, DRRBean.class);
		assertEquals("小明", bean.getName());
		assertEquals(39.90, bean.getYcoord(), 1e-9);
		assertEquals("天安门 1+1%", bean.getAddress());

		new SmsUrlUtil().smsToLocation(replies, context, "none");
		assertEquals(-4, replies.next().what);
	}
}
