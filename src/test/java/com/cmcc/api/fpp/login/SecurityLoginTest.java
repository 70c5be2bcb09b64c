package com.cmcc.api.fpp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.bridevex.ServerTestCase;
import com.bridevex.stubserver.GisAbility;
import com.bridevex.stubserver.Positioning;
import com.cmcc.api.fpp.bean.CmccLocation;
import com.cmcc.api.fpp.bean.LocationParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityLoginTest extends ServerTestCase {

	private Application app;
	private LocationManager locationManager;

	@Before
	public void setUpDevice() {
		app = RuntimeEnvironment.getApplication();
		TelephonyManager telMgr = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telMgr).setNetworkOperator("46000");
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4301, 20442);
		shadowOf(telMgr).setCellLocation(cell);
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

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
		assertEquals(0, location.getPosType());
		assertEquals(gcj[0], location.getLatitude(), 1e-9);
		assertEquals(gcj[1], location.getLongitude(), 1e-9);
	}

	@Test
	public void withoutGpsTheCellTableAnswersAndAnUnknownCellFails() throws Exception {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

		assertNotEquals(200, locate(false).getErrorCode());

		server.route(Positioning.class).putCell("460", "00", 4301, 20442, 31.2304, 121.4737, "上海市黄浦区");
		CmccLocation location = locate(false);

		assertEquals(200, location.getErrorCode());
		assertNotEquals(0, location.getPosType());
		assertEquals(31.2304, location.getLatitude(), 1e-9);
		assertEquals(121.4737, location.getLongitude(), 1e-9);
	}
}
