/*
 * Stand-in for the map SDK (no engine, draws nothing): a JVM replacement written from the
 * project's own calls. 地图 SDK 的替身：没有引擎，不绘制任何内容。
 */
package com.amap.api.maps;

/**
 * 地图界面开关。替身没有控件和手势，只记下开关状态。
 */
public final class UiSettings {
	private boolean zoomControlsEnabled = true;
	private boolean rotateGesturesEnabled = true;
	private boolean tiltGesturesEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGesturesEnabled = enabled;
	}
}
