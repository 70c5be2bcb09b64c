/*
 * Posts a version check for a number with an open session and expects the stub server to offer the
 * next version, 1.1.26.13.5.20130229 after 1.1.26.13.5.20130228, at level 0. The download link
 * arrives URL-encoded in the body, so it is decoded before opening. The file must then start with
 * the bytes P and K of the ZIP signature that an APK carries.
 */
package com.bridevex.framework.fun;

import static org.junit.Assert.assertEquals;

import com.bridevex.ServerTestCase;
import com.bridevex.framework.HttpResponse;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckVersionReqTest extends ServerTestCase {

	@Test
	public void offersTheNextVersionWithAServedApk() throws Exception {
		String session = server.store.openSession("13000000021");
		HttpResponse resp = new CheckVersionReq().doPost("Brand-Model", "460001234567821", "1.1.26.13.5.20130228", session);
		assertEquals("200", resp.getHeader().get("result"));
		assertEquals("1.1.26.13.5.20130229", resp.getBody().get("svn"));
		assertEquals("0", resp.getBody().get("softwareLevel"));

		InputStream apk = new URL(URLDecoder.decode(resp.getBody().get("downURL"), "UTF-8")).openStream();
		assertEquals('P', apk.read());
		assertEquals('K', apk.read());
		apk.close();
	}
}
