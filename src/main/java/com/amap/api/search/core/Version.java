package com.amap.api.search.core;

/**
 * Compile-time build switches. With SERVERTYPE set to GIS, MapServerUrl returns the GIS address
 * plus the ability query.
 */
public class Version {

	public static final boolean IS_DEBUG = true;

	public enum ServerType {
		AMAP, GIS, LCOP
	};

	public static final ServerType SERVERTYPE = ServerType.GIS;

	public static final boolean USE_AES = true;
	public static final boolean USE_WALK = false;
	public static final String strReleaseVersion = "V2.0.4";
	public static final String strDebugVersion = "DEV";
}
