/*
 * Stores a score for a number, queries it under that number's session, and expects the DoScore and
 * GloryScore values in the XML reply. The same query with an empty or an unknown session id
 * returns 408 even though the IMSI is unchanged, so the score is looked up through the session.
 */
package com.bridevex.framework.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridevex.ServerTestCase;
import com.bridevex.framework.HttpResponse;
import com.bridevex.stubserver.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryScoreReqTest extends ServerTestCase {

	@Test
	public void queriesTheSessionUsersScoreAndNeedsASession() throws Exception {
		String session = server.store.openSession("13000000051");
		server.route(Messages.class).setScore("13000000051", "35", "120", "2", "3");
		HttpResponse resp = new QueryScoreReq().doPost("460001234567851", "1.1.26.13.5.20130228", session);
		assertEquals("200", resp.getHeader().get("result"));
		String xml = new String(resp.getData(), "UTF-8");
		assertTrue(xml.contains("<MsgCont><DoScore>35</DoScore><GloryScore>120</GloryScore>"));

		assertEquals("408", new QueryScoreReq().doPost("460001234567851", "1.1.26.13.5.20130228", "").getHeader().get("result"));
		assertEquals("408", new QueryScoreReq().doPost("460001234567851", "1.1.26.13.5.20130228", "unknown").getHeader().get("result"));
	}
}
