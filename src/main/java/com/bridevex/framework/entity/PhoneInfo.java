/*
 * Holds device identifiers, build details, MAC address and screen size. sdk, release, incremental,
 * mac, width and height have setters only, so values stored in them can't be read back through
 * this class.
 */
package com.bridevex.framework.entity;

/**
 * 手机信息
 */
public class PhoneInfo {

	private String imei;
	private String imsi;
	private String msisdn;
	private String model;
	private String brand;
	private String sdk;
	private String release;
	private String incremental;
	private String mac;
	/**
	 * version starts as an empty string, so getVersion returns null only after an explicit
	 * setVersion(null).
	 */
	private String version = "";
	/**
	 * width and height stay 0 until their setters run.
	 */
	private int width;
	private int height;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setSdk(String sdk) {
		this.sdk = sdk;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public void setIncremental(String incremental) {
		this.incremental = incremental;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
