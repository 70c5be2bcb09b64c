/*
 * Stand-in for the map SDK (no engine, draws nothing): a JVM replacement written from the
 * project's own calls. 地图 SDK 的替身：没有引擎，不绘制任何内容。
 */
package com.amap.api.maps.model;

/**
 * 地图上的一个圆；由 AMap.addCircle 创建。
 */
public final class Circle {
	private final LatLng center;
	private final double radius;
	private final int fillColor;
	private final int strokeColor;
	private final float strokeWidth;

	public Circle(CircleOptions options) {
		this.center = options.center;
		this.radius = options.radius;
		this.fillColor = options.fillColor;
		this.strokeColor = options.strokeColor;
		this.strokeWidth = options.strokeWidth;
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}
}
