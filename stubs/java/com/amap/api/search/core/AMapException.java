/*
 * 代替旧版高德搜索库 (com.amap.api.search.core) 的 AMapException：搜索/网络请求失败。
 */
package com.amap.api.search.core;

public class AMapException extends Exception {

	private static final long serialVersionUID = 1L;

	public AMapException(String errorMessage) {
		super(errorMessage);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
