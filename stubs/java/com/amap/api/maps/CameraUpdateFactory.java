/*
 * Stand-in for the map SDK (no engine, draws nothing): a JVM replacement written from the
 * project's own calls. 地图 SDK 的替身：没有引擎，不绘制任何内容。
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/** 放大一级。 */
	public static CameraUpdate zoomIn() {
		return new CameraUpdate(CameraUpdate.ZOOM_BY, null, null, 1, null, 0);
	}

	/** 缩小一级。 */
	public static CameraUpdate zoomOut() {
		return new CameraUpdate(CameraUpdate.ZOOM_BY, null, null, -1, null, 0);
	}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(CameraUpdate.POSITION, position, null, 0, null, 0);
	}

	/** 移动中心点，缩放级别不变。 */
	public static CameraUpdate newLatLng(LatLng target) {
		return new CameraUpdate(CameraUpdate.TARGET, null, target, 0, null, 0);
	}

	/** 让整个范围显示在地图视图里，四周各留 padding 像素。 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(CameraUpdate.BOUNDS, null, null, 0, bounds, padding);
	}
}
