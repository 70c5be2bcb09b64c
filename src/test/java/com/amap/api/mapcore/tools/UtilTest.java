/*
 * Robolectric tests for Util: native buffers, gzip detection, view snapshots, distance text and
 * map limits.
 */
package com.amap.api.mapcore.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.IntBuffer;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void buffersAreReadFromTheStart() {
		// A fresh buffer must be positioned at 0 with all three values remaining, or the first get
		// would skip data.
		IntBuffer ints = Util.GetNativeIntBuffer(new int[] { 5, 6, 7 });
		assertEquals(3, ints.remaining());
		assertEquals(5, ints.get());
		assertEquals(1.5f, Util.makeFloatBuffer(new float[] { 1.5f, 2f }).get(), 0f);
	}

	@Test
	public void unzipsGzipAndHandsOtherDataBack() throws Exception {
		byte[] plain = "{\"xys\":\"116.4037,39.9101\"}".getBytes("UTF-8");
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(zipped);
		gzip.write(plain);
		gzip.close();

		assertArrayEquals(plain, Util.DataunZip(zipped.toByteArray()));
		// Data that is not gzip comes back as the very same array, not a copy.
		assertSame(plain, Util.DataunZip(plain));
	}

	@Test
	public void aViewsBitmapOutlivesItsDrawingCache() {
		TextView view = new TextView(RuntimeEnvironment.getApplication());
		view.setText("116.4037,39.9101");
		Bitmap bitmap = Util.convertViewToBitmap(view);
		// The returned bitmap stays valid after the view's drawing cache goes, and it has the
		// view's measured width.
		assertFalse(bitmap.isRecycled());
		assertEquals(view.getMeasuredWidth(), bitmap.getWidth());
	}

	@Test
	public void distancesAndMapLimits() {
		assertEquals(111195, Util.calculateDistance(new LatLng(0, 0), new LatLng(0, 1)), 1);
		assertEquals("999m", Util.distance2Text(999));
		// 1999 m shows as "1km", so kilometres are cut down, not rounded.
		assertEquals("1km", Util.distance2Text(1999));
		// pow2 rounds up to a power of two: 5 gives 8 and 8 stays 8.
		assertEquals(8, Util.pow2(5));
		assertEquals(8, Util.pow2(8));
		// Zoom is capped at 20 and tilt at 45.
		assertEquals(20f, Util.checkZoomLevel(25f), 0f);
		assertEquals(45f, Util.checkTilt(60f), 0f);
		assertEquals("116.4,39.9", Util.AppendValues("116.4", "39.9"));
	}
}
