/*
 * Stand-in for the map SDK (no engine, draws nothing): a JVM replacement written from the
 * project's own calls. 地图 SDK 的替身：没有引擎，不绘制任何内容。
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * 一次相机变化；由 CameraUpdateFactory 创建，AMap.moveCamera / animateCamera 应用。
 * 投影按 256 像素瓦片的墨卡托坐标平面计算，不考虑俯仰和旋转。
 */
public final class CameraUpdate {
	static final int POSITION = 0;
	static final int TARGET = 1;
	static final int ZOOM_BY = 2;
	static final int BOUNDS = 3;

	private static final double TILE_SIZE = 256;

	private final int kind;
	private final CameraPosition position;
	private final LatLng target;
	private final float zoomBy;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(int kind, CameraPosition position, LatLng target, float zoomBy, LatLngBounds bounds, int padding) {
		this.kind = kind;
		this.position = position;
		this.target = target;
		this.zoomBy = zoomBy;
		this.bounds = bounds;
		this.padding = padding;
	}

	/**
	 * 由当前相机和地图视图大小（像素）算出新的相机位置，缩放级别尚未限定范围。
	 */
	CameraPosition apply(CameraPosition current, int width, int height) {
		CameraPosition.Builder b = new CameraPosition.Builder().target(current.target).zoom(current.zoom)
				.tilt(current.tilt).bearing(current.bearing);
		switch (kind) {
		case POSITION:
			return position;
		case TARGET:
			return b.target(target).build();
		case ZOOM_BY:
			return b.zoom(current.zoom + zoomBy).build();
		default:
			return fitBounds(current, width, height);
		}
	}

	/** 中心放在范围中央；视图大小已知时，选能把范围放进视图（除去四周 padding）的最大缩放级别。 */
	private CameraPosition fitBounds(CameraPosition current, int width, int height) {
		double north = mercatorY(bounds.northeast.latitude);
		double south = mercatorY(bounds.southwest.latitude);
		double centerLat = Math.toDegrees(Math.atan(Math.sinh((north + south) / 2)));
		double centerLng = (bounds.southwest.longitude + bounds.northeast.longitude) / 2;
		float zoom = current.zoom;
		if (width > 0 && height > 0) {
			double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
			double spanY = (north - south) / (2 * Math.PI);
			double fitX = Math.max(1, width - 2 * padding) / TILE_SIZE;
			double fitY = Math.max(1, height - 2 * padding) / TILE_SIZE;
			double scale = Math.min(spanX > 0 ? fitX / spanX : Double.POSITIVE_INFINITY,
					spanY > 0 ? fitY / spanY : Double.POSITIVE_INFINITY);
			zoom = (float) (Math.log(scale) / Math.log(2));
		}
		return new CameraPosition.Builder().target(new LatLng(centerLat, centerLng)).zoom(zoom).tilt(0).bearing(0).build();
	}

	/** 纬度在墨卡托平面上的纵坐标（弧度）。 */
	private static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 * Math.log((1 + sin) / (1 - sin));
	}
}
