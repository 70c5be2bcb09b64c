/*
 * Walks one number through registration. RegCheckReq accepts the number while it is free, and
 * GetSMSCodeReq texts a code that the stub Accounts exposes. UserRegReq rejects the code with a
 * digit appended (1203) and accepts the real one, after which RegCheckReq answers 1201. The
 * password then signs in through OtherUserLoginReq, sent as upper-case MD5, while a different
 * password gets 1204.
 */
package com.bridevex.framework.fun.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bridevex.ServerTestCase;
import com.bridevex.framework.HttpResponse;
import com.bridevex.framework.utils.MD5;
import com.bridevex.stubserver.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserRegReqTest extends ServerTestCase {

	static final String IMSI = "460001234567801";
	static final String SVN = "1.1.26.13.5.20130228";

	@Test
	public void registersWithTheTextedCodeThenLogsIn() throws Exception {
		String msisdn = "13000000001";
		assertEquals("200", new RegCheckReq().doPost(IMSI, SVN, msisdn).getHeader().get("result"));
		assertEquals("200", new GetSMSCodeReq().doPost(IMSI, SVN, msisdn).getHeader().get("result"));
		String code = server.route(Accounts.class).sms(msisdn);
		assertEquals("1203", new UserRegReq().doPost(IMSI, SVN, msisdn, "secret1", code + "0").getHeader().get("result"));
		assertEquals("200", new UserRegReq().doPost(IMSI, SVN, msisdn, "secret1", code).getHeader().get("result"));
		assertEquals("1201", new RegCheckReq().doPost(IMSI, SVN, msisdn).getHeader().get("result"));

		HttpResponse login = new OtherUserLoginReq().doPost(IMSI, SVN, msisdn, md5U("secret1"));
		assertEquals("200", login.getHeader().get("result"));
		assertEquals(msisdn, server.store.user(login.getHeader().get("x-session-id")));
		assertNotNull(login.getBody().get("endtime"));
		assertEquals("1204", new OtherUserLoginReq().doPost(IMSI, SVN, msisdn, md5U("secret2")).getHeader().get("result"));
	}

	/**
	 * Upper-case hex MD5 of the text's bytes in the platform charset; ModifyUserPasswordReqTest
	 * uses it too.
	 */
	static String md5U(String text) {
		return MD5.toMD5(text.getBytes()).toUpperCase();
	}
}
