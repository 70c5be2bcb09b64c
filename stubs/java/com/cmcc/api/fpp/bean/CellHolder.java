/*
 * 代替中国移动定位SDK (com.cmcc.api.fpp) 的 CellHolder：一个小区及按它得到的定位结果，
 * SecurityLogin 用作小区定位的缓存（LocationUtil2.isSameMainCgi 比较小区）。
 */
package com.cmcc.api.fpp.bean;

public class CellHolder {

	private final CellInfo cellInfo;
	private final CmccLocation location;

	public CellHolder(CellInfo cellInfo, CmccLocation location) {
		this.cellInfo = cellInfo;
		this.location = location;
	}

	public CellInfo getCellInfo() {
		return cellInfo;
	}

	public CmccLocation getLocation() {
		return location;
	}
}
