/*
 * Runs the token sign-in against the stub access route. The SIM is keyed by the upper-case MD5 of
 * its IMSI, RequestToken returns an encrypted token, and UserLogin sends that token back decrypted
 * to get a session. The second test shows which step rejects an unregistered SIM and which one
 * rejects a wrong token.
 */
package com.bridevex.framework.fun;

import static org.junit.Assert.assertEquals;

import com.bridevex.ServerTestCase;
import com.bridevex.framework.Constants;
import com.bridevex.framework.HttpResponse;
import com.bridevex.framework.utils.AESUtils;
import com.bridevex.framework.utils.MD5;
import com.bridevex.framework.utils.SerialNumberUtils;
import com.bridevex.stubserver.Access;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RequestToken + UserLogin: the operator's token sign-in (UserLoginService's token path). */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest extends ServerTestCase {

	static final String SVN = "1.1.26.13.5.20130228";

	@Test
	public void signsInWithTheDecryptedTokenAndMovesAStaleCounterOn() throws Exception {
		String hash = MD5.toMD5("460001234567811".getBytes()).toUpperCase();
		server.route(Access.class).sim(hash, "13000000011");
		HttpResponse got = new RequestToken().doPost(hash, MD5.toMD5("1".getBytes()), SVN);
		assertEquals("200", got.getHeader().get("result"));
		// The token arrives AES-encrypted under the version string followed by
		// Constants.SHARED_KEY, and it is passed to UserLogin in decrypted form.
		String token = AESUtils.decrypt(got.getBody().get("token"), SVN + Constants.SHARED_KEY);

		HttpResponse login = new UserLogin().doPost(hash, SVN, token);
		assertEquals("200", login.getHeader().get("result"));
		// The session id from the reply header maps back to the number the SIM hash was registered
		// with.
		assertEquals("13000000011", server.store.user(login.getHeader().get("x-session-id")));

		// Setting the serial counter back to 0 makes the next login stale: the server answers 403
		// and returns its own counter in x-dp-counter. Adopting that value lets the retry succeed.
		SerialNumberUtils.setCounter(0);
		HttpResponse stale = new UserLogin().doPost(hash, SVN, token);
		assertEquals("403", stale.getHeader().get("result"));
		SerialNumberUtils.setCounter(Long.parseLong(stale.getHeader().get("x-dp-counter")));
		assertEquals("200", new UserLogin().doPost(hash, SVN, token).getHeader().get("result"));
	}

	@Test
	public void refusesUnknownSimsAndWrongTokens() throws Exception {
		String hash = MD5.toMD5("460001234567812".getBytes()).toUpperCase();
		assertEquals("401", new RequestToken().doPost(hash, "r", SVN).getHeader().get("result"));
		assertEquals("401", new UserLogin().doPost(hash, SVN, "T").getHeader().get("result"));
		server.route(Access.class).sim(hash, "13000000012");
		assertEquals("200", new RequestToken().doPost(hash, "r", SVN).getHeader().get("result"));
		// With the SIM now known a token is issued, but "T" is not that token, so the login fails
		// with 402 instead of 401.
		assertEquals("402", new UserLogin().doPost(hash, SVN, "T").getHeader().get("result"));
	}
}
