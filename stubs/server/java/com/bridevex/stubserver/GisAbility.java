package com.bridevex.stubserver;

/**
 * Stand-in for the GIS ability gateway's coordinate conversion (sid 15001), as the old map-search
 * library's LocTansServerHandler calls it:
 * POST /gisability/GISability?ability=sdkserver&abilityuri= with the form body
 * sid=15001&resType=json&ia=1&encode=utf-8&xys=lon,lat&key=K.
 * Reply (UTF-8 JSON): {"xys":"lon,lat"}, the point converted from WGS-84 to GCJ-02 by the
 * published offset formula (points outside China are returned unchanged);
 * a rejected request: {"error":"..."} (read by CoreUtil.paseAuthFailurJson).
 */
public class GisAbility implements StubServer.Route {

	/** Krasovsky 1940 semi-major axis and first eccentricity squared, as the formula uses them. */
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	public Reply handle(Request request) {
		if (!"15001".equals(request.param("sid"))) {
			return json("{\"error\":\"unsupported sid\"}");
		}
		String xys = request.param("xys");
		String[] parts = xys == null ? new String[0] : xys.split(",");
		if (parts.length != 2) {
			return json("{\"error\":\"xys must be lon,lat\"}");
		}
		double lon;
		double lat;
		try {
			lon = Double.parseDouble(parts[0].trim());
			lat = Double.parseDouble(parts[1].trim());
		} catch (NumberFormatException e) {
			return json("{\"error\":\"xys must be lon,lat\"}");
		}
		if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
			return json("{\"error\":\"xys out of range\"}");
		}
		double[] gcj = wgsToGcj(lat, lon);
		return json("{\"xys\":\"" + gcj[1] + "," + gcj[0] + "\"}");
	}

	private static Reply json(String text) {
		return new Reply(200).text(text, "UTF-8");
	}

	/** WGS-84 -> GCJ-02: returns {lat, lon}. */
	public static double[] wgsToGcj(double lat, double lon) {
		if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] {lat, lon};
		}
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] {lat + dLat, lon + dLon};
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
