/*
 * Converts history records into LatLng points, with Y as latitude and X as longitude. A record
 * whose coordinates fail to parse still adds a null entry, which keeps each result aligned with
 * the input record at the same index.
 */
package com.bridevex.dingweiqinren.activity.history;

import com.amap.api.maps.model.LatLng;
import com.bridevex.dingweiqinren.entity.HistoryInfo;

import java.util.ArrayList;
import java.util.List;

public class History_jihePrase {
	public static List<LatLng> parseGeoPointData(List<HistoryInfo> his) throws Exception {
		List<LatLng> points = new ArrayList<LatLng>();
		try {
			for(int i=0;i<his.size();i++) {
				LatLng geopoint = null;
		    	try {
		    		geopoint = new LatLng(Float.valueOf(his.get(i).getY()).floatValue(), Float.valueOf(his.get(i).getX()).floatValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	points.add(geopoint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return points;
	}

	
}
