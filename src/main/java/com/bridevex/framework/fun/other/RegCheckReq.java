/*
 * Checks a mobile number against the registration endpoint. getUrl picks a URL inside a
 * Constants.TEST branch. doPost attaches the shared headers and the msisdn value, then delegates
 * to the superclass's two-map doPost.
 */
package com.bridevex.framework.fun.other;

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
 * 注册号校验
 * 
 */
public class RegCheckReq extends HttpRequest {
	@Override
	public String getUrl() {
		String URL = "http://203.0.113.10:8080/amnyw/ywRegCheck";
		// Both branches assign the same string that URL already holds. As a result, Constants.TEST
		// has no effect on the endpoint returned here.
		if (Constants.TEST) {
			// TODO 测试
			URL = "http://203.0.113.10:8080/amnyw/ywRegCheck";
		}else{
			URL = "http://203.0.113.10:8080/amnyw/ywRegCheck";
		}
		return URL;
	}

	public HttpResponse doPost(String imsi, String svn, String msisdn) throws ConnectTimeoutException, ClientProtocolException, IOException {
		BASE64Encoder be = new BASE64Encoder();
		Map<String, String> headers = new ConcurrentHashMap<String, String>();
		headers.put("svn", svn);
		// The IMSI is Base64-encoded from its default-charset bytes. A null imsi throws
		// NullPointerException before the request is built.
		headers.put("x-dp-imsi", be.encode(imsi.getBytes()));
		headers.put("x-serialnum", SerialNumberUtils.getSerialNumber());
		headers.put("spid", Constants.SPID_VALUE);

		Map<String, String> values = new ConcurrentHashMap<String, String>();
		values.put("msisdn", msisdn);

		return doPost(headers, values);

	}
}
