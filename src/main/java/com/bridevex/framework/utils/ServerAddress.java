/*
 * Reads the system property on every call, so setting or clearing it takes effect at once.
 */
package com.bridevex.framework.utils;

/**
 * 服务器地址设置：系统属性 bridevex.server (host:port) 设置时，代码中写定的服务器地址
 * (203.0.113.x) 都指向该服务器；未设置时地址不变。
 */
public class ServerAddress {

	public static final String PROPERTY = "bridevex.server";

	public static String of(String url) {
		String server = System.getProperty(PROPERTY);
		if (url == null || server == null || server.length() == 0) {
			return url;
		}
		// Only a leading match of the written-in host, with its port if any, is replaced by the
		// property value; other URLs pass through unchanged.
		return url.replaceFirst("^http://203\\.0\\.113\\.\\d+(:\\d+)?", "http://" + server);
	}
}
