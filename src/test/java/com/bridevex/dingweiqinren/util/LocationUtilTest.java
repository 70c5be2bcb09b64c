/*
 * Uses LocationUtil's XML gateway path: locate returns a value that getLocateResult turns into a
 * map holding error_code, y and location, and a refusal shows up as error code 20104.
 */
package com.bridevex.dingweiqinren.util;

import static org.junit.Assert.assertEquals;

import com.bridevex.stubserver.FamilyNumbers;
import com.bridevex.stubserver.Gateway;

import java.util.Map;

import org.junit.Test;

public class LocationUtilTest extends GatewayTestCase {

	@Test
	public void theXmlGatewayLocatesAndAnswersInGbk() throws Exception {
		server.route(FamilyNumbers.class).addMember(USER, "13800000009", "1", null, null);
		server.route(Gateway.class).phone("13800000009", "104.06", "30.67", "成都市锦江区");
		Map<String, String> at = LocationUtil.getLocateResult(LocationUtil.locate("13800000009", "奶奶", context), context);
		assertEquals("00", at.get("error_code"));
		assertEquals("30.67", at.get("y"));
		assertEquals("成都市锦江区", at.get("location"));

		server.route(Gateway.class).phone("13800000010", "104.0", "30.6", null);
		server.route(Gateway.class).consent("13800000010", false);
		// Consent is refused beforehand, so the result carries error code 20104.
		assertEquals("20104", LocationUtil.getLocateResult(LocationUtil.locate("13800000010", "", context), context).get("error_code"));

		prefs().edit().putString("x-session-id", "lost").commit();
		// locate still answers "00" after the session id is replaced, so a lost session does not
		// change what this call returns.
		assertEquals("00", LocationUtil.locate("13800000009", "奶奶", context));
	}
}
