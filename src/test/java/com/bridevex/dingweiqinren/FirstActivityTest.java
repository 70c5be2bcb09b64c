/*
 * Robolectric tests of how the app is entered: from the launcher icon, and from a shared-location
 * link resolved through the manifest's intent filter. Every test gets a new SIM and a stored
 * operator token for a number the stub server knows. Link tests either seed a record on the stub
 * server or leave it out, then check the screen shown or the toast and that the activity finished.
 */
package com.bridevex.dingweiqinren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.bridevex.Host;
import com.bridevex.ServerTestCase;
import com.bridevex.dingweiqinren.activity.ZoneActivity;
import com.bridevex.framework.utils.ServerAddress;
import com.bridevex.stubserver.SharedLocations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest extends ServerTestCase {

	private Application app;

	@Before
	public void phone() throws Exception {
		Host.allowActivityGroup();
		app = Phone.sim();
		// Setting disclaimer_show_flag to "1" keeps the terms dialog from covering the zone tab.
		app.getSharedPreferences("login_account", 0).edit().putString("disclaimer_show_flag", "1").commit();
		Phone.operatorToken(server, "13800000061");
	}

	/** The link an SMS carries, opened through the manifest's filter. */
	private Activity link(String id) throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/r.jsp?id=" + id));
		// resolveActivity picks the activity whose filter matches the http link, and its class is
		// then set explicitly because Phone.start builds the activity from the intent's component
		// name.
		ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
		return Phone.start(link.setClassName(app, target.activityInfo.name));
	}

	@Test
	public void launcherOpensMainOnTheZoneTab() throws Exception {
		Activity first = Phone.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertTrue(first instanceof FirstActivity);
		// follow waits up to 10 s for FirstActivity to start MainActivity and then creates it.
		MainActivity main = (MainActivity) Phone.follow(10);
		assertTrue(first.isFinishing());
		assertTrue(Phone.tab(main) instanceof ZoneActivity);
		ViewGroup body = (ViewGroup) main.findViewById(R.id.containerBody);
		// The tab's decor view being containerBody's first child shows that the zone tab is the
		// page actually on screen.
		assertEquals(Phone.tab(main).getWindow().getDecorView(), body.getChildAt(0));
	}

	@Test
	public void sharedLinkShowsItsPlaceOnTheZoneTab() throws Exception {
		String id = server.route(SharedLocations.class).add(null, "妈妈", "116.397128", "39.916527", "20130228120000",
				"北京市东城区景山前街4号");
		link(id);
		MainActivity main = (MainActivity) Phone.follow(20);
		final View zone = Phone.tab(main).getWindow().getDecorView();
		// The address view becomes visible only after the record has come back from the stub
		// server, so the text is read after waiting for that.
		Phone.until("the link's address", 20, () -> zone.findViewById(R.id.address_content).getVisibility() == View.VISIBLE);
		assertEquals("北京市东城区景山前街4号", Phone.text(zone, R.id.content_txt2));
	}

	@Test
	public void linkErrorsToastAndClose() throws Exception {
		// Id 999 is never added to SharedLocations, so the request finds no record; the screen
		// must toast err_data and finish.
		final Activity unknown = link("999");
		Phone.until("no such record", 20, unknown::isFinishing);
		assertEquals(app.getString(R.string.err_data), ShadowToast.getTextOfLatestToast());

		System.setProperty(ServerAddress.PROPERTY, "127.0.0.1:1"); // nothing listens there
		// The finally restores the stub server's address even when an assertion fails, because
		// every later test of the class reads the same system property.
		try {
			final Activity down = link("1");
			Phone.until("server down", 20, down::isFinishing);
			assertEquals(app.getString(R.string.err_server_other_exception), ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty(ServerAddress.PROPERTY, server.address());
		}
		// Neither failing link may have gone on to start another activity such as MainActivity.
		assertNull(shadowOf(app).peekNextStartedActivity());
	}
}
