/*
 * Logs in with a token the caller passes, at the address getUrl picks by Constants.TEST. doPost
 * builds identity headers, a counter and an x-dp-tkc value from the token, the shared key and that
 * counter. It adds the SPID as a parameter.
 */
package com.bridevex.framework.fun;

import com.bridevex.framework.Constants;
import com.bridevex.framework.HttpRequest;
import com.bridevex.framework.HttpResponse;
import com.bridevex.framework.rt.BASE64Encoder;
import com.bridevex.framework.utils.MD5;
import com.bridevex.framework.utils.SerialNumberUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 用户登录<br>
 * 
 */
public class UserLogin extends HttpRequest {

	@Override
	public String getUrl() {
		return Constants.TEST ? "http://203.0.113.10:8080/amnaccess/login"
				: "http://203.0.113.20:8390/amnaccess/login";
	}

	/**
	 * 登录
	 */
	public HttpResponse doPost(String imsi, String svn, String token) throws ConnectTimeoutException, ClientProtocolException, IOException {
		BASE64Encoder encoder = new BASE64Encoder();

		// The counter is read once and reused, so the x-dp-counter header and the value hashed
		// into x-dp-tkc always match.
		String counter = String.valueOf(SerialNumberUtils.getCounter());

		Map<String, String> headers = new ConcurrentHashMap<String, String>();
		headers.put("svn", svn);
		headers.put("x-dp-imsi", encoder.encode(imsi.getBytes()));
		headers.put("x-dp-counter", counter);
		headers.put("x-serialnum", SerialNumberUtils.getSerialNumber());
		// x-dp-tkc is the MD5 of token, Constants.SHARED_KEY and counter joined in that order,
		// upper-cased and Base64-encoded; token "abc" with counter 5 hashes "abc" + key + "5".
		headers.put("x-dp-tkc", encoder.encode(MD5.toMD5((token+Constants.SHARED_KEY+counter).getBytes()).toUpperCase().getBytes()));

		Map<String, String> ps = new ConcurrentHashMap<String, String>();
		ps.put("spid", Constants.SPID_VALUE);

		return super.doPost(headers, ps);
	}
}
