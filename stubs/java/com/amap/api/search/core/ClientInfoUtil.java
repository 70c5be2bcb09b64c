/*
 * 代替旧版高德搜索库 (com.amap.api.search.core) 的 ClientInfoUtil：客户端的服务key，
 * 随每个请求发出（ProtocalHandler、LocTansServerHandler）。应用可设置；未设置时为空串。
 */
package com.amap.api.search.core;

public class ClientInfoUtil {

	public static String Key = "";
}
