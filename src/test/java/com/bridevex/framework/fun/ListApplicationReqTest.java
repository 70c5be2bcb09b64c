/*
 * Seeds the stub catalogue with one app of type 9, lists that type, then requests the app's
 * details by id and fetches its icon. The list and detail replies are raw XML bytes, read as UTF-8
 * and checked by substring. The detail call takes App objects and needs only their ids set.
 */
package com.bridevex.framework.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridevex.ServerTestCase;
import com.bridevex.framework.HttpResponse;
import com.bridevex.framework.entity.App;
import com.bridevex.stubserver.Messages;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ListApplicationReq then DetailApplicationReq, as MoreActivity's services call them. */
@RunWith(RobolectricTestRunner.class)
public class ListApplicationReqTest extends ServerTestCase {

	static final String IMSI = "460001234567831";
	static final String SVN = "1.1.26.13.5.20130228";

	@Test
	public void listsTheCatalogueOfATypeAndDetailsItsApps() throws Exception {
		server.route(Messages.class).addApp("77", "Demo", "com.example.demo", "3.0", "9", "Games", "A demo");
		String session = server.store.openSession("13000000031");

		HttpResponse list = new ListApplicationReq().doPost(9, "Brand-Model", IMSI, SVN, session);
		assertEquals("200", list.getHeader().get("result"));
		String xml = new String(list.getData(), "UTF-8");
		// Splitting on the opening tag yields one more piece than there are tags, so subtracting
		// one counts the Application elements; exactly one is expected.
		assertEquals(1, xml.split("<Application>").length - 1);
		assertTrue(xml.contains("<AppID>77</AppID>"));

		App app = new App();
		app.setAppId("77");
		ArrayList<App> apps = new ArrayList<App>();
		apps.add(app);
		HttpResponse detail = new DetailApplicationReq().doGet(apps, IMSI, SVN, session);
		assertEquals("200", detail.getHeader().get("result"));
		xml = new String(detail.getData(), "UTF-8");
		assertTrue(xml.contains("<AppPkgName>com.example.demo</AppPkgName><AppPkgSign>"));
		assertTrue(xml.contains("<AppTypeName>Games</AppTypeName>"));

		// 13 is the length of "<AppImageURL>", so the substring is the element's text, which is a
		// URL-encoded link.
		String icon = xml.substring(xml.indexOf("<AppImageURL>") + 13, xml.indexOf("</AppImageURL>"));
		InputStream png = new URL(URLDecoder.decode(icon, "UTF-8")).openStream();
		// 0x89 followed by 'P' are the first two bytes of the PNG signature.
		assertEquals(0x89, png.read());
		assertEquals('P', png.read());
		png.close();
	}
}
