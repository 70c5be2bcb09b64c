/*
 * Turns server JSON text into timing entries and a location record. Each parse error is caught and
 * printed, so callers get partial or empty results rather than an exception.
 */
package com.bridevex.dingweiqinren.activity.timingandlocating;

import com.bridevex.dingweiqinren.entity.LocatingInfo;
import com.bridevex.dingweiqinren.entity.TimingInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimingAndLocatingParse {
	/*
	 * 解析定时定位
	 */
	public static String timingLocationPrase(String childInfo) throws Exception {
		// Stays empty when the text is not a JSON object or has no timing_locations key.
		String timingLocation = "";
		try {
			JSONObject object = new JSONObject(childInfo);
			try {
				timingLocation = object.getString("timing_locations");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timingLocation;
	}
/*
 * 解析定时定位信息
 */
	public static List<TimingInfo> timingListParse(String timingInfo)
			throws Exception {
		List<TimingInfo> list = new ArrayList<TimingInfo>();
		try {
			// An empty or invalid string fails here and is caught silently, giving an empty list.
			// A bad element stops the loop, keeping the entries already added.
			JSONArray json = new JSONArray(timingInfo);
			for (int i = 0; i < json.length(); i++) {
				JSONObject jsonObject = json.getJSONObject(i);
				TimingInfo info = new TimingInfo();
				// Each field is read on its own, so a missing id, time or week leaves only that
				// field unset while the entry is still added.
				try {
					info.setNumber(jsonObject.getString("id"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					info.setTime(jsonObject.getString("time"));

				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					info.setPeriod(jsonObject.getString("week"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				list.add(info);
			}
		} catch (Exception e) {
		}
		return list;
	}
/*
 * 解析定时定位详细信息url
 */
	public static LocatingInfo timingLocationURLPrase(String childInfo) throws Exception {
		// Reads name, xcoord, ycoord, vatidTime and address from one object; a missing key is
		// skipped and the others are still set.
		LocatingInfo info = new LocatingInfo();
		try {
			JSONObject json = new JSONObject(childInfo);
			try {
				info.setName(json.getString("name"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				info.setXcoord(json.getString("xcoord"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				info.setYcoord(json.getString("ycoord"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				info.setVatidTime(json.getString("vatidTime"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				info.setAddress(json.getString("address"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
}
