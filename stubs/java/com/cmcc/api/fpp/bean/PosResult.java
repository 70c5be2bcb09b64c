/*
 * 代替中国移动定位SDK (com.cmcc.api.fpp) 的 PosResult：LocationUtil2.parseLocationXml 解析出的定位结果。
 */
package com.cmcc.api.fpp.bean;

public class PosResult extends ResultInfo {

	private String posType;
	private String posLevel;
	private String latitude;
	private String longitude;
	private String height;
	private String errRange;
	private String address;
	private String areaCode;
	private String areaAddr;

	/** 定位类型，"0" 为GPS精确定位；无 PosType 节点时为 null */
	public String getPosType() {
		return posType;
	}

	public void setPosType(String posType) {
		this.posType = posType;
	}

	public void setPosLevel(String posLevel) {
		this.posLevel = posLevel;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setErrRange(String errRange) {
		this.errRange = errRange;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setAreaAddr(String areaAddr) {
		this.areaAddr = areaAddr;
	}
}
