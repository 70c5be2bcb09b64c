package com.amap.api.search.core;

import static org.junit.Assert.assertEquals;

import com.bridevex.ServerTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocTansServerHandlerTest extends ServerTestCase {

	@Test
	public void convertsWgsToGcjThroughTheGisGateway() {
		LatLonPoint point = ResUtil.locTans(39.9087, 116.3975, RuntimeEnvironment.getApplication(), "key");

		// WGS-84 (39.9087, 116.3975) lies at about (39.9101, 116.4037) in GCJ-02
		assertEquals(39.9101, point.getLatitude(), 1e-4);
		assertEquals(116.4037, point.getLongitude(), 1e-4);
	}
}
