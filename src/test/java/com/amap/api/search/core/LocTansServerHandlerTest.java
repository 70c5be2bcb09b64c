/*
 * Tests the coordinate conversion: locTans returns a converted point, the handler's integer
 * readers keep reading until enough bytes arrive, and an IOException while loading becomes an
 * AMapException with a fixed message.
 */
package com.amap.api.search.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bridevex.ServerTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class LocTansServerHandlerTest extends ServerTestCase {

	@Test
	public void convertsWgsToGcjThroughTheGisGateway() {
		LatLonPoint point = ResUtil.locTans(39.9087, 116.3975, RuntimeEnvironment.getApplication(), "key");

		// WGS-84 (39.9087, 116.3975) lies at about (39.9101, 116.4037) in GCJ-02
		assertEquals(39.9101, point.getLatitude(), 1e-4);
		assertEquals(116.4037, point.getLongitude(), 1e-4);
	}

	@Test
	public void shortReadsAreCompletedAndAFailedReadIsAnError() throws Exception {
		LocTansServerHandler handler = new LocTansServerHandler(new LatLonPoint(39.9, 116.4), null, "key", null);
		// a network stream may hand out one byte a read
		InputStream trickle = new ByteArrayInputStream(new byte[] { 0x10, 0x27, 0, 0, 0x10, 0x27 }) {
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		// getInt must gather four one-byte reads and getShort the next two; a single read call
		// would see only one byte.
		assertEquals(10000, handler.getInt(trickle));
		assertEquals(10000, handler.getShort(trickle));

		try {
			// This stream throws on its first read, so loadData must wrap the IOException rather
			// than return.
			handler.loadData(new InputStream() {
				public int read() throws IOException {
					throw new IOException("connection reset");
				}
			});
			fail();
		} catch (AMapException e) {
			assertEquals("IO 操作异常 - IOException", e.getErrorMessage());
		}
	}
}
