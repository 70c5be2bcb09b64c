/*
 * Checks that a Tile round-trips through a Parcel and TileCreator with x, y, zoom and data intact,
 * and that newArray sizes its array.
 */
package com.amap.api.maps.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TileCreatorTest {

	@Test
	public void readsBackATileInTheOrderItWasWritten() {
		Parcel parcel = Parcel.obtain();
		new Tile(3, 5, 12, new byte[] { 1, 2, 3 }).writeToParcel(parcel, 0);
		// Rewinding to 0 is required; otherwise reading starts after the written data.
		parcel.setDataPosition(0);

		Tile tile = new TileCreator().createFromParcel(parcel);
		parcel.recycle();

		assertEquals(3, tile.x);
		assertEquals(5, tile.y);
		assertEquals(12, tile.z);
		assertArrayEquals(new byte[] { 1, 2, 3 }, tile.data);
		assertEquals(2, new TileCreator().newArray(2).length);
	}
}
