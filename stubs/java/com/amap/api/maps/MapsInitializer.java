/*
 * Stand-in for the map SDK (no engine, draws nothing): a JVM replacement written from the
 * project's own calls. 地图 SDK 的替身：没有引擎，不绘制任何内容。
 */
package com.amap.api.maps;

/**
 * 地图全局设置。
 */
public final class MapsInitializer {
	/** 离线地图数据所在目录；为空时使用外部存储下的默认目录。 */
	public static String sdcardDir = "";

	private MapsInitializer() {
	}
}
