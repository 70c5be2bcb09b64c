/*
 * Checks positioning through SecurityLogin on a Robolectric phone set to operator 46000 in the
 * cell with LAC 4301 and CID 20442. With GPS on and a simulated fix, the reply is that fix shifted
 * by GisAbility.wgsToGcj when an offset is asked for. With GPS off, the stub server's cell table
 * answers, and the lookup fails until the cell has been entered. The other tests call
 * LocationUtil2 helpers directly: cell and Wi-Fi comparison, the Wi-Fi list it builds, coordinate
 * rounding and file MD5.
 */
package com.cmcc.api.fpp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.bridevex.ServerTestCase;
import com.bridevex.stubserver.GisAbility;
import com.bridevex.stubserver.Positioning;
import com.cmcc.api.fpp.bean.CellHolder;
import com.cmcc.api.fpp.bean.CellInfo;
import com.cmcc.api.fpp.bean.CmccLocation;
import com.cmcc.api.fpp.bean.LocationParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SecurityLoginTest extends ServerTestCase {

	private Application app;
	private LocationManager locationManager;

	@Before
	public void setUpDevice() {
		// Every test shares this phone. The operator string splits into MCC 460 and MNC 00, which
		// match the cell that is later entered in the stub table.
		app = RuntimeEnvironment.getApplication();
		TelephonyManager telMgr = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telMgr).setNetworkOperator("46000");
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4301, 20442);
		shadowOf(telMgr).setCellLocation(cell);
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Builds a new SecurityLogin for each call with only the offset flag set in its LocationParam,
	 * then runs locCapability.
	 */
	private CmccLocation locate(boolean offset) throws Exception {
		SecurityLogin login = new SecurityLogin(app);
		LocationParam param = new LocationParam();
		param.setOffSet(offset);
		login.setLocationParam(param);
		return login.locCapability();
	}

	@Test
	public void gpsFixIsAnsweredAsOffsetCoordinates() throws Exception {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9087);
		fix.setLongitude(116.3975);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(fix);

		CmccLocation location = locate(true);

		double[] gcj = GisAbility.wgsToGcj(39.9087, 116.3975);
		assertEquals(200, location.getErrorCode());
		// Position type 0 marks the GPS answer; the cell-table test expects any other value.
		assertEquals(0, location.getPosType());
		assertEquals(gcj[0], location.getLatitude(), 1e-9);
		assertEquals(gcj[1], location.getLongitude(), 1e-9);
	}

	@Test
	public void withoutGpsTheCellTableAnswersAndAnUnknownCellFails() throws Exception {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

		// No cell entry exists yet, so the lookup must not report 200.
		assertNotEquals(200, locate(false).getErrorCode());

		server.route(Positioning.class).putCell("460", "00", 4301, 20442, 31.2304, 121.4737, "上海市黄浦区");
		CmccLocation location = locate(false);

		assertEquals(200, location.getErrorCode());
		assertNotEquals(0, location.getPosType());
		// With offset false, the stored coordinates come back unchanged.
		assertEquals(31.2304, location.getLatitude(), 1e-9);
		assertEquals(121.4737, location.getLongitude(), 1e-9);
	}

	@Test
	public void theSameCellAndWifiSetAreRecognised() {
		CellInfo cell = LocationUtil2.getCellInfo(app, false);
		CellHolder held = new CellHolder(LocationUtil2.getCellInfo(app, false), null);
		// Two readings of the same simulated cell must compare equal on both the full CGI and the
		// main CGI.
		assertTrue(LocationUtil2.isSameCgi(held, cell));
		assertTrue(LocationUtil2.isSameMainCgi(held, cell));

		HashMap<String, String> seen = new HashMap<String, String>();
		seen.put("00:11:22:33:44:55", "-50");
		seen.put("00:11:22:33:44:66", "-60");
		// Both stored BSSIDs are in the seen map, so the set counts as similar; a single unseen
		// BSSID does not.
		assertTrue(LocationUtil2.isSimilarWifiSet(Arrays.asList("00:11:22:33:44:55", "00:11:22:33:44:66"), seen));
		assertFalse(LocationUtil2.isSimilarWifiSet(Arrays.asList("00:aa:bb:cc:dd:ee"), seen));
	}

	@Test
	public void theWifiCountLeavesOutSkippedHotspots() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("office", "00:11:22:33:44:55", "", -50, 2412),
				ShadowScanResult.newInstance("iPhone", "00:11:22:33:44:66", "", -40, 2437)));
		// The returned list holds the first kept BSSID at index 0 and the number of kept hotspots
		// at index 2; index 1 is not checked. Of the two scan results only the one named office is
		// counted, so the iPhone hotspot is left out.
		ArrayList wifies = LocationUtil2.collectWifiBssids(app, new ArrayList());
		assertEquals("00:11:22:33:44:55", wifies.get(0));
		assertEquals("1", wifies.get(2));
	}

	@Test
	public void coordinatesWithFewDecimalsAndUnreadableFiles() throws Exception {
		// The long inputs fit rounding to steps of 0.000005 with trailing zeros dropped:
		// 116.3975123 becomes 116.39751 and 116.3975163 becomes 116.397515. Shorter strings come
		// back as given.
		assertEquals("116.39751", LocationUtil2.roundCoordinate("116.3975123"));
		assertEquals("116.397515", LocationUtil2.roundCoordinate("116.3975163"));
		assertEquals("116.39", LocationUtil2.roundCoordinate("116.39"));
		assertEquals("116", LocationUtil2.roundCoordinate("116"));

		File file = new File(app.getCacheDir(), "abc.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write("abc".getBytes("UTF-8"));
		out.close();
		// The expected value is the MD5 of the three bytes "abc"; a missing file yields null
		// rather than an exception.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", LocationUtil2.md5OfFile(file));
		assertNull(LocationUtil2.md5OfFile(new File(app.getCacheDir(), "missing.txt")));
	}
}
