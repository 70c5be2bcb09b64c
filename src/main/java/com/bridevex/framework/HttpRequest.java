/*
 * Sends a POST to the address that ServerAddress resolves from the subclass's getUrl(), and
 * returns an HttpResponse built from the reply. Body parameters are URL-encoded into the query
 * string, and two base headers are merged into the caller's header map. Only a connect timeout is
 * retried, at most once per instance. Response headers go into one map, and the gb2312-decoded
 * "k=v&k=v" body is parsed into another. The content field links getBody to getData, so getBody
 * must run first, as doPost orders them.
 */
package com.bridevex.framework;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

import com.bridevex.framework.utils.ServerAddress;

public abstract class HttpRequest {

	/**
	 * Sent on every request as the x-dp-protocol-version header.
	 */
	public static final String PROTOCOL_VERSION = "20121221.1.1";
	
	public static final int IDLE_TIME = 10;
	
	/**
	 * Last decoded response body. getBody writes it and getData reads it; a null entity leaves the
	 * previous value in place.
	 */
	private String content;
	
	/**
	 * Connect-timeout retries left. The shown code only decrements it, so an instance retries at
	 * most once over its lifetime.
	 */
	private int reTryCount = 1;
	
	public abstract String getUrl();
	
	
	/**
	 * Builds a fresh map on each call; doPost's putAll makes these values replace any caller
	 * values under the same two keys.
	 */
	private Map<String, String> getBaseHeader() {
		
		Map<String, String> header = new ConcurrentHashMap<String, String>();
		header.put("x-up-bear-type", "WLAN");
		header.put("x-dp-protocol-version", PROTOCOL_VERSION);
		
		return header;
	}
	
	/**
	 * 执行请求
	 */
	public final HttpResponse doPost(Map<String, String> header, Map<String, String> body) throws ClientProtocolException, ConnectTimeoutException, IOException {
		
		// Filled only on the success path; when a timeout is retried, the recursive call's
		// response is returned instead.
		HttpResponse response = new HttpResponse();
		
		try {

			String url = ServerAddress.of(getUrl());
			
			// 设置请求header属性
			header.putAll(getBaseHeader());
			
			
			HttpClient client = new DefaultHttpClient();
			// Connect and socket timeouts are both 10000 ms; only ConnectTimeoutException is
			// caught below, so other I/O failures reach the caller.
			client.getParams().setParameter("http.connection.timeout", 10000);    
			client.getParams().setParameter("http.socket.timeout", 10000);
			
			//设置body	
			if (body != null && !body.isEmpty()) {				
				// Parameters go into the URL, not into an entity. Example: {a:"x y", b:"1"} builds
				// "a=x+y&b=1&", the trailing '&' is cut, and "?a=x+y&b=1" is appended; key order
				// follows the caller's map.
				String param = "";
				for (String key : body.keySet()) {
					param += key + "=" + URLEncoder.encode(body.get(key)) + "&";
				}
				param = param.substring(0, param.length() - 1);
				url += "?" + param;
			}
			
			// 创建一个请求（参数与header的值不写入日志）
			System.out.println(url.split("\\?")[0]);
			// Only the URL path before '?' is printed on the line above, and only header names
			// below, so values stay out of the log.
			HttpPost post = new HttpPost(url);
		
			// 添加请求header	
			for (String key : header.keySet()) {
				System.out.println("req ::: " + key);
				post.setHeader(key, header.get(key));
			}

			// 执行请求			
			org.apache.http.HttpResponse resp = client.execute(post);
			
			// 获得header
			response.setHeader(getHeader(resp));
			
			// 获得body
			response.setBody(getBody(resp.getEntity()));
			
			// 设置content
			response.setData(getData());
			// Runs after getBody has read the entity fully, so the connections can be released.
			client.getConnectionManager().shutdown();
			
		} catch(ConnectTimeoutException ex) {
			
			// 请求超时，则重试1次
			if(reTryCount <= 0) {
				throw ex;
			}
			
			reTryCount--;
			
			// Reuses the same header map, which already holds the base headers; putAll rewrites
			// the same values.
			return doPost(header, body);
		} 
		
		return response;
	}
	
	// 获得响应的http headers
	private Map<String, String> getHeader(org.apache.http.HttpResponse resp) {
		
		// A repeated header name keeps only its last value.
		Map<String, String> header = new ConcurrentHashMap<String, String>();

		for (Header h : resp.getAllHeaders()) {
			header.put(h.getName(), h.getValue());
			System.out.println("resp ::: " + h.getName() + " -> " + h.getValue());
		}
		
		if(header.get("result") == null) {
			// A reply without a "result" header gets "100001", which both activities report as a
			// server exception.
			header.put("result", "100001");
		}
		
		return header;		
	}
		
	// 获得响应的http body
	private Map<String, String> getBody(HttpEntity entity) throws IllegalStateException, IOException {
		if(entity != null) {
			
			InputStream is = entity.getContent();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[500];
			int ch =-1;
			
			// Reads in 500-byte chunks; read returns -1 at end of stream, which stops the loop.
			for(;(ch = is.read(buf)) > 0;) {
				baos.write(buf, 0, ch);
			}
			
			content = new String(baos.toByteArray(), "gb2312");
			
			baos.close();

			
			System.out.println("resp ::: content -> " + content);
			
			Map<String, String> map = new ConcurrentHashMap<String, String>();
			
			if(content.length() > 0) {
				// Keeps only pieces that split into exactly two parts around '='. Example:
				// "result=200&m=a=b&=x&k=&f" yields only {result:200}. "m=a=b" has three parts,
				// "=x" has '=' at index 0, "k=" splits to one part, and "f" has no '='. Values are
				// not URL-decoded.
				String[] tmp = content.split("&");
						
				if(tmp != null) {
					for(String t : tmp) {
						if(t.indexOf("=") > 0) {
							String[] param = t.split("=");
							if(param != null && param.length == 2) {
								map.put(param[0], param[1]);
							}
						}
					}
				}
			}
			
			return map;
		}
		
		// A missing entity gives null rather than an empty map.
		return null;
	}
	
	//	获得响应的内容
	private byte[] getData() {
		if(content != null) {
			// Re-encodes with the platform default charset, not gb2312.
			return content.getBytes();
		}
		
		return null;
	}
}
