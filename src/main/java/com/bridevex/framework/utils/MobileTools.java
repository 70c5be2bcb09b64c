/*
 * Gathers device identity, build, screen, Wi-Fi and app version details into one PhoneInfo object.
 * The instance keeps the context passed at construction, and readPhoneInfo queries the telephony,
 * window, Wi-Fi and package services through it on each call. Telephony and build strings that are
 * null or blank are stored as empty strings. The MAC address and version are set only when their
 * lookups succeed.
 */
package com.bridevex.framework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.bridevex.framework.entity.PhoneInfo;

public class MobileTools {
	/**
	 * Used for every system service and package lookup in readPhoneInfo.
	 */
	private Context context;
	public MobileTools(Context context) {
		this.context = context;
	}
	@SuppressWarnings("deprecation")
	public PhoneInfo readPhoneInfo(){
		PhoneInfo info = new PhoneInfo();
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		// Null or blank values become "", so PhoneInfo receives no null for this field. The same
		// rule repeats for each telephony and build string below.
		if(StringUtils.isNullOrBlank(imei)){
			imei = "";
		}
		info.setImei(imei);
		String imsi = tm.getSubscriberId();
		if(StringUtils.isNullOrBlank(imsi)){
			imsi = "";
		}
		info.setImsi(imsi);
		String msisdn=tm.getLine1Number();
		if(StringUtils.isNullOrBlank(msisdn)){
			msisdn = "";
		}
		info.setMsisdn(msisdn);
		String model = android.os.Build.MODEL;
		if(StringUtils.isNullOrBlank(model)){
			model = "";
		}
		info.setModel(model);
		String brand =android.os.Build.BRAND;
		if(StringUtils.isNullOrBlank(brand)){
			brand = "";
		}
		info.setBrand(brand);
		String sdk = android.os.Build.VERSION.SDK;
		if(StringUtils.isNullOrBlank(sdk)){
			sdk = "";
		}
		info.setSdk(sdk);
		String release = android.os.Build.VERSION.RELEASE;
		if(StringUtils.isNullOrBlank(release)){
			release = "";
		}
		info.setRelease(release);
		String incremental = android.os.Build.VERSION.INCREMENTAL;
		if(StringUtils.isNullOrBlank(incremental)){
			incremental = "";
		}
		info.setIncremental(incremental);
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); 
		// Fills dm with the default display's size in pixels, which is stored as the width and
		// height.
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels; 
		info.setWidth(width);
		info.setHeight(height);
		
		WifiManager wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// getConnectionInfo can return null, in which case the MAC field is left unset.
		if(wifiInfo != null){
			info.setMac(wifiInfo.getMacAddress());
		}
		
		PackageInfo packageInfo;
		try {
			packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
			info.setVersion(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {}

		return info;
	}
}
