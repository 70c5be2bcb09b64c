/*
 * Converts one longitude/latitude point through a remote service. The POST body is built from the
 * task point, and the JSON reply's "xys" field is written back into that same point object. The
 * base handler sends the request and calls loadData on the response.
 */
package com.amap.api.search.core;

import java.io.InputStream;
import java.net.Proxy;

import org.json.JSONException;
import org.json.JSONObject;

public class LocTansServerHandler extends
		ProtocalHandler<LatLonPoint, LatLonPoint> {

	private LatLonPoint point;

	public LocTansServerHandler(LatLonPoint point, Proxy proxy, String key,String sign) {
		super(point, proxy, key, sign);
		this.point = point;

	}

	@Override
	protected String getUrl() {
		return MapServerUrl.getInstance().getmSearchUrl();
	}

	@Override
	protected LatLonPoint loadData(InputStream inStream) throws AMapException {

		// tlp is the caller's own point, so a successful parse overwrites it in place. With no
		// "xys" field or a JSON error, the input coordinates are returned unchanged.
		LatLonPoint tlp = point;
		byte[] bytes = null;
		String response = null;
		try {
			bytes = ByteUtil.inputStreamToByte(inStream);
			response = new String(bytes);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AMapException("IO 操作异常 - IOException");
		}
		
		CoreUtil.paseAuthFailurJson(response);

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			if (jsonObject.has("xys")) {
				String xy = jsonObject.getString("xys");
				// For a reply "xys":"116.4,39.9", element 0 becomes longitude 116.4 and element 1
				// becomes latitude 39.9.
				String[] xys = xy.split(",");
				for (int i = 0; i < xys.length; i++) {
					tlp.setLongitude(Double.parseDouble(xys[0]));
					tlp.setLatitude(Double.parseDouble(xys[1]));
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return tlp;
	}

	@Override
	protected byte[] getProtoBufferRequest() {
		double lon = task.getLongitude();
		double lat = task.getLatitude();
		// The key appended here is ClientInfoUtil.Key, not the key given to the constructor, which
		// the base class stores as md5.
		String addParam = "&key=" + ClientInfoUtil.Key;
		String paramStr = "sid=15001&resType=json&ia=1&encode=utf-8&xys="
				+ lon + "," + lat + addParam;
		return paramStr.getBytes();
	}

}
