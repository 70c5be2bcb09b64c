/*
 * Exercises three helpers under Robolectric: version comparison, JPEG quality reduction with
 * Base64 encoding, and a location helper that combines location fixes with orientation-sensor
 * headings. Each test calls the real class and supplies its input through Robolectric shadows.
 * Location fixes arrive through the main looper, so the looper is idled before each result is
 * read.
 */
package com.bridevex.dingweiqinren.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.ByteArrayOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void versionsCompareFromTheMajorNumberDown() {
		// needUpdate is true only when the second version is newer, comparing the numbers from the
		// left; equal versions give false.
		assertTrue(VersionTools.needUpdate("1.2.3", "1.2.4"));
		assertTrue(VersionTools.needUpdate("1.2.3", "1.3.0"));
		assertTrue(VersionTools.needUpdate("1.9.9", "2.0.0"));
		// A higher major number decides even when the later numbers are lower, so going from 2.0.0
		// to 1.5.0 needs no update.
		assertFalse(VersionTools.needUpdate("2.0.0", "1.5.0"));
		assertFalse(VersionTools.needUpdate("1.3.0", "1.2.9"));
		assertFalse(VersionTools.needUpdate("1.2.3", "1.2.3"));

		// a forced update looks at the first two numbers only
		assertTrue(VersionTools.needMustUpdate("1.1.5", "1.2.0"));
		// A change in the third number alone never forces an update: 1.2.0 to 1.2.9 gives false.
		assertFalse(VersionTools.needMustUpdate("1.2.0", "1.2.9"));
		assertFalse(VersionTools.needMustUpdate("2.1.0", "1.9.0"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void bitmapsShrinkUnder100KAndEncodeAsBase64Jpeg() {
		Bitmap small = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// A blank 40 by 30 bitmap is already far under the 100 KB limit at full quality, so 100
		// comes back unchanged.
		assertEquals(100, BitmapUtils.zipBitmap(small, 100));

		// The fixed seed makes the noise, and therefore every JPEG size below, the same on each
		// run.
		Random random = new Random(7);
		Bitmap noisy = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 300; y++) {
				// Random opaque colours compress poorly, so a 300 by 300 image is over the limit
				// at quality 100 and a lower quality must be chosen.
				noisy.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
			}
		}
		int percent = BitmapUtils.zipBitmap(noisy, 100);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The image is compressed again at the returned quality to check the limit directly: the
		// size in whole KB, from integer division, must be at most 100.
		noisy.compress(Bitmap.CompressFormat.JPEG, percent, out);
		assertTrue(percent < 100);
		assertTrue(out.size() / 1024 <= 100);

		// black and white noise stays above 100 KB down to quality 0
		int[] pixels = new int[1200 * 1200];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = random.nextBoolean() ? Color.WHITE : Color.BLACK;
		}
		Bitmap large = Bitmap.createBitmap(pixels, 1200, 1200, Bitmap.Config.ARGB_8888);
		// When even the lowest quality cannot meet the limit, zipBitmap returns 0 instead of
		// failing.
		assertEquals(0, BitmapUtils.zipBitmap(large, 100));

		// The Base64 text is decoded to bytes and then to an image, which must keep the original
		// 40 by 30 size.
		byte[] jpeg = Base64.decode(BitmapUtils.bitmapToBase64(small), Base64.DEFAULT);
		Bitmap back = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(40, back.getWidth());
		assertEquals(30, back.getHeight());
	}

	@Test
	public void locationToolsKeepsTheLatestFixWithTheHeadingUntilReleased() {
		Application app = RuntimeEnvironment.getApplication();
		// Fine location permission is granted before the helper is built, because the test expects
		// updates from its construction onward.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		// Robolectric starts with no sensors, so an orientation sensor is added for the helper to
		// find and for events to be sent to.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowSensors.addSensor(orientation);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

		LocationTools tools = new LocationTools(app);
		// There is no location before the first fix, yet the providers already count as enabled.
		assertNull(tools.getLocation());
		assertTrue(tools.isLocationProviderEnabled());

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9087);
		fix.setLongitude(116.3975);
		shadowOf(manager).simulateLocation(fix);
		// The simulated fix is queued on the main looper, so the looper must be idled before the
		// helper can see it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(39.9087, tools.getLocation().getLatitude(), 1e-6);

		shadowSensors.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(orientation, new float[] { 90.7f, 0f, 0f }).build());
		// A heading of 90.7 becomes a bearing of exactly 90, so only the whole degrees of the
		// first sensor value are kept.
		assertEquals(90f, tools.getLocation().getBearing(), 0f);

		Location held = tools.getLocation();
		// After release a later fix is ignored and the sensor listener is gone, but the last
		// location stays readable as the same object.
		tools.release();
		Location later = new Location(LocationManager.GPS_PROVIDER);
		later.setLatitude(31.2304);
		shadowOf(manager).simulateLocation(later);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(held, tools.getLocation());
		assertFalse(shadowSensors.hasListener(tools));

		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertFalse(tools.isLocationProviderEnabled());
	}
}
