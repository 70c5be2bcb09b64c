/*
 * Requests details for a list of featured apps. The app ids are joined into one comma-separated
 * AppID parameter and sent with the usual identity and session headers through the inherited
 * HttpRequest.doPost. getUrl chooses the test or live address by Constants.TEST.
 */
package com.bridevex.framework.fun;

import com.bridevex.framework.Constants;
import com.bridevex.framework.HttpRequest;
import com.bridevex.framework.HttpResponse;
import com.bridevex.framework.entity.App;
import com.bridevex.framework.rt.BASE64Encoder;
import com.bridevex.framework.utils.SerialNumberUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 精品应用详情请求<br>
 * 
 */
public class DetailApplicationReq extends HttpRequest {

	@Override
	public String getUrl() {
		return Constants.TEST ? "http://203.0.113.10:8080/amnmsg/getMoreInfo"
				: "http://203.0.113.20:8399/amnmsg/getMoreInfo";
	}

	public HttpResponse doGet(ArrayList<App> apps, String imsi, String svn, String sessionId) throws ConnectTimeoutException, ClientProtocolException, IOException {
		BASE64Encoder encoder = new BASE64Encoder();

		Map<String, String> headers = new ConcurrentHashMap<String, String>();
		headers.put("svn", svn);
		headers.put("x-dp-imsi", encoder.encode(imsi.getBytes()));
		headers.put("x-serialnum", SerialNumberUtils.getSerialNumber());
		headers.put("spid", Constants.SPID_VALUE);
		headers.put("x-session-id", sessionId);

		Map<String, String> ps = new ConcurrentHashMap<String, String>();

		// Each id is appended with a comma after it, so ids 3 and 7 give "3,7," before trimming;
		// an empty list leaves an empty string, which is still sent as AppID.
		String appIds = "";
		for (App app : apps) {
			appIds += app.getAppId() + ",";
		}

		// Drops the trailing comma, so "3,7," becomes "3,7".
		if (appIds.length() > 1) {
			appIds = appIds.substring(0, appIds.length() - 1);
		}

		ps.put("AppID", appIds);

		return super.doPost(headers, ps);
	}

}
