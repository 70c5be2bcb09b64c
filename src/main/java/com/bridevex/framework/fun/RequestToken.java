/*
 * Fetches a token from the access service at the address getUrl chooses by Constants.TEST. doPost
 * sends svn, the Base64 IMSI, a counter and a serial number as headers. It sends the caller's
 * random value and the SPID as parameters.
 */
package com.bridevex.framework.fun;

import com.bridevex.framework.Constants;
import com.bridevex.framework.HttpRequest;
import com.bridevex.framework.HttpResponse;
import com.bridevex.framework.rt.BASE64Encoder;
import com.bridevex.framework.utils.SerialNumberUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 请求token<br>
 * 
 */
public class RequestToken extends HttpRequest {

	@Override
	public String getUrl() {
		return Constants.TEST ? "http://203.0.113.10:8080/amnaccess/getToken"
				: "http://203.0.113.20:8390/amnaccess/getToken";
	}

	/**
	 * 获取token
	 */
	public HttpResponse doPost(String imsi, String random, String svn) throws ConnectTimeoutException, ClientProtocolException, IOException {
		BASE64Encoder encoder = new BASE64Encoder();

		Map<String, String> headers = new ConcurrentHashMap<String, String>();
		headers.put("svn", svn);
		headers.put("x-dp-imsi", encoder.encode(imsi.getBytes()));
		// Adds the x-dp-counter header, the decimal text of SerialNumberUtils.getCounter(); this
		// request sends no session id header.
		headers.put("x-dp-counter", String.valueOf(SerialNumberUtils.getCounter()));
		headers.put("x-serialnum", SerialNumberUtils.getSerialNumber());

		Map<String, String> ps = new ConcurrentHashMap<String, String>();
		ps.put("random", random);
		// Here the SPID goes into the parameters rather than into the headers.
		ps.put("spid", Constants.SPID_VALUE);

		return super.doPost(headers, ps);
	}

}
