/*
 * 代替旧版高德离线地图库 (com.amap.api.offlinemap) 的 DownCity：一个可下载的城市离线包。
 */
package com.amap.api.offlinemap;

public class DownCity {

	private final String city;
	private final String code;
	private final String pinyin;
	private final String jianpin;
	private final String durl;
	private final long size;
	private final String version;

	public DownCity(String city, String code, String pinyin, String jianpin, String durl, long size, String version) {
		this.city = city;
		this.code = code;
		this.pinyin = pinyin;
		this.jianpin = jianpin;
		this.durl = durl;
		this.size = size;
		this.version = version;
	}

	public String getCity() {
		return city;
	}

	public String getCode() {
		return code;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getJianpin() {
		return jianpin;
	}

	/** 下载地址 */
	public String getDurl() {
		return durl;
	}

	public long getSize() {
		return size;
	}

	public String getVersion() {
		return version;
	}
}
