/*
 * 代替中国移动定位SDK (com.cmcc.api.fpp) 的 LocationRecord：上报定位服务器的一条记录，
 * 由 LocationUtil2.buildLocationInfo 填写。每个值按其表单字段名保存，SecurityLogin
 * 把 fields() 作为请求表单发出（字段名见各 setter）。
 */
package com.cmcc.api.fpp.bean;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocationRecord {

	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	/** 已设置的字段（表单字段名 -> 值），按设置顺序 */
	public Map<String, String> fields() {
		return fields;
	}

	public void setWifiMacs(String v) {
		fields.put("wifimacs", v);
	}

	public void setWifiRssis(String v) {
		fields.put("wifirssis", v);
	}

	public void setWifiSsids(String v) {
		fields.put("wifissids", v);
	}

	public void setWifiEncryptions(String v) {
		fields.put("wifienc", v);
	}

	/** 邻区 lac,ci,rssi|lac,ci,rssi... */
	public void setNeighborCells(String v) {
		fields.put("ncells", v);
	}

	/** GPS纬度（WGS-84） */
	public void setLatitude(String v) {
		fields.put("lat", v);
	}

	/** GPS经度（WGS-84） */
	public void setLongitude(String v) {
		fields.put("lon", v);
	}

	/** 小区状态（CellStateMonitor.getCellState） */
	public void setErrorCode(int v) {
		fields.put("cellstate", String.valueOf(v));
	}

	public void setCid(int v) {
		fields.put("cid", String.valueOf(v));
	}

	public void setLac(int v) {
		fields.put("lac", String.valueOf(v));
	}

	public void setMcc(String v) {
		fields.put("mcc", v);
	}

	public void setImei(String v) {
		fields.put("imei", v);
	}

	public void setImsi(String v) {
		fields.put("imsi", v);
	}

	public void setCellType(String v) {
		fields.put("celltype", v);
	}

	public void setNetworkMcc(String v) {
		fields.put("netmcc", v);
	}

	public void setNetworkMnc(String v) {
		fields.put("netmnc", v);
	}

	public void setDeviceInfo(String v) {
		fields.put("device", v);
	}

	public void setTime(String v) {
		fields.put("time", v);
	}
}
