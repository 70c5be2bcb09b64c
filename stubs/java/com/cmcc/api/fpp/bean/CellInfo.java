/*
 * 代替中国移动定位SDK (com.cmcc.api.fpp) 的 CellInfo：当前小区（及邻区、wifi）信息，
 * 由 LocationUtil2.getCellInfo 填写。只含调用方用到的成员。
 */
package com.cmcc.api.fpp.bean;

import java.util.ArrayList;
import java.util.List;

public class CellInfo {

	/** 扫描到的wifi BSSID（LocationUtil2.collectWifiBssids 填入） */
	public final List wifiBssidList = new ArrayList();
	/** 邻区 "lac,cid"（LocationUtil2.collectNeighborCells 填入） */
	public final List neighborCellList = new ArrayList();

	private String mcc;
	private String mnc;
	private String cellType;
	private int cid;
	private int lac;
	private int sid;
	private int errorCode;
	private boolean valid = true;
	private int wifiCount;
	private String wifiMacs;
	private String wifiLevels;
	private String neighborCells;
	private int neighborCount;

	public String getMcc() {
		return mcc;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	/** "g"：GSM小区，"c"：CDMA小区，未知为 null */
	public String getCellType() {
		return cellType;
	}

	public void setCellType(String cellType) {
		this.cellType = cellType;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getLac() {
		return lac;
	}

	public void setLac(int lac) {
		this.lac = lac;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public void setWifiCount(int wifiCount) {
		this.wifiCount = wifiCount;
	}

	public String getWifiMacs() {
		return wifiMacs;
	}

	public void setWifiMacs(String wifiMacs) {
		this.wifiMacs = wifiMacs;
	}

	public String getWifiLevels() {
		return wifiLevels;
	}

	public void setWifiLevels(String wifiLevels) {
		this.wifiLevels = wifiLevels;
	}

	public void setNeighborCells(String neighborCells) {
		this.neighborCells = neighborCells;
	}

	public void setNeighborCount(int neighborCount) {
		this.neighborCount = neighborCount;
	}
}
