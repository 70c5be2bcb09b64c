/*
 * Fetches the family list through FamilyNumberUtil, which needs both a live session and an access
 * token that matches the stored IMSI. The test obtains a real token from the server and checks
 * that the list lands in PublicUtil's cache split by direction. It then breaks the token, giving
 * what -1, and the session, giving what -2.
 */
package com.bridevex.dingweiqinren.util;

import static org.junit.Assert.assertEquals;

import com.bridevex.framework.Constants;
import com.bridevex.framework.HttpResponse;
import com.bridevex.framework.fun.RequestToken;
import com.bridevex.framework.utils.AESUtils;
import com.bridevex.framework.utils.MD5;
import com.bridevex.stubserver.Access;
import com.bridevex.stubserver.FamilyNumbers;

import java.util.Map;

import org.junit.Test;

public class FamilyNumberUtilTest extends GatewayTestCase {

	@Test
	public void theFamilyListNeedsTheSessionAndTheTokenCheck() throws Exception {
		server.route(FamilyNumbers.class).addMember(USER, "13800000007", "1", "01", "");
		server.route(FamilyNumbers.class).addMember(USER, "13800000008", "2", "02", "10658888");
		String imsi = "460001234567890";
		// The server knows a SIM by the upper-case MD5 of its IMSI, and the same hash is
		// registered on the next line.
		String hash = MD5.toMD5(imsi.getBytes()).toUpperCase();
		server.route(Access.class).sim(hash, USER);
		HttpResponse token = new RequestToken().doPost(hash, "1", "1.0");
		// The token arrives encrypted under the app version plus the shared key, and it is stored
		// decrypted.
		String accessToken = AESUtils.decrypt(token.getBody().get("token"), "1.0" + Constants.SHARED_KEY);
		prefs().edit().putString("userIMSI", imsi).putString("accessToken", accessToken).commit();

		Replies replies = new Replies();
		new FamilyNumberUtil().getFamilyNumber(replies, context);
		assertEquals(1, replies.next().what);
		// Direction 1 goes to the list read with true, and direction 2, with its business_type and
		// src_id, to the list read with false.
		assertEquals("13800000007", PublicUtil.syncFamilyNumbers(false, true, null).get(0).get("number"));
		Map<String, String> locatesMe = PublicUtil.syncFamilyNumbers(false, false, null).get(0);
		assertEquals("02", locatesMe.get("business_type"));
		assertEquals("10658888", locatesMe.get("src_id"));

		prefs().edit().putString("accessToken", "not the token").commit();
		new FamilyNumberUtil().getFamilyNumber(replies, context);
		assertEquals(-1, replies.next().what);
		prefs().edit().putString("x-session-id", "lost").commit();
		new FamilyNumberUtil().getFamilyNumber(replies, context);
		// The token is still wrong here, so a lost session is reported ahead of a bad token.
		assertEquals(-2, replies.next().what);
	}
}
