/*
 * Polls for messages twice with the same session. With nothing posted the reply is 1102. After the
 * stub server gets one message, the reply is 200 and lists that message as id 1, followed by an
 * UpdateTime element.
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
public class QueryMessageReqTest extends ServerTestCase {

	@Test
	public void detectsThePostedMessages() throws Exception {
		String session = server.store.openSession("13000000041");
		QueryMessageReq req = new QueryMessageReq();
		// No message has been added yet, so this is the empty case.
		assertEquals("1102", req.doPost("Brand-Model", "460001234567841", "1.1.26.13.5.20130228", session).getHeader().get("result"));

		server.route(Messages.class).addMessage("Service notice");
		HttpResponse resp = req.doPost("Brand-Model", "460001234567841", "1.1.26.13.5.20130228", session);
		assertEquals("200", resp.getHeader().get("result"));
		assertTrue(new String(resp.getData(), "UTF-8").contains("<MsgID>1</MsgID><MsgContent>Service notice</MsgContent><UpdateTime>"));
	}
}
