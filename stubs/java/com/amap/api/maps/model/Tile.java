/*
 * Stand-in for the map SDK (no engine, draws nothing): a JVM replacement written from the
 * project's own calls. 地图 SDK 的替身：没有引擎，不绘制任何内容。
 */
package com.amap.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 瓦片：x、y、z 和图片数据。写入 Parcel 的顺序与 TileCreator 读取的顺序相同。
 */
public final class Tile implements Parcelable {
	public static final Parcelable.Creator<Tile> CREATOR = new TileCreator();

	final int x;
	final int y;
	final int z;
	final byte[] data;

	Tile(int x, int y, int z, byte[] data) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.data = data;
	}

	@Override
	public int describeContents() {
		return TileCreator.CONTENT_DESCRIPTION;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(x);
		parcel.writeInt(y);
		parcel.writeInt(z);
		parcel.writeByteArray(data);
	}
}
