/*
 * Plain holder for one located-history record, filled field by field through setters and read by
 * HistoryAdapter for display.
 */
package com.bridevex.dingweiqinren.entity;

/** 一条历史定位记录 */
public class HistoryInfo {
	/**
	 * HistoryAdapter splits this value only when it has at least 12 characters; shorter or null
	 * values are shown as they are.
	 */
	private String logTime;	//定位时间 yyyyMMddHHmmss
	private String x;		//经度
	private String y;		//纬度
	private String locDesc;	//地址描述
	private String locType;	//定位方式，如 CELLID、GPS
	private String logType;	//记录类型，如 实时定位、定时定位

	public String getLogTime() {
		return logTime;
	}

	public void setLogTime(String logTime) {
		this.logTime = logTime;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getLocDesc() {
		return locDesc;
	}

	public void setLocDesc(String locDesc) {
		this.locDesc = locDesc;
	}

	public String getLocType() {
		return locType;
	}

	public void setLocType(String locType) {
		this.locType = locType;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}
}
