/*
 * Bundles a coordinate pair, four result counts, a distance and a flag into public fields that the
 * constructor fills and callers may read or overwrite.
 */
package com.amap.api.search.geocoder;

public class ReverseGeocodingParam {
	public ReverseGeocodingParam(double lon, double lat, int maxPoiResult,
			int maxRoadResult, int maxCrossResult, int maxResult,
			int mDistance, boolean transform) {
		super();
		this.mLon = lon;
		this.mLat = lat;
		this.mMaxPoiResult = maxPoiResult;
		this.mMaxRoadResult = maxRoadResult;
		this.mMaxCrossResult = maxCrossResult;
		this.mMaxResult = maxResult;
		// The parameter shares the field's name, so dropping this would assign it to itself and
		// leave the field at zero.
		this.mDistance = mDistance;
		this.mDoTrans = transform;
	}
	public double mLon, mLat;
	public int mMaxPoiResult, mMaxRoadResult, mMaxCrossResult, mMaxResult, mDistance;
	public boolean mDoTrans;
}
