/*
 * 代替旧版高德搜索库 (com.amap.api.search.core) 的 CoreUtil：系统代理，及服务器错误应答的检查。
 */
package com.amap.api.search.core;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreUtil {

	/** 系统设置的HTTP代理；无代理时为 null（直连） */
	public static Proxy getProxy(Context context) {
		String host = android.net.Proxy.getHost(context);
		int port = android.net.Proxy.getPort(context);
		if (host == null || host.length() == 0 || port <= 0) {
			return null;
		}
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
	}

	/**
	 * 服务器拒绝请求（key无效、参数错误）时应答 {"error":"说明"}：此时抛出 AMapException。
	 * 其它应答不处理。
	 */
	public static void paseAuthFailurJson(String json) throws AMapException {
		if (json == null) {
			return;
		}
		try {
			JSONObject object = new JSONObject(json);
			if (object.has("error")) {
				throw new AMapException(object.getString("error"));
			}
		} catch (JSONException e) {
			// 不是JSON对象：不是错误应答
		}
	}
}
