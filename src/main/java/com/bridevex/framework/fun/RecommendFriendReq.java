/*
 * Requests friend recommendations from the test or live address that getUrl picks by
 * Constants.TEST. doPost posts the shared identity and session headers, without parameters,
 * through the inherited HttpRequest.doPost.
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
 * 推荐好友<br>
 *
 */
public class RecommendFriendReq extends HttpRequest {

	@Override
	public String getUrl() {
		return Constants.TEST ? "http://203.0.113.10:8080/amnmsg/friendsReco"
				: "http://203.0.113.20:8399/amnmsg/friendsReco";
	}

	public HttpResponse doPost(String imsi, String svn, String sessionId) throws ConnectTimeoutException, ClientProtocolException, IOException {
		BASE64Encoder encoder = new BASE64Encoder();

		// The header keys and encodings are the same as in the other session requests in this
		// package; a null svn or sessionId throws NullPointerException from ConcurrentHashMap.
		Map<String, String> headers = new ConcurrentHashMap<String, String>();
		headers.put("svn", svn);
		headers.put("x-dp-imsi", encoder.encode(imsi.getBytes()));
		headers.put("x-serialnum", SerialNumberUtils.getSerialNumber());
		headers.put("spid", Constants.SPID_VALUE);
		headers.put("x-session-id", sessionId);

		return super.doPost(headers, null);
	}
}
