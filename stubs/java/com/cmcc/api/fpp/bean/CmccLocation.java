/*
 * 代替中国移动定位SDK (com.cmcc.api.fpp) 的 CmccLocation：SecurityLogin.locCapability 的结果。
 */
package com.cmcc.api.fpp.bean;

public class CmccLocation {

	/** 成功 */
	public static final int OK = 200;

	private final int errorCode;
	private final int posType;
	private final double latitude;
	private final double longitude;

	public CmccLocation(int errorCode, int posType, double latitude, double longitude) {
		this.errorCode = errorCode;
		this.posType = posType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** 200 成功；否则为定位服务器的错误码（101..105） */
	public int getErrorCode() {
		return errorCode;
	}

	/** 0 为GPS精确定位，其它为小区等粗略定位 */
	public int getPosType() {
		return posType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
