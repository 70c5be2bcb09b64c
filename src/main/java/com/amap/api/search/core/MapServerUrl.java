/*
 * A lazily created singleton that picks the search base URL from the compile-time
 * Version.SERVERTYPE. The LCOP and GIS addresses get abilityParam appended, while AMAP uses a
 * fixed host.
 */
package com.amap.api.search.core;

public class MapServerUrl {
	public static final String GIS_URL = "http://203.0.113.10:17085/gisability/GISability";
	public static final String LCOPURL = "http://203.0.113.20:7100/LCOP_AM/LcopForMapService";
	private static MapServerUrl instance;

	private String abilityParam = "?ability=sdkserver&abilityuri=";

	private MapServerUrl() {
	}

	public synchronized static MapServerUrl getInstance() {
		if (instance == null) {
			instance = new MapServerUrl();
		}
		return instance;
	}

	public String getmSearchUrl() {
		String mSearchUrl = null;
		switch (Version.SERVERTYPE) {
		case LCOP:
			mSearchUrl = LCOPURL + abilityParam;
			break;
		case GIS:
			mSearchUrl = GIS_URL + abilityParam;
			break;
		case AMAP:
			mSearchUrl = "http://restapi.amap.com";
            break;
		default:
			break;
		}
		return mSearchUrl;
	}

	/**
	 * This replaces only the query suffix added to the LCOP and GIS addresses. The AMAP branch
	 * ignores it.
	 */
	public void setmSearchUrl(String abilityParam) {
		this.abilityParam = abilityParam;
	}

}
