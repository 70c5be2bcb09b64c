/*
 * Plain holder for a location shared by link, with name, coordinates, time and address kept as
 * strings exactly as received.
 */
package com.bridevex.dingweiqinren.entity;

/** 分享的定位信息（ugc getParamById）：名称、坐标、时间、地址 */
public class LocatingInfo {
	private String name;		//名称
	/**
	 * Coordinates are stored as the received strings, with no parsing or range check here.
	 */
	private String xcoord;		//x坐标
	private String ycoord;		//y坐标
	private String vatidTime;	//定位时间 yyyyMMddHHmmss
	private String address;		//地址

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getXcoord() {
		return xcoord;
	}

	public void setXcoord(String xcoord) {
		this.xcoord = xcoord;
	}

	public String getYcoord() {
		return ycoord;
	}

	public void setYcoord(String ycoord) {
		this.ycoord = ycoord;
	}

	public String getVatidTime() {
		return vatidTime;
	}

	public void setVatidTime(String vatidTime) {
		this.vatidTime = vatidTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
