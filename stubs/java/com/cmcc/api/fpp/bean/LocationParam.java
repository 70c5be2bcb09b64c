/*
 * 代替中国移动定位SDK (com.cmcc.api.fpp) 的 LocationParam：SecurityLogin 的定位参数。
 */
package com.cmcc.api.fpp.bean;

public class LocationParam {

	private boolean offSet;
	private String locType;
	private boolean forceUseWifi;
	private boolean useCache;
	private String serviceId;

	/** true：结果为加偏（GCJ-02）坐标，可直接用于高德地图；false：WGS-84 */
	public boolean isOffSet() {
		return offSet;
	}

	public void setOffSet(boolean offSet) {
		this.offSet = offSet;
	}

	public String getLocType() {
		return locType;
	}

	public void setLocType(String locType) {
		this.locType = locType;
	}

	/** true：wifi关闭时先打开，并随小区一并上报wifi */
	public boolean isForceUseWifi() {
		return forceUseWifi;
	}

	public void setForceUseWifi(boolean forceUseWifi) {
		this.forceUseWifi = forceUseWifi;
	}

	/** true：同一小区再次定位时用上次的小区定位结果 */
	public boolean isUseCache() {
		return useCache;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
}
