/*
 * Registers a number through the SMS-code flow, then exercises password recovery and change.
 * Recovery texts the current password, which the stub Accounts keeps as the number's last SMS, and
 * after a change only the new password signs in. The second test captures System.out around a
 * change request and requires that the new password's Base64 form does not appear in it.
 */
package com.bridevex.framework.fun.other;

import static com.bridevex.framework.fun.other.UserRegReqTest.IMSI;
import static com.bridevex.framework.fun.other.UserRegReqTest.SVN;
import static com.bridevex.framework.fun.other.UserRegReqTest.md5U;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bridevex.ServerTestCase;
import com.bridevex.framework.rt.BASE64Encoder;
import com.bridevex.stubserver.Accounts;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModifyUserPasswordReqTest extends ServerTestCase {

	@Test
	public void textsThePasswordAndChangesIt() throws Exception {
		String msisdn = "13000000002";
		Accounts accounts = server.route(Accounts.class);
		new GetSMSCodeReq().doPost(IMSI, SVN, msisdn);
		assertEquals("200", new UserRegReq().doPost(IMSI, SVN, msisdn, "secret1", accounts.sms(msisdn)).getHeader().get("result"));

		assertEquals("1204", new FindUserPasswordReq().doPost(IMSI, SVN, "13000000009").getHeader().get("result"));
		assertEquals("200", new FindUserPasswordReq().doPost(IMSI, SVN, msisdn).getHeader().get("result"));
		// The recovery text takes the place of the earlier code, so the last SMS is now the
		// password itself.
		assertEquals("secret1", accounts.sms(msisdn));

		// A wrong old password is refused with the same 1204 as an unknown number.
		assertEquals("1204", new ModifyUserPasswordReq().doPost(IMSI, SVN, msisdn, "wrong1", "secret2").getHeader().get("result"));
		assertEquals("200", new ModifyUserPasswordReq().doPost(IMSI, SVN, msisdn, "secret1", "secret2").getHeader().get("result"));
		assertEquals("1204", new OtherUserLoginReq().doPost(IMSI, SVN, msisdn, md5U("secret1")).getHeader().get("result"));
		assertEquals("200", new OtherUserLoginReq().doPost(IMSI, SVN, msisdn, md5U("secret2")).getHeader().get("result"));
	}

	@Test
	public void passwordsAreNotWrittenToTheLog() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The PrintStream auto-flushes, and the finally block restores the real System.out even if
		// the request throws.
		System.setOut(new PrintStream(log, true));
		try {
			new ModifyUserPasswordReq().doPost(IMSI, SVN, "13000000003", "secret1", "secret2");
		} finally {
			System.setOut(out);
		}
		// Padding is stripped so the search covers only the Base64 characters; "secret2" is 7
		// bytes, which encode to 12 characters ending in one '='.
		assertFalse(log.toString().contains(new BASE64Encoder().encode("secret2".getBytes()).replace("=", "")));
	}
}
