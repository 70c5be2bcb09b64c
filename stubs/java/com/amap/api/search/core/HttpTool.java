/*
 * 代替旧版高德搜索库 (com.amap.api.search.core) 的 HttpTool：打开GET/POST连接。
 * 连接地址经 ServerAddress.of 转换。返回的连接由调用方读取应答并断开。
 */
package com.amap.api.search.core;

import com.bridevex.framework.utils.ServerAddress;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;

public class HttpTool {

	private static final int TIMEOUT = 20000;

	public static HttpURLConnection makeGetRequest(String url, Proxy proxy) throws AMapException {
		try {
			HttpURLConnection conn = open(url, proxy);
			conn.setRequestMethod("GET");
			conn.connect();
			return conn;
		} catch (UnknownHostException e) {
			throw new AMapException("未知主机 - UnKnowHostException");
		} catch (IOException e) {
			throw new AMapException("IO 操作异常 - IOException");
		}
	}

	/**
	 * POST 表单 body。key、md5 为客户端的服务key与签名；替代服务器不校验签名，二者不发出。
	 */
	public static HttpURLConnection makePostRequest(String url, byte[] body, String key, String md5, Proxy proxy)
			throws AMapException {
		try {
			HttpURLConnection conn = open(url, proxy);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return conn;
		} catch (UnknownHostException e) {
			throw new AMapException("未知主机 - UnKnowHostException");
		} catch (IOException e) {
			throw new AMapException("IO 操作异常 - IOException");
		}
	}

	private static HttpURLConnection open(String url, Proxy proxy) throws IOException {
		URL target = new URL(ServerAddress.of(url));
		HttpURLConnection conn = (HttpURLConnection) (proxy == null ? target.openConnection() : target.openConnection(proxy));
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}
}
