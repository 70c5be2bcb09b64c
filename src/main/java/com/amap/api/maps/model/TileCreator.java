/*
 * Rebuilds Tile objects from a Parcel by reading three ints and then a byte array.
 */
package com.amap.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 瓦片
 */
class TileCreator implements Parcelable.Creator<Tile> {
	public static final int CONTENT_DESCRIPTION = 0;

	@Override
	public Tile createFromParcel(Parcel parcel) {
		// Parcel reads are positional, so this order must match the order the tile was written in.
		int x = parcel.readInt();
		int y = parcel.readInt();
		int z = parcel.readInt();
		byte[] data = parcel.createByteArray();
		return new Tile(x, y, z, data);
	}

	@Override
	public Tile[] newArray(int size) {
		return new Tile[size];
	}
}
